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
    private String name = "";

    /** メッセージ (message) */
    private String code = "";

    /** カテゴリモード ("1" カテゴリを表示, "2" カテゴリなし) */
    private String description = "";

    /** カテゴリ */
    private List<ShopCategoryItem> items;

    public ShopCategoryList() {
    }

    protected ShopCategoryList(final Parcel in) {
        name = in.readString();
        code = in.readString();
        description = in.readString();
        items = new ArrayList<ShopCategoryItem>();
        in.readList(items, getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(name);
        dest.writeString(code);
        dest.writeString(description);
        dest.writeList(items);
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

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setCode(final String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public List<ShopCategoryItem> getCategories() {
        return items;
    }

    public void setItems(final List<ShopCategoryItem> items) {
        this.items = items;
    }
}
