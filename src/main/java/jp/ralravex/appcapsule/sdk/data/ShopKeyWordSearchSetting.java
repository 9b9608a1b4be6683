/*
 * Holds the keyword-search settings response (status, message and a list of Bundles, each naming a
 * searchable item) and moves it through a Parcel as two strings followed by the list. The results
 * field is typed as ArrayList, so getItems and setResults pass that concrete type to and from
 * callers.
 */
package jp.ralravex.appcapsule.sdk.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 店舗キーワード検索の設定
 */
public class ShopKeyWordSearchSetting implements Parcelable {

    /** ステータスコード (status_code) */
    private String statusCode = "";

    /** メッセージ (message) */
    private String message = "";

    /** 検索対象 (item_name, content_type) */
    private ArrayList<Bundle> results;

    public ShopKeyWordSearchSetting() {
    }

    /**
     * results is created before readList fills it, so it is non-null after unparcelling. The
     * Bundles come back in the order they were written.
     */
    protected ShopKeyWordSearchSetting(final Parcel in) {
        statusCode = in.readString();
        message = in.readString();
        results = new ArrayList<Bundle>();
        in.readList(results, getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(statusCode);
        dest.writeString(message);
        // The list is written after the two strings, matching the constructor's read order.
        dest.writeList(results);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ShopKeyWordSearchSetting> CREATOR = new Parcelable.Creator<ShopKeyWordSearchSetting>() {
        @Override
        public ShopKeyWordSearchSetting createFromParcel(final Parcel in) {
            return new ShopKeyWordSearchSetting(in);
        }
        @Override
        public ShopKeyWordSearchSetting[] newArray(final int size) {
            return new ShopKeyWordSearchSetting[size];
        }
    };

    public void setStatusCode(final String statusCode) {
        this.statusCode = statusCode;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    /**
     * Returns the results list itself; getItems and setResults both work on the same field.
     */
    public ArrayList<Bundle> getItems() {
        return results;
    }

    public void setResults(final ArrayList<Bundle> results) {
        this.results = results;
    }
}
