/*
 * Holds a beacon info list's title, summary, image and link URLs, start and end dates, note,
 * version string and its BeaconInfoItem entries, and round-trips them through a Parcel. Getters
 * and setters access the fields directly. CREATOR calls the protected Parcel constructor, which
 * reads the nine values in the exact order that writeToParcel writes them. version starts as "0",
 * while the other strings start empty.
 */
package jp.ralravex.appcapsule.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * リストデータ
 */
public class BeaconInfoList implements Parcelable {

    /** タイトル名 */
    private String title = "";

    /** 概要文 */
    private String summary = "";

    /** 画像URL */
    private String imageUrl = "";

    /** リンクURL */
    private String linkUrl = "";

    /** 開始日 */
    private String startDate = "";

    /** 終了日 */
    private String endDate = "";

    /** 補足メモ */
    private String note = "";

    /** バージョン */
    private String version = "0";

    /** リストアイテムへの参照 */
    private List<BeaconInfoItem> items;

    /**
     * コンストラクタ
     */
    public BeaconInfoList() {
    }

    /**
     * 名前を設定します。
     *
     * @param title リスト名
     */
    public void setTitle(final String title) {
        // The argument is stored as given, so a null title is kept and later written to the parcel
        // as null.
        this.title = title;
    }

    /**
     * itemsを設定します。
     *
     * @param items アイテム
     */
    public void setItems(final List<BeaconInfoItem> items) {
        this.items = items;
    }

    /**
     * itemsを取得します。
     *
     * @return アイテム一覧
     */
    public List<BeaconInfoItem> getItems() {
        // This returns the stored reference itself, so changes a caller makes to the list change
        // this object. It is null until setItems is called or a parcel supplies a list.
        return items;
    }

    /**
     * 概要を設定します。
     *
     * @param summary 概要
     */
    public void setSummary(final String summary) {
        this.summary = summary;
    }

    /**
     * 概要を取得します。
     *
     * @return 概要
     */
    public String getSummary() {
        return summary;
    }

    /**
     * 終了日を取得します。
     *
     * @return 終了日
     */
    public String getEndDate() {
        return endDate;
    }

    /**
     * 開始日を設定します。
     *
     * @param startDate 開始日
     */
    public void setStartDate(final String startDate) {
        this.startDate = startDate;
    }

    /**
     * 補足メモを取得します。
     *
     * @return 補足メモ
     */
    public String getNote() {
        return note;
    }

    /**
     * 画像URLを設定します。
     *
     * @param imageUrl 画像URL
     */
    public void setImageUrl(final String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * バージョンを取得します。
     *
     * @return バージョン
     */
    public String getVersion() {
        // version is kept as a String. It reads "0" until setVersion is called or a parcel is
        // read.
        return version;
    }

    /**
     * リンクURLを設定します。
     *
     * @param linkUrl リンクURL
     */
    public void setLinkUrl(final String linkUrl) {
        this.linkUrl = linkUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 終了日を設定します。
     *
     * @param endDate 終了日
     */
    public void setEndDate(final String endDate) {
        this.endDate = endDate;
    }

    /**
     * 補足メモを設定します。
     *
     * @param note 補足メモ
     */
    public void setNote(final String note) {
        this.note = note;
    }

    /**
     * リストのバージョンを設定します。
     *
     * @param version バージョン
     */
    public void setVersion(final String version) {
        this.version = version;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The write order is title, summary, imageUrl, linkUrl, items, startDate, endDate, note,
        // version. This is not the order the fields are declared in, and the Parcel constructor
        // must copy this order.
        dest.writeString(title);
        dest.writeString(summary);
        dest.writeString(imageUrl);
        dest.writeString(linkUrl);
        // The item list sits between linkUrl and startDate. Its reader in the constructor must
        // stay at the same position, or every string after it is read from the wrong place.
        dest.writeTypedList(items);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeString(note);
        dest.writeString(version);
    }

    protected BeaconInfoList(final Parcel in) {
        title = in.readString();
        summary = in.readString();
        imageUrl = in.readString();
        linkUrl = in.readString();
        // BeaconInfoItem.CREATOR rebuilds each element that writeTypedList wrote.
        items = in.createTypedArrayList(BeaconInfoItem.CREATOR);
        startDate = in.readString();
        endDate = in.readString();
        note = in.readString();
        // version is read last. A parcel written before version existed would leave no value here.
        version = in.readString();
    }

    /**
     * Android looks up this field by name when recreating a BeaconInfoList from a parcel.
     */
    public static final Parcelable.Creator<BeaconInfoList> CREATOR
            = new Parcelable.Creator<BeaconInfoList>() {

        @Override
        public BeaconInfoList createFromParcel(final Parcel source) {
            return new BeaconInfoList(source);
        }

        @Override
        public BeaconInfoList[] newArray(final int size) {
            return new BeaconInfoList[size];
        }
    };
}
