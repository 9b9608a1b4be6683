/*
 * Supplies list rows for favorite shops, each showing the shop name, a network-loaded image and a
 * favorite icon. The constructor or setShopList fills shopItems from a FavoriteShopList, and
 * getView reads that list by position, recycling rows through a ViewHolder stored as the view tag.
 * The public favoriteStates map must be assigned before any row is drawn. It must also hold an
 * entry for every shown shop id, because getView reads the entry's value directly.
 */
package jp.ralravex.appcapsule.sdk.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.ralravex.appcapsule.sdk.AppResources.DrawableIds;
import jp.ralravex.appcapsule.sdk.AppResources.IdRes;
import jp.ralravex.appcapsule.sdk.AppResources.LayoutRes;
import jp.ralravex.appcapsule.sdk.data.FavoriteShopList;
import jp.ralravex.appcapsule.sdk.data.ShopListItem;

public class FavoriteShopAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<ShopListItem> shopItems;
    /**
     * Assigned from outside the adapter and keyed by shop id; a value of "1" selects the "on"
     * icon, and any other value selects the "off" icon.
     */
    public Map<String, String> favoriteStates;

    private ImageLoader imageLoader;

    public FavoriteShopAdapter(Context context, FavoriteShopList shopList, ImageLoader imageLoader) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // A null list becomes an empty list, so getCount returns 0 and no row is built.
        this.shopItems = shopList == null ? new ArrayList<ShopListItem>() : shopList.getShops();
        this.imageLoader = imageLoader;
    }

    /**
     * Only swaps the backing list and does not notify observers, so the caller must trigger the
     * redraw.
     */
    public void setShopList(FavoriteShopList shop){
        shopItems = shop.getShops();
    }

    @Override
    public int getCount() {
        return shopItems.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;

        // A fresh view is inflated and its children looked up once; a recycled convertView already
        // carries its ViewHolder as its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            v = inflater.inflate(LayoutRes.list_item_favorite_shop, null);
            holder.title = (TextView) v.findViewById(IdRes.tv1);
            holder.image = (NetworkImageView) v.findViewById(IdRes.iv1);
            holder.favoriteIcon = (ImageView) v.findViewById(IdRes.favoriteIconImage);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ShopListItem item = shopItems.get(position);

        holder.title.setText(item.getName());

        holder.image.setImageUrl(shopItems.get(position).getImageUrl(), imageLoader);

        // For example, with favoriteStates {"12":"1"}, shop "12" gets the "on" icon. Both branches
        // set a drawable, so a recycled row never keeps the previous shop's icon.
        if (favoriteStates.get(item.getShopId()).equals("1")) {
            holder.favoriteIcon.setImageDrawable(context.getResources().getDrawable(DrawableIds.ic_favorite_on2));
        } else {
            holder.favoriteIcon.setImageDrawable(context.getResources().getDrawable(DrawableIds.ic_favorite_off2));
        }

        return v;
    }


    /**
     * Caches a row's three child views so findViewById runs only when the row is first inflated.
     */
    public static class ViewHolder {
        TextView title;
        NetworkImageView image;
        ImageView favoriteIcon;
    }
}
