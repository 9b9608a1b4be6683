/*
 * Holds one geo-push area: position, radius, expiry, the notification text and the target page. It
 * travels between components as a Parcelable. Each of the ten fields is a string that starts
 * empty, so numeric values such as latitude, longitude and radius are never parsed or
 * range-checked here. The parcel constructor and writeToParcel must keep the same field order.
 */
package jp.ralravex.appcapsule.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ジオプッシュの位置情報
 */
public class GeoPushItem implements Parcelable {

    /** 通知ID (notification_id) */
    private String id = "";

    /** 緯度 (lat) */
    private String latitude = "";

    /** 経度 (lng) */
    private String longitude = "";

    /** 半径 (circle, m) */
    private String radius = "";

    /** 有効期限 (expired) */
    private String expireDate = "";

    /** エリア名 */
    private String areaName = "";

    /** タイトル */
    private String title = "";

    /** 本文 */
    private String message = "";

    /** 遷移先ページID */
    private String pageId = "";

    /** 付加情報 (quantity) */
    private String extra = "";

    public GeoPushItem() {
    }

    /**
     * Reads the ten strings in exactly the order writeToParcel writes them; a field added in one
     * place must be added at the same position in the other.
     */
    protected GeoPushItem(final Parcel in) {
        id = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        radius = in.readString();
        expireDate = in.readString();
        areaName = in.readString();
        title = in.readString();
        message = in.readString();
        pageId = in.readString();
        extra = in.readString();
    }

    /**
     * This order is the parcel layout; a null set through a setter is written and read back as
     * null.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(id);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(radius);
        dest.writeString(expireDate);
        dest.writeString(areaName);
        dest.writeString(title);
        dest.writeString(message);
        dest.writeString(pageId);
        dest.writeString(extra);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this field to rebuild items from a parcel and to make typed arrays.
     */
    public static final Parcelable.Creator<GeoPushItem> CREATOR = new Parcelable.Creator<GeoPushItem>() {
        @Override
        public GeoPushItem createFromParcel(final Parcel in) {
            return new GeoPushItem(in);
        }
        @Override
        public GeoPushItem[] newArray(final int size) {
            return new GeoPushItem[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    /**
     * Latitude is text; callers must parse it and handle the empty default before using it as a
     * coordinate.
     */
    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(final String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(final String longitude) {
        this.longitude = longitude;
    }

    /**
     * Radius is text, in metres per the field comment; callers parse it.
     */
    public String getRadius() {
        return radius;
    }

    public void setRadius(final String radius) {
        this.radius = radius;
    }

    /**
     * Returned as stored; no date is parsed or compared with the current time here.
     */
    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(final String expireDate) {
        this.expireDate = expireDate;
    }

    public void setAreaName(final String areaName) {
        this.areaName = areaName;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    /**
     * Page ID to open for this notification, returned as stored.
     */
    public String getPageId() {
        return pageId;
    }

    public void setPageId(final String pageId) {
        this.pageId = pageId;
    }

    public void setExtra(final String extra) {
        this.extra = extra;
    }

    /**
     * Returns the extra value, named quantity in the field comment, unchanged.
     */
    public String getExtra() {
        return extra;
    }
}
