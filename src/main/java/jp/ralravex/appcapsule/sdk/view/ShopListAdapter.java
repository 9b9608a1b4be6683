/*
 * Supplies list rows for shops in a ShopList, each showing the name, a network image, and optional
 * favorite and coupon labels. The label texts and show flags come from the ShopList, both in the
 * constructor and in setShopList. The label colors and the tinted favorite icon are fixed at
 * construction. getView reads items by position, recycles rows through a ViewHolder stored as the
 * view tag, and sets both labels' visibility on every call, so recycled rows don't keep an earlier
 * shop's labels.
 */
package jp.ralravex.appcapsule.sdk.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

import jp.ralravex.appcapsule.sdk.AppResources.DrawableIds;
import jp.ralravex.appcapsule.sdk.AppResources.IdRes;
import jp.ralravex.appcapsule.sdk.AppResources.LayoutRes;
import jp.ralravex.appcapsule.sdk.data.ShopList;
import jp.ralravex.appcapsule.sdk.data.ShopListItem;
import jp.ralravex.appcapsule.sdk.util.AppUtils;
import jp.ralravex.appcapsule.sdk.util.DrawableHelper;

public class ShopListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<ShopListItem> items;

    private ImageLoader imageLoader;
    
    /**
     * The empty defaults remain when the adapter is built with a null ShopList.
     */
    private String favoriteLabel="";
    private String couponLabel="";
    private Drawable favoriteIcon;
    private String favoriteLabelColor;
    private String favoriteLabelBackgroundColor;
    /**
     * getView unboxes these flags, so the ShopList getters must not return null.
     */
    private Boolean showFavoriteLabel=false;
    private Boolean showCouponLabel=false;

    /**
     * labelColor and labelBackgroundColor are kept as strings and parsed by
     * AppUtils.parseColorValue each time a favorite label is bound.
     */
    public ShopListAdapter(Context context, ShopList shopList, ImageLoader imageLoader,String labelColor,String labelBackgroundColor) {
        inflater = LayoutInflater.from(context);
        // With a null list, items is empty and both show flags stay false, so no label would ever
        // appear.
        if(shopList==null){
            this.items = new ArrayList<ShopListItem>();
        }else{
            this.items = shopList.getShops();
            favoriteLabel = shopList.getFavoriteLabel();
            couponLabel = shopList.getCouponLabel();
            showFavoriteLabel = shopList.getShowFavoriteLabel();
            showCouponLabel = shopList.getShowCouponLabel();
        }

        this.imageLoader = imageLoader;
        // Tinted once with labelColor so the label's icon matches its text color; every row shares
        // this one Drawable.
        favoriteIcon = DrawableHelper.tintResourceDrawable(context,DrawableIds.ic_shop_list_favorite,labelColor);
        favoriteLabelColor = labelColor;
        favoriteLabelBackgroundColor = labelBackgroundColor;
    }

    public List<ShopListItem> getItems() {
        return items;
    }

    /**
     * Unlike the constructor, this requires a non-null list; the label colors and icon keep their
     * construction values, and observers are not notified.
     */
    public void setShopList(ShopList list) {
        items = list.getShops();
        favoriteLabel = list.getFavoriteLabel();
        couponLabel = list.getCouponLabel();
        showFavoriteLabel = list.getShowFavoriteLabel();
        showCouponLabel = list.getShowCouponLabel();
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            v = inflater.inflate(LayoutRes.list_item_shop_list, null);
            holder.title = (TextView) v.findViewById(IdRes.tv1);
            holder.image = (NetworkImageView) v.findViewById(IdRes.iv1);
            holder.favoriteLabel = (TextView) v.findViewById(IdRes.favoriteLableTv);
            holder.couponLabel = (TextView) v.findViewById(IdRes.couponLableTv);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(items.get(position).getName());
        holder.image.setImageUrl(items.get(position).getImageUrl(), imageLoader);

        // The favorite label appears only when the list enables it and the shop's flag equals
        // exactly "1"; otherwise it is removed from layout with GONE.
        if(showFavoriteLabel&&items.get(position).getFavoriteFlag().equals("1")) {
            holder.favoriteLabel.setVisibility(View.VISIBLE);
            holder.favoriteLabel.setText(favoriteLabel);
            holder.favoriteLabel.setTextColor(AppUtils.parseColorValue(favoriteLabelColor));
            holder.favoriteLabel.setCompoundDrawablesWithIntrinsicBounds(favoriteIcon,null,null,null);
            holder.favoriteLabel.setBackgroundColor(AppUtils.parseColorValue(favoriteLabelBackgroundColor));
        }else{
            holder.favoriteLabel.setVisibility(View.GONE);
        }

        // A coupon count of "3" shows the coupon label and "0" hides it; any string other than "0"
        // counts as having coupons.
        if(showCouponLabel&&!items.get(position).getCouponCount().equals("0")) {
            holder.couponLabel.setVisibility(View.VISIBLE);
            holder.couponLabel.setText(couponLabel);
        }else{
            holder.couponLabel.setVisibility(View.GONE);
        }

        return v;
    }


    /**
     * Caches a row's four child views so findViewById runs only when the row is first inflated.
     */
    public static class ViewHolder {
        TextView title;
        TextView favoriteLabel;
        TextView couponLabel;
        NetworkImageView image;
    }
}
