/*
 * Carries a favorite shop list's status, message, title and description strings and its
 * ShopListItem entries, and writes them to a Parcel and back. The Parcel constructor hands off to
 * readFromParcel, which reads the four strings and then the shop list, in the order writeToParcel
 * wrote them. LaunchList nests an instance of this class through writeParcelable, so this layout
 * also sits inside a LaunchList parcel.
 */
package jp.ralravex.appcapsule.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * お気に入り店舗リスト
 */
public class FavoriteShopList implements Parcelable {

    /** ステータス (status) */
    private String status = "";

    /** メッセージ (message) */
    private String message = "";

    /** お気に入り店舗リスト名 (title) */
    private String title = "";

    /** 説明文 (description) */
    private String description = "";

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

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(status);
        dest.writeString(message);
        dest.writeString(title);
        dest.writeString(description);
        // writeList writes each ShopListItem with a type tag, which is read back by readList.
        dest.writeList(shops);
    }

    private void readFromParcel(final Parcel in) {
        status = in.readString();
        message = in.readString();
        title = in.readString();
        description = in.readString();
        // readList fills an existing list, so a new one is created first. After unparcelling,
        // shops is never null.
        shops = new ArrayList<ShopListItem>();
        // The class loader is passed to readList so that each ShopListItem element can be
        // resolved.
        in.readList(shops, this.getClass().getClassLoader());
    }

    public static final Parcelable.Creator<FavoriteShopList> CREATOR =
        new Parcelable.Creator<FavoriteShopList>() {
        @Override
        public FavoriteShopList createFromParcel(final Parcel in) {
            // This is the single path by which a parcel becomes a FavoriteShopList.
            return new FavoriteShopList(in);
        }
        @Override
        public FavoriteShopList[] newArray(final int size) {
            return new FavoriteShopList[size];
        }
    };

    /**
     * お気に入り店舗リスト名を取得します。
     *
     * @return お気に入り店舗リスト名
     */
    public String getTitle() {
        return title;
    }

    /**
     * ステータスを設定します。
     *
     * @param status ステータス
     */
    public void setStatus(final String status) {
        this.status = status;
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
     * 説明文を取得します。
     *
     * @return 説明文
     */
    public String getDescription() {
        return description;
    }

    /**
     * メッセージを設定します。
     *
     * @param message メッセージ
     */
    public void setMessage(final String message) {
        this.message = message;
    }

    /**
     * 店舗一覧を取得します。
     *
     * @return 店舗一覧
     */
    public List<ShopListItem> getShops() {
        // On a new instance this is null until setShops is called, but after a parcel round trip
        // it is always a list.
        return shops;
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
     * 説明文を設定します。
     *
     * @param description 説明文
     */
    public void setDescription(final String description) {
        this.description = description;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
