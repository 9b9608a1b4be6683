/*
 * Carries a shop-list response: status, message, two label switches, search radius, two label
 * texts and the list of ShopListItem entries. The switches are primitive booleans, written to the
 * parcel as 1 or 0 and read back by comparing with 1, while every other scalar stays a string. The
 * list comes last and is rebuilt through ShopListItem's CREATOR. The read order in the Parcel
 * constructor must mirror writeToParcel.
 */
package jp.ralravex.appcapsule.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 店舗一覧
 */
public class ShopList implements Parcelable {

    /** ステータス (status) */
    private String status = "";

    /** メッセージ (message) */
    private String message = "";

    /** お気に入りラベル表示 (is_show_favorite) */
    private boolean showFavoriteLabel;

    /** クーポンラベル表示 (is_show_coupon) */
    private boolean showCouponLabel;

    /** 検索半径 (radius, m) */
    private String radius = "";

    /** クーポンラベル (coupon_label) */
    private String couponLabel = "";

    /** お気に入りラベル (favorite_label) */
    private String favoriteLabel = "";

    /** 店舗 */
    private List<ShopListItem> shops;

    public ShopList() {
    }

    protected ShopList(final Parcel in) {
        status = in.readString();
        message = in.readString();
        // Any int other than 1 reads back as false. writeToParcel writes only 1 or 0, so a round
        // trip keeps the value.
        showFavoriteLabel = in.readInt() == 1;
        showCouponLabel = in.readInt() == 1;
        radius = in.readString();
        couponLabel = in.readString();
        favoriteLabel = in.readString();
        // The list is fresh and filled in place, so shops is non-null after unparcelling. This
        // class's loader resolves ShopListItem, which is in the same package.
        shops = new ArrayList<ShopListItem>();
        in.readList(shops, getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(status);
        dest.writeString(message);
        // true goes out as 1 and false as 0, the values the constructor's "== 1" check expects.
        dest.writeInt(showFavoriteLabel ? 1 : 0);
        dest.writeInt(showCouponLabel ? 1 : 0);
        dest.writeString(radius);
        dest.writeString(couponLabel);
        dest.writeString(favoriteLabel);
        dest.writeList(shops);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ShopList> CREATOR = new Parcelable.Creator<ShopList>() {
        @Override
        public ShopList createFromParcel(final Parcel in) {
            return new ShopList(in);
        }
        @Override
        public ShopList[] newArray(final int size) {
            return new ShopList[size];
        }
    };

    public void setStatus(final String status) {
        this.status = status;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    /**
     * Autoboxes the primitive field, so the result is never null and is false until a setter or
     * parcel sets it.
     */
    public Boolean getShowFavoriteLabel() {
        return showFavoriteLabel;
    }

    public void setShowFavoriteLabel(final boolean showFavoriteLabel) {
        this.showFavoriteLabel = showFavoriteLabel;
    }

    public Boolean getShowCouponLabel() {
        return showCouponLabel;
    }

    public void setShowCouponLabel(final boolean showCouponLabel) {
        this.showCouponLabel = showCouponLabel;
    }

    /**
     * The radius stays text as received. No parsing happens, so a value such as "500" is returned
     * as the string "500".
     */
    public String getRadius() {
        return radius;
    }

    public void setRadius(final String radius) {
        this.radius = radius;
    }

    public String getCouponLabel() {
        return couponLabel;
    }

    public void setCouponLabel(final String couponLabel) {
        this.couponLabel = couponLabel;
    }

    public String getFavoriteLabel() {
        return favoriteLabel;
    }

    public void setFavoriteLabel(final String favoriteLabel) {
        this.favoriteLabel = favoriteLabel;
    }

    /**
     * Returns the live list, so adding or removing items changes this response.
     */
    public List<ShopListItem> getShops() {
        return shops;
    }

    public void setShops(final List<ShopListItem> shops) {
        this.shops = shops;
    }
}
