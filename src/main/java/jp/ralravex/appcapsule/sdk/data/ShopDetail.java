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
    private String code = "";

    /** メッセージ (message) */
    private String name = "";

    /** 店舗名 (title) */
    private String website = "";

    /** 詳細 (detail) */
    private String hours = "";

    /** お気に入り中 ("1"/"0", is_favorite) */
    private String phone = "";

    /** お気に入り可 ("1", enable_favorite) */
    private String address = "";

    /** 画像URL */
    private List<String> photos;

    /** 店舗情報 (tel, mail, link, address, building, lat, lon, access, opentime, closetime) */
    private Bundle info;

    /** 店舗のコンテンツ (page_number, content_name, content_number) */
    private List<Bundle> sections;

    public ShopDetail() {
    }

    protected ShopDetail(final Parcel in) {
        code = in.readString();
        name = in.readString();
        website = in.readString();
        hours = in.readString();
        phone = in.readString();
        address = in.readString();
        photos = in.createStringArrayList();
        info = in.readBundle(getClass().getClassLoader());
        sections = new ArrayList<Bundle>();
        in.readList(sections, getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(code);
        dest.writeString(name);
        dest.writeString(website);
        dest.writeString(hours);
        dest.writeString(phone);
        dest.writeString(address);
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

    public void setCode(final String code) {
        this.code = code;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(final String website) {
        this.website = website;
    }

    public String getHours() {
        return hours;
    }

    public void setHours(final String hours) {
        this.hours = hours;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(final String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(final String address) {
        this.address = address;
    }

    public List<String> getPhotos() {
        return photos;
    }

    public void setPhotos(final List<String> photos) {
        this.photos = photos;
    }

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
