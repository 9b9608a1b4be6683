package jp.ralravex.appcapsule.sdk.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import jp.ralravex.appcapsule.sdk.AppResources.IdRes;
import jp.ralravex.appcapsule.sdk.AppResources.LayoutRes;
import jp.ralravex.appcapsule.sdk.data.ECProductItem;

/**
 * Shopping product rows: image, name and price. getProducts returns the list given to the
 * constructor, so pages the fragments append to it show in the list.
 */
public class ProductAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<ECProductItem> products;
    private ImageLoader imageLoader;

    public ProductAdapter(Context context, List<ECProductItem> products, ImageLoader imageLoader) {
        inflater = LayoutInflater.from(context);
        this.products = products;
        this.imageLoader = imageLoader;
    }

    public List<ECProductItem> getProducts() {
        return products;
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {
        NetworkImageView image;
        TextView name;
        TextView price;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(LayoutRes.list_item_product, parent, false);
            holder = new ViewHolder();
            holder.image = (NetworkImageView) convertView.findViewById(IdRes.iv1);
            holder.name = (TextView) convertView.findViewById(IdRes.tv1);
            holder.price = (TextView) convertView.findViewById(IdRes.tv2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ECProductItem item = products.get(position);
        holder.image.setImageUrl(item.getImageUrl(), imageLoader);
        holder.name.setText(item.getTitle());
        holder.price.setText(item.getPrice() + "円");
        return convertView;
    }
}
