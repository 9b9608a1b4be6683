/*
 * Holds one entry of a shop list (ID, name, thumbnail URL, favorite flag, coupon count,
 * coordinates, distance and address), all as strings, and moves it through a Parcel. Several
 * accessors use names that differ from the field they touch: getName/setName use shopName,
 * getImageUrl uses thumbnail, getFavoriteFlag uses isFavorite, getCouponCount uses
 * activeCouponCount, and getLatitude/getLongitude use lat and lon. ShopList writes and reads these
 * items inside its shops list.
 */
package jp.ralravex.appcapsule.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 店舗一覧の店舗
 */
public class ShopListItem implements Parcelable {

    /** 店舗ID */
    private String shopId = "";

    /** 店舗名 */
    private String shopName = "";

    /** サムネイル画像URL */
    private String thumbnail = "";

    /** お気に入り ("1") */
    private String isFavorite = "";

    /** 有効なクーポン数 */
    private String activeCouponCount = "";

    /** 緯度 */
    private String lat = "";

    /** 経度 */
    private String lon = "";

    /** 距離 */
    private String distance = "";

    /** 住所 */
    private String address = "";

    public ShopListItem() {
    }

    /**
     * Reads the nine strings in the order writeToParcel writes them. Adding a field on only one
     * side shifts every later value: for example, a new string written after thumbnail would be
     * read into isFavorite, and address would then read past its own slot.
     */
    protected ShopListItem(final Parcel in) {
        shopId = in.readString();
        shopName = in.readString();
        thumbnail = in.readString();
        isFavorite = in.readString();
        activeCouponCount = in.readString();
        lat = in.readString();
        lon = in.readString();
        distance = in.readString();
        address = in.readString();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The write order here defines the parcel layout the constructor reads: ID, name,
        // thumbnail, favorite, coupon count, lat, lon, distance, address.
        dest.writeString(shopId);
        dest.writeString(shopName);
        dest.writeString(thumbnail);
        dest.writeString(isFavorite);
        dest.writeString(activeCouponCount);
        dest.writeString(lat);
        dest.writeString(lon);
        dest.writeString(distance);
        dest.writeString(address);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ShopListItem> CREATOR = new Parcelable.Creator<ShopListItem>() {
        @Override
        public ShopListItem createFromParcel(final Parcel in) {
            return new ShopListItem(in);
        }
        @Override
        public ShopListItem[] newArray(final int size) {
            return new ShopListItem[size];
        }
    };

    public String getShopId() {
        return shopId;
    }

    public void setShopId(final String shopId) {
        this.shopId = shopId;
    }

    public String getName() {
        return shopName;
    }

    public void setName(final String shopName) {
        this.shopName = shopName;
    }

    public String getImageUrl() {
        return thumbnail;
    }

    public void setImageUrl(final String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * Returns isFavorite unchanged; a value of "1" marks a favorite, and nothing converts it to a
     * boolean.
     */
    public String getFavoriteFlag() {
        return isFavorite;
    }

    public void setFavoriteFlag(final String isFavorite) {
        this.isFavorite = isFavorite;
    }

    /**
     * Returns the count as the stored string. There is no numeric conversion, so "" stays ""
     * rather than 0.
     */
    public String getCouponCount() {
        return activeCouponCount;
    }

    public void setCouponCount(final String activeCouponCount) {
        this.activeCouponCount = activeCouponCount;
    }

    /**
     * Coordinates are kept as text, so a caller that needs numbers must parse them itself.
     */
    public String getLatitude() {
        return lat;
    }

    public void setLatitude(final String lat) {
        this.lat = lat;
    }

    public String getLongitude() {
        return lon;
    }

    public void setLongitude(final String lon) {
        this.lon = lon;
    }

    /**
     * The distance is passed through as stored text with no unit conversion.
     */
    public String getDistance() {
        return distance;
    }

    public void setDistance(final String distance) {
        this.distance = distance;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(final String address) {
        this.address = address;
    }
}
