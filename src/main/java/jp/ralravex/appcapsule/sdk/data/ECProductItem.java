/*
 * Holds one shopping product's name, price, image URL and page URL, and carries it between
 * components as a Parcelable. Each field is a string defaulting to empty. The parcel constructor
 * and writeToParcel must list the four fields in the same order.
 */
package jp.ralravex.appcapsule.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ショッピング商品
 */
public class ECProductItem implements Parcelable {

    /** 商品名 */
    private String name = "";

    /** 価格 */
    private String price = "";

    /** 画像URL */
    private String imageUrl = "";

    /** 商品ページURL */
    private String url = "";

    public ECProductItem() {
    }

    /**
     * Reads the four strings in the order writeToParcel writes them; a null set through a setter
     * comes back as null.
     */
    protected ECProductItem(final Parcel in) {
        name = in.readString();
        price = in.readString();
        imageUrl = in.readString();
        url = in.readString();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(name);
        dest.writeString(price);
        dest.writeString(imageUrl);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this field to rebuild products from a parcel and to make typed arrays.
     */
    public static final Parcelable.Creator<ECProductItem> CREATOR = new Parcelable.Creator<ECProductItem>() {
        @Override
        public ECProductItem createFromParcel(final Parcel in) {
            return new ECProductItem(in);
        }
        @Override
        public ECProductItem[] newArray(final int size) {
            return new ECProductItem[size];
        }
    };

    /**
     * Returns the name field; setTitle writes the same field.
     */
    public String getTitle() {
        return name;
    }

    public void setTitle(final String name) {
        this.name = name;
    }

    /**
     * Price is kept as text, so it is not checked or formatted here.
     */
    public String getPrice() {
        return price;
    }

    public void setPrice(final String price) {
        this.price = price;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(final String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(final String url) {
        this.url = url;
    }
}
