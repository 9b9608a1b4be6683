package jp.ralravex.appcapsule.sdk.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 予約
 */
public class Reserve implements Parcelable {

    /** ステータスコード (status_code) */
    private String id = "";

    /** メッセージ (message) */
    private String title = "";

    /** お知らせ (notice) */
    private String date = "";

    /** 現在日時 (now_date) */
    private String location = "";

    /** 店舗電話番号 (store_tel) */
    private String note = "";

    /** 定休日の曜日 ("1".."7") */
    private List<String> tags;

    /** 入力エラー (validation: title, message) */
    private Bundle options;

    /** 入力項目 */
    private List<ReserveItemType> itemTypes;

    public Reserve() {
    }

    protected Reserve(final Parcel in) {
        id = in.readString();
        title = in.readString();
        date = in.readString();
        location = in.readString();
        note = in.readString();
        tags = in.createStringArrayList();
        options = in.readBundle(getClass().getClassLoader());
        itemTypes = new ArrayList<ReserveItemType>();
        in.readList(itemTypes, getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(date);
        dest.writeString(location);
        dest.writeString(note);
        dest.writeStringList(tags);
        dest.writeBundle(options);
        dest.writeList(itemTypes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Reserve> CREATOR = new Parcelable.Creator<Reserve>() {
        @Override
        public Reserve createFromParcel(final Parcel in) {
            return new Reserve(in);
        }
        @Override
        public Reserve[] newArray(final int size) {
            return new Reserve[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(final String date) {
        this.date = date;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(final String location) {
        this.location = location;
    }

    public String getNote() {
        return note;
    }

    public void setNote(final String note) {
        this.note = note;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(final List<String> tags) {
        this.tags = tags;
    }

    public Bundle getOptions() {
        return options;
    }

    public void setOptions(final Bundle options) {
        this.options = options;
    }

    public List<ReserveItemType> getItemTypes() {
        return itemTypes;
    }

    public void setItemTypes(final List<ReserveItemType> itemTypes) {
        this.itemTypes = itemTypes;
    }
}
