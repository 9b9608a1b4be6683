package jp.ralravex.appcapsule.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * お気に入り店舗リスト
 */
public class FavoriteShopList implements Parcelable {

    /** タイトル */
    private String title = "";

    /** コード値 */
    private String code = "";

    /** お気に入り店舗リストに紐づく画像 */
    private String imageUrl = "";

    /** 優先順位 */
    private String sortKey = "";

    /** 店舗一覧 */
    private List<ShopListItem> shops;

    /**
     * @param in Parcel
     */
    public FavoriteShopList(final Parcel in) {
        readFromParcel(in);
    }

    /**
     * コンストラクタ
     */
    public FavoriteShopList() {
    }

    /**
     * The four strings come first and the shop list last. readFromParcel must follow this order.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(title);
        dest.writeString(code);
        dest.writeString(imageUrl);
        dest.writeString(sortKey);
        // Each element is written with type information, which readList uses with this class's
        // loader to rebuild it.
        dest.writeList(shops);
    }

    private void readFromParcel(final Parcel in) {
        title = in.readString();
        code = in.readString();
        imageUrl = in.readString();
        sortKey = in.readString();
        // Always a fresh list, so shops is non-null after unparceling even if null was written.
        shops = new ArrayList<ShopListItem>();
        in.readList(shops, this.getClass().getClassLoader());
    }

    public static final Parcelable.Creator<FavoriteShopList> CREATOR =
        new Parcelable.Creator<FavoriteShopList>() {
        @Override
        public FavoriteShopList createFromParcel(final Parcel in) {
            return new FavoriteShopList(in);
        }
        @Override
        public FavoriteShopList[] newArray(final int size) {
            return new FavoriteShopList[size];
        }
    };

    /**
     * お気に入り店舗リストの画像を取得します。
     *
     * @return お気に入り店舗リストの画像
     */
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * お気に入り店舗リスト名を設定します。
     *
     * @param title お気に入り店舗リスト名
     */
    public void setTitle(final String title) {
        this.title = title;
    }

    /**
     * 店舗一覧を設定します。
     *
     * @param shops 店舗一覧
     */
    public void setShops(final List<ShopListItem> shops) {
        this.shops = shops;
    }

    /**
     * 優先順位を取得します。
     *
     * @return 優先順位
     */
    public String getSortKey() {
        // The sort key is kept as text, and this class does no ordering with it.
        return sortKey;
    }

    /**
     * お気に入り店舗リストのコード値を設定します。
     *
     * @param code コード値
     */
    public void setCode(final String code) {
        this.code = code;
    }

    /**
     * 店舗一覧を取得します。
     *
     * @return 店舗一覧
     */
    public List<ShopListItem> getShops() {
        // Returns null before setShops is called or the object is unparceled. The returned list is
        // the live field.
        return shops;
    }

    /**
     * お気に入り店舗リストの画像URLを設定します。
     *
     * @param imageUrl お気に入り店舗リストの画像URL
     */
    public void setImageUrl(final String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * お気に入り店舗リストの優先順位を設定します。
     *
     * @param sortKey お気に入り店舗リストの優先順位
     */
    public void setSortKey(final String sortKey) {
        this.sortKey = sortKey;
    }

    /** The shops, under the name FavoriteShopSelectFragment reads (same field as getShops). */
    public List<ShopListItem> getItems() {
        return shops;
    }

    /** The screen title (the response's title, stored through setImageUrl by the parser). */
    public String getListId() {
        return imageUrl;
    }

    /** The explanation text (the response's description, stored through setSortKey by the parser). */
    public String getDescription() {
        return sortKey;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
