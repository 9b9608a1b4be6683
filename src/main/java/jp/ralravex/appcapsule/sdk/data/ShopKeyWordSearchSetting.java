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
    private String keyword = "";

    /** メッセージ (message) */
    private String region = "";

    /** 検索対象 (item_name, content_type) */
    private ArrayList<Bundle> results;

    public ShopKeyWordSearchSetting() {
    }

    protected ShopKeyWordSearchSetting(final Parcel in) {
        keyword = in.readString();
        region = in.readString();
        results = new ArrayList<Bundle>();
        in.readList(results, getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(keyword);
        dest.writeString(region);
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

    public void setKeyword(final String keyword) {
        this.keyword = keyword;
    }

    public void setRegion(final String region) {
        this.region = region;
    }

    public ArrayList<Bundle> getItems() {
        return results;
    }

    public void setResults(final ArrayList<Bundle> results) {
        this.results = results;
    }
}
