/*
 * Holds a geo push title and message plus its GeoPushItem entries, and flattens them into a
 * Parcel. The Parcel constructor rebuilds them through readFromParcel, which reads in the same
 * order as writeToParcel.
 */
package jp.ralravex.appcapsule.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * ジオプッシュ
 */
public class GeoPush implements Parcelable {

    /** ジオプッシュタイトル */
    private String title = "";

    /** ジオプッシュ本文 */
    private String message = "";

    /** 位置情報 */
    private List<GeoPushItem> items;

    /**
     * @param in Parcel
     */
    public GeoPush(final Parcel in) {
        readFromParcel(in);
    }

    /**
     * コンストラクタ
     */
    public GeoPush() {
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(title);
        dest.writeString(message);
        // writeList writes each GeoPushItem with its type tag, and readList reads them back.
        dest.writeList(items);
    }

    private void readFromParcel(final Parcel in) {
        title = in.readString();
        message = in.readString();
        // readList fills an existing list, so a new one is made first. After unparcelling, items
        // is never null.
        items = new ArrayList<GeoPushItem>();
        // The class loader is passed to readList so that each GeoPushItem element can be resolved.
        in.readList(items, this.getClass().getClassLoader());
    }

    public static final Parcelable.Creator<GeoPush> CREATOR =
        new Parcelable.Creator<GeoPush>() {
        @Override
        public GeoPush createFromParcel(final Parcel in) {
            return new GeoPush(in);
        }
        @Override
        public GeoPush[] newArray(final int size) {
            return new GeoPush[size];
        }
    };

    /**
     * 位置情報を取得します。
     *
     * @return 位置情報
     */
    public List<GeoPushItem> getItems() {
        // This is null on a new instance until setItems is called, but after a parcel round trip
        // it is always a list.
        return items;
    }

    /**
     * ジオプッシュのタイトルを設定します。
     *
     * @param title ジオプッシュのタイトル
     */
    public void setTitle(final String title) {
        this.title = title;
    }

    /**
     * 位置情報を設定します。
     *
     * @param items 位置情報
     */
    public void setItems(final List<GeoPushItem> items) {
        this.items = items;
    }

    /**
     * ジオプッシュの本文を設定します。
     *
     * @param message ジオプッシュの本文
     */
    public void setMessage(final String message) {
        this.message = message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
