/*
 * Parcelable child entry of UserElement: a code, caption, summary, category and note, plus a list
 * of Bundles. The parcel carries the five strings in the order code, summary, category, caption,
 * note, which differs from the field declaration order. writeToParcel and readFromParcel agree on
 * that order, so any change must be made in both.
 */
package jp.ralravex.appcapsule.sdk.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class UserElementItem implements Parcelable {
    private String code = "";
    private String caption = "";
    private String summary = "";
    private String category = "";
    private String note = "";
    private List<Bundle> extras;

    public static final Creator<UserElementItem> CREATOR = new Creator<UserElementItem>() {
        @Override
        public UserElementItem createFromParcel(Parcel in) {
            return new UserElementItem(in);
        }

        @Override
        public UserElementItem[] newArray(int size) {
            return new UserElementItem[size];
        }
    };

    public UserElementItem() {}

    public UserElementItem(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Overwrites the "" defaults with the parcelled values, so a field written as null reads back
     * as null. extras becomes a new ArrayList, so it is non-null after unparceling, while a
     * default-constructed item keeps null extras until setExtras.
     */
    private void readFromParcel(Parcel in) {
        code = in.readString();
        summary = in.readString();
        category = in.readString();
        caption = in.readString();
        note = in.readString();
        extras = new ArrayList<>();
        in.readList(extras, getClass().getClassLoader());
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setExtras(List<Bundle> extras) {
        this.extras = extras;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public List<Bundle> getExtras() {
        return extras;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getSummary() {
        return summary;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCode() {
        return code;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return note;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(summary);
        dest.writeString(category);
        dest.writeString(caption);
        dest.writeString(note);
        // The Bundles in extras go through writeList, so the values they hold must themselves be
        // writable to a Parcel.
        dest.writeList(extras);
    }
}
