/*
 * Holds one shop category (its ID, display name and child-category count) and passes it through a
 * Parcel as three strings in a fixed order. ShopCategoryList carries these items in its categories
 * list and rebuilds them through CREATOR.
 */
package jp.ralravex.appcapsule.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 店舗カテゴリ
 */
public class ShopCategoryItem implements Parcelable {

    /** カテゴリID */
    private String categoryId = "";

    /** カテゴリ名 */
    private String categoryName = "";

    /** 子カテゴリ数 ("0" 店舗一覧へ) */
    private String childCount = "";

    public ShopCategoryItem() {
    }

    /**
     * Reads categoryId, categoryName and childCount in the order writeToParcel writes them. A
     * string written as null reads back as null, replacing the empty default.
     */
    protected ShopCategoryItem(final Parcel in) {
        categoryId = in.readString();
        categoryName = in.readString();
        childCount = in.readString();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(categoryId);
        dest.writeString(categoryName);
        dest.writeString(childCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ShopCategoryItem> CREATOR = new Parcelable.Creator<ShopCategoryItem>() {
        @Override
        public ShopCategoryItem createFromParcel(final Parcel in) {
            return new ShopCategoryItem(in);
        }
        @Override
        public ShopCategoryItem[] newArray(final int size) {
            return new ShopCategoryItem[size];
        }
    };

    /**
     * getId and getName read categoryId and categoryName. Their setters are setCategoryId and
     * setCategoryName.
     */
    public String getId() {
        return categoryId;
    }

    public void setCategoryId(final String categoryId) {
        this.categoryId = categoryId;
    }

    public String getName() {
        return categoryName;
    }

    public void setCategoryName(final String categoryName) {
        this.categoryName = categoryName;
    }

    /**
     * The count stays text exactly as stored. No number parsing happens here, so "" is returned as
     * "" and not as 0.
     */
    public String getChildCount() {
        return childCount;
    }

    public void setChildCount(final String childCount) {
        this.childCount = childCount;
    }
}
