/*
 * Holds one beacon-linked info entry, a coupon or stamp per the field comments, and carries it
 * between components as a Parcelable. String fields default to empty and status to 0. Nothing is
 * parsed or checked, so sort number and stamp count stay text. The parcel constructor and
 * writeToParcel must handle the same fields in the same order, because a Parcel holds values
 * without names.
 */
package jp.ralravex.appcapsule.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ビーコン情報
 */
public class BeaconInfoItem implements Parcelable {

    /** UUID */
    private String uuid = "";

    /** major */
    private String major = "";

    /** minor */
    private String minor = "";

    /** 情報ID */
    private String infoId = "";

    /** 種別 (クーポン/スタンプ) */
    private String infoType = "";

    /** タイトル */
    private String infoTitle = "";

    /** 本文 */
    private String infoMessage = "";

    /** 有効期限 */
    private String infoExpire = "";

    /** スキャンコード */
    private String scanCode = "";

    /** 並び順 */
    private String sortNumber = "";

    /** 確認文言 */
    private String infoNotice = "";

    /** 付与スタンプ数 */
    private String giveStamp = "";

    /** 取得状態 (0 未取得, 1 取得済み) */
    private int status;

    public BeaconInfoItem() {
    }

    /**
     * Reads twelve strings and then one int, in exactly the order writeToParcel writes them; a new
     * field must go at the same position in both. A null set through a setter comes back as null,
     * not the empty default.
     */
    protected BeaconInfoItem(final Parcel in) {
        uuid = in.readString();
        major = in.readString();
        minor = in.readString();
        infoId = in.readString();
        infoType = in.readString();
        infoTitle = in.readString();
        infoMessage = in.readString();
        infoExpire = in.readString();
        scanCode = in.readString();
        sortNumber = in.readString();
        infoNotice = in.readString();
        giveStamp = in.readString();
        status = in.readInt();
    }

    /**
     * The order here defines the parcel layout that the Parcel constructor reads back.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(uuid);
        dest.writeString(major);
        dest.writeString(minor);
        dest.writeString(infoId);
        dest.writeString(infoType);
        dest.writeString(infoTitle);
        dest.writeString(infoMessage);
        dest.writeString(infoExpire);
        dest.writeString(scanCode);
        dest.writeString(sortNumber);
        dest.writeString(infoNotice);
        dest.writeString(giveStamp);
        dest.writeInt(status);
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by name to rebuild instances; newArray lets typed arrays of this
     * class be unparceled.
     */
    public static final Parcelable.Creator<BeaconInfoItem> CREATOR = new Parcelable.Creator<BeaconInfoItem>() {
        @Override
        public BeaconInfoItem createFromParcel(final Parcel in) {
            return new BeaconInfoItem(in);
        }
        @Override
        public BeaconInfoItem[] newArray(final int size) {
            return new BeaconInfoItem[size];
        }
    };

    public void setUuid(final String uuid) {
        this.uuid = uuid;
    }

    public void setMajor(final String major) {
        this.major = major;
    }

    public void setMinor(final String minor) {
        this.minor = minor;
    }

    public String getInfoId() {
        return infoId;
    }

    public void setInfoId(final String infoId) {
        this.infoId = infoId;
    }

    /**
     * Returns infoType, the coupon or stamp kind, as stored.
     */
    public String getType() {
        return infoType;
    }

    public void setType(final String infoType) {
        this.infoType = infoType;
    }

    public String getTitle() {
        return infoTitle;
    }

    public void setTitle(final String infoTitle) {
        this.infoTitle = infoTitle;
    }

    /**
     * Returns infoMessage, the body text.
     */
    public String getBody() {
        return infoMessage;
    }

    public void setBody(final String infoMessage) {
        this.infoMessage = infoMessage;
    }

    /**
     * Returns infoExpire as stored; it is set through setInfoExpire and never parsed here.
     */
    public String getLimitDate() {
        return infoExpire;
    }

    public void setInfoExpire(final String infoExpire) {
        this.infoExpire = infoExpire;
    }

    public String getScanCode() {
        return scanCode;
    }

    public void setScanCode(final String scanCode) {
        this.scanCode = scanCode;
    }

    public void setSortNumber(final String sortNumber) {
        this.sortNumber = sortNumber;
    }

    /**
     * Returns infoNotice, the confirmation text.
     */
    public String getConfirmText() {
        return infoNotice;
    }

    public void setConfirmText(final String infoNotice) {
        this.infoNotice = infoNotice;
    }

    /**
     * Returns giveStamp as text; a caller needing a number must parse it and handle the empty
     * default.
     */
    public String getStampCount() {
        return giveStamp;
    }

    public void setStampCount(final String giveStamp) {
        this.giveStamp = giveStamp;
    }

    /**
     * Per the field comment 0 is not yet obtained and 1 is obtained, but any int is stored and
     * returned unchanged.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(final int status) {
        this.status = status;
    }
}
