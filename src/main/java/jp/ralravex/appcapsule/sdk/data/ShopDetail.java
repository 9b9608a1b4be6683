/*
 * Carries one shop's detail data through a Parcel: status and message, title and description, two
 * favorite flags kept as "1"/"0" strings, photo URLs, a Bundle of contact and location info, and a
 * list of section Bundles. writeToParcel and the Parcel constructor handle the nine values in the
 * same order: six strings, then the photo list, the info Bundle and the section list. A change to
 * one side needs the same change to the other. The getters return the stored list and Bundle
 * objects themselves, so callers that edit them change this detail.
 */
package jp.ralravex.appcapsule.sdk.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 店舗詳細
 */
public class ShopDetail implements Parcelable {

    /** ステータスコード (status_code) */
    private String statusCode = "";

    /** メッセージ (message) */
    private String message = "";

    /** 店舗名 (title) */
    private String title = "";

    /** 詳細 (detail) */
    private String detail = "";

    /** お気に入り中 ("1"/"0", is_favorite) */
    private String isFavorite = "";

    /** お気に入り可 ("1", enable_favorite) */
    private String enableFavorite = "";

    /** 画像URL */
    private List<String> photos;

    /** 店舗情報 (tel, mail, link, address, building, lat, lon, access, opentime, closetime) */
    private Bundle info;

    /** 店舗のコンテンツ (page_number, content_name, content_number) */
    private List<Bundle> sections;

    public ShopDetail() {
    }

    /**
     * photos comes back null if a null list was written. info is rebuilt by readBundle with this
     * class's loader, which resolves any Parcelable values inside it. sections is a new list
     * filled in place, so it is non-null after unparcelling.
     */
    protected ShopDetail(final Parcel in) {
        statusCode = in.readString();
        message = in.readString();
        title = in.readString();
        detail = in.readString();
        isFavorite = in.readString();
        enableFavorite = in.readString();
        photos = in.createStringArrayList();
        info = in.readBundle(getClass().getClassLoader());
        sections = new ArrayList<Bundle>();
        in.readList(sections, getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(statusCode);
        dest.writeString(message);
        dest.writeString(title);
        dest.writeString(detail);
        dest.writeString(isFavorite);
        dest.writeString(enableFavorite);
        // The photo list, the Bundle and the section list follow the six strings, matching the
        // read order in the constructor.
        dest.writeStringList(photos);
        dest.writeBundle(info);
        dest.writeList(sections);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ShopDetail> CREATOR = new Parcelable.Creator<ShopDetail>() {
        @Override
        public ShopDetail createFromParcel(final Parcel in) {
            return new ShopDetail(in);
        }
        @Override
        public ShopDetail[] newArray(final int size) {
            return new ShopDetail[size];
        }
    };

    public void setStatusCode(final String statusCode) {
        this.statusCode = statusCode;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(final String detail) {
        this.detail = detail;
    }

    /**
     * Returns the flag as the stored string. Nothing here converts it to a boolean, so "1", "0"
     * and "" are passed through as they are.
     */
    public String getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(final String isFavorite) {
        this.isFavorite = isFavorite;
    }

    public String getEnableFavorite() {
        return enableFavorite;
    }

    public void setEnableFavorite(final String enableFavorite) {
        this.enableFavorite = enableFavorite;
    }

    public List<String> getPhotos() {
        return photos;
    }

    public void setPhotos(final List<String> photos) {
        this.photos = photos;
    }

    /**
     * Returns the same Bundle that was set or unparcelled, not a copy.
     */
    public Bundle getInfo() {
        return info;
    }

    public void setInfo(final Bundle info) {
        this.info = info;
    }

    public List<Bundle> getSections() {
        return sections;
    }

    public void setSections(final List<Bundle> sections) {
        this.sections = sections;
    }
}
