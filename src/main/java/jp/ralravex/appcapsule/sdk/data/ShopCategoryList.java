/*
 * Carries a shop-category response (status code, message, category mode and a list of
 * ShopCategoryItem) across components as a Parcelable. writeToParcel writes the three strings and
 * then the list. The Parcel constructor reads them back in that order and rebuilds each item
 * through ShopCategoryItem's CREATOR.
 */
package jp.ralravex.appcapsule.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 店舗カテゴリ一覧
 */
public class ShopCategoryList implements Parcelable {

    /** ステータスコード (status_code) */
    private String statusCode = "";

    /** メッセージ (message) */
    private String message = "";

    /** カテゴリモード ("1" カテゴリを表示, "2" カテゴリなし) */
    private String categoryMode = "";

    /** カテゴリ */
    private List<ShopCategoryItem> categories;

    public ShopCategoryList() {
    }

    /**
     * The list is created before readList fills it in place, so categories is non-null after
     * unparcelling. Elements were written with their class name, and this class's loader must find
     * ShopCategoryItem, which sits in the same package.
     */
    protected ShopCategoryList(final Parcel in) {
        statusCode = in.readString();
        message = in.readString();
        categoryMode = in.readString();
        categories = new ArrayList<ShopCategoryItem>();
        in.readList(categories, getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(statusCode);
        dest.writeString(message);
        dest.writeString(categoryMode);
        // writeList stores each element through writeValue; for a Parcelable this is its class
        // name followed by the item's own writeToParcel output.
        dest.writeList(categories);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ShopCategoryList> CREATOR = new Parcelable.Creator<ShopCategoryList>() {
        @Override
        public ShopCategoryList createFromParcel(final Parcel in) {
            return new ShopCategoryList(in);
        }
        @Override
        public ShopCategoryList[] newArray(final int size) {
            return new ShopCategoryList[size];
        }
    };

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(final String statusCode) {
        this.statusCode = statusCode;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    public String getCategoryMode() {
        return categoryMode;
    }

    public void setCategoryMode(final String categoryMode) {
        this.categoryMode = categoryMode;
    }

    /**
     * Returns the live list, so edits made through it change this object.
     */
    public List<ShopCategoryItem> getCategories() {
        return categories;
    }

    public void setCategories(final List<ShopCategoryItem> categories) {
        this.categories = categories;
    }
}
