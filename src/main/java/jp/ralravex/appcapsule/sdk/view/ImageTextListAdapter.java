/*
 * Supplies list rows for ACListItem entries, each showing the item's title and an image that
 * Volley's ImageLoader fetches from the URL held in the item's caption. The adapter keeps the list
 * by reference and replaces it through setItems. getView reads the list by position and recycles
 * row views through a ViewHolder kept as the view tag.
 */
package jp.ralravex.appcapsule.sdk.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

import jp.ralravex.appcapsule.sdk.AppResources.IdRes;
import jp.ralravex.appcapsule.sdk.AppResources.LayoutRes;
import jp.ralravex.appcapsule.sdk.data.ACListItem;

public class ImageTextListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<ACListItem> items;

    private ImageLoader imageLoader;

    public ImageTextListAdapter(Context context, List<ACListItem> list, ImageLoader imageLoader) {
        inflater = LayoutInflater.from(context);
        // A null list becomes an empty list, so getCount returns 0 instead of failing.
        this.items = list == null ? new ArrayList<ACListItem>() : list;
        this.imageLoader = imageLoader;
    }

    public List<ACListItem> getItems() {
        return items;
    }

    /**
     * The list is kept by reference and observers are not notified; the caller must trigger a
     * redraw after changing it.
     */
    public void setItems(List<ACListItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Holds a row's title and image views so they are looked up only once per inflated row.
     */
    public static class ViewHolder {
        TextView title;
        NetworkImageView image;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;

        // Inflates only when there is no recycled view to reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            v = inflater.inflate(LayoutRes.list_item_img_1text3, null);
            holder.title = (TextView) v.findViewById(IdRes.tv1);
            holder.image = (NetworkImageView) v.findViewById(IdRes.iv1);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(items.get(position).getTitle());
        // The image URL comes from getCaption, and the loader cancels or replaces any earlier
        // request on a recycled view.
        holder.image.setImageUrl(items.get(position).getCaption(), imageLoader);

        return v;
    }

}
