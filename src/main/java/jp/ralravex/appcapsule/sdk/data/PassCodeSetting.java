/*
 * Holds the passcode settings: title, description, the use, show and skip flags, and the current
 * passcode. It travels between components as a Parcelable. Each flag is a string, "1" per the
 * field comments, not a boolean, so callers compare the text. The parcel constructor and
 * writeToParcel must handle the eight strings in the same order.
 */
package jp.ralravex.appcapsule.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * パスコード設定
 */
public class PassCodeSetting implements Parcelable {

    /** ステータスコード */
    private String status = "";

    /** メッセージ */
    private String message = "";

    /** タイトル */
    private String title = "";

    /** 説明 */
    private String description = "";

    /** パスコードを使う ("1") */
    private String isUsePasscode = "";

    /** パスコードを表示する ("1") */
    private String isShowPasscode = "";

    /** スキップできる ("1") */
    private String isSkipPasscode = "";

    /** 現在のパスコード */
    private String currentPasscode = "";

    public PassCodeSetting() {
    }

    /**
     * Reads the eight strings in the order writeToParcel writes them; a null set through a setter
     * comes back as null, not empty.
     */
    protected PassCodeSetting(final Parcel in) {
        status = in.readString();
        message = in.readString();
        title = in.readString();
        description = in.readString();
        isUsePasscode = in.readString();
        isShowPasscode = in.readString();
        isSkipPasscode = in.readString();
        currentPasscode = in.readString();
    }

    /**
     * This order is the parcel layout; adding a field means adding it at the same position in the
     * Parcel constructor.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(status);
        dest.writeString(message);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(isUsePasscode);
        dest.writeString(isShowPasscode);
        dest.writeString(isSkipPasscode);
        dest.writeString(currentPasscode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this field to rebuild settings from a parcel and to make typed arrays.
     */
    public static final Parcelable.Creator<PassCodeSetting> CREATOR = new Parcelable.Creator<PassCodeSetting>() {
        @Override
        public PassCodeSetting createFromParcel(final Parcel in) {
            return new PassCodeSetting(in);
        }
        @Override
        public PassCodeSetting[] newArray(final int size) {
            return new PassCodeSetting[size];
        }
    };

    public void setStatus(final String status) {
        this.status = status;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    /**
     * Stores the flag text as given; nothing here checks that it is "1" or anything else.
     */
    public void setIsUsePasscode(final String isUsePasscode) {
        this.isUsePasscode = isUsePasscode;
    }

    public void setIsShowPasscode(final String isShowPasscode) {
        this.isShowPasscode = isShowPasscode;
    }

    /**
     * Returns the isSkipPasscode text, not a boolean; per the field comment "1" means skipping is
     * allowed.
     */
    public String getSkipEnabled() {
        return isSkipPasscode;
    }

    public void setSkipEnabled(final String isSkipPasscode) {
        this.isSkipPasscode = isSkipPasscode;
    }

    /**
     * Returns currentPasscode as stored.
     */
    public String getPasscode() {
        return currentPasscode;
    }

    public void setPasscode(final String currentPasscode) {
        this.currentPasscode = currentPasscode;
    }
}
