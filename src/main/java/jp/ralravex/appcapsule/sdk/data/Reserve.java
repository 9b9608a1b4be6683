/*
 * Holds a reservation form response and carries it between components as a Parcelable. It includes
 * status, notice, current date, store phone, closed weekdays, a validation error Bundle and the
 * input item types. The list and Bundle fields are null on a fresh object, while the strings start
 * empty. The parcel constructor and writeToParcel must handle the eight fields in the same order.
 */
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
    private String statusCode = "";

    /** メッセージ (message) */
    private String message = "";

    /** お知らせ (notice) */
    private String notice = "";

    /** 現在日時 (now_date) */
    private String nowDate = "";

    /** 店舗電話番号 (store_tel) */
    private String storeTel = "";

    /** 定休日の曜日 ("1".."7") */
    private List<String> holidays;

    /** 入力エラー (validation: title, message) */
    private Bundle validationError;

    /** 入力項目 */
    private List<ReserveItemType> itemTypes;

    public Reserve() {
    }

    /**
     * Reads five strings, then the string list, the Bundle and the item list, in the order
     * writeToParcel writes them. The class's own loader lets the Bundle and ReserveItemType values
     * be rebuilt. itemTypes is always a new list after unparceling, even though a fresh object
     * holds null.
     */
    protected Reserve(final Parcel in) {
        statusCode = in.readString();
        message = in.readString();
        notice = in.readString();
        nowDate = in.readString();
        storeTel = in.readString();
        holidays = in.createStringArrayList();
        validationError = in.readBundle(getClass().getClassLoader());
        itemTypes = new ArrayList<ReserveItemType>();
        in.readList(itemTypes, getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(statusCode);
        dest.writeString(message);
        dest.writeString(notice);
        dest.writeString(nowDate);
        dest.writeString(storeTel);
        dest.writeStringList(holidays);
        dest.writeBundle(validationError);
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

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(final String statusCode) {
        this.statusCode = statusCode;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(final String notice) {
        this.notice = notice;
    }

    public String getNowDate() {
        return nowDate;
    }

    public void setNowDate(final String nowDate) {
        this.nowDate = nowDate;
    }

    public String getStoreTel() {
        return storeTel;
    }

    public void setStoreTel(final String storeTel) {
        this.storeTel = storeTel;
    }

    /**
     * Returns the stored list, or null if never set; per the field comment each entry is a weekday
     * from "1" to "7" as text.
     */
    public List<String> getHolidays() {
        return holidays;
    }

    public void setHolidays(final List<String> holidays) {
        this.holidays = holidays;
    }

    /**
     * Returns null if no validation error was set; per the field comment the Bundle carries title
     * and message.
     */
    public Bundle getValidationError() {
        return validationError;
    }

    public void setValidationError(final Bundle validationError) {
        this.validationError = validationError;
    }

    /**
     * Returns the stored list itself; after unparceling it is never null.
     */
    public List<ReserveItemType> getItemTypes() {
        return itemTypes;
    }

    public void setItemTypes(final List<ReserveItemType> itemTypes) {
        this.itemTypes = itemTypes;
    }
}
