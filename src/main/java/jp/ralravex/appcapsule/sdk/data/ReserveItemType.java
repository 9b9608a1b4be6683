/*
 * Holds one input item of a reservation form (its key, required flag, input format, label and
 * choice list) and passes it between Android components as a Parcelable. Every string field starts
 * empty and choices starts null. The setters store values unchanged, and the getters return the
 * same objects. The Parcel constructor reads the five values in exactly the order writeToParcel
 * writes them, so the two must always change together.
 */
package jp.ralravex.appcapsule.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 予約の入力項目
 */
public class ReserveItemType implements Parcelable {

    /** 項目キー (type) */
    private String type = "";

    /** 必須 ("1", mode) */
    private String mode = "";

    /** 入力形式 ("1" 自由入力, input_type) */
    private String inputType = "";

    /** 項目名 (item_name) */
    private String itemName = "";

    /** 選択肢 (choice) */
    private List<String> choices;

    public ReserveItemType() {
    }

    /**
     * Used through CREATOR. Each read must match the write at the same position in writeToParcel,
     * or every later field gets the wrong value. A null choices list written by writeStringList
     * comes back null from createStringArrayList, and a null string replaces the empty default.
     */
    protected ReserveItemType(final Parcel in) {
        type = in.readString();
        mode = in.readString();
        inputType = in.readString();
        itemName = in.readString();
        choices = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(type);
        dest.writeString(mode);
        dest.writeString(inputType);
        dest.writeString(itemName);
        // The choice list is written last, after the four strings, which is where the constructor
        // expects it.
        dest.writeStringList(choices);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ReserveItemType> CREATOR = new Parcelable.Creator<ReserveItemType>() {
        @Override
        public ReserveItemType createFromParcel(final Parcel in) {
            return new ReserveItemType(in);
        }
        @Override
        public ReserveItemType[] newArray(final int size) {
            return new ReserveItemType[size];
        }
    };

    public String getType() {
        return type;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(final String mode) {
        this.mode = mode;
    }

    public String getInputType() {
        return inputType;
    }

    public void setInputType(final String inputType) {
        this.inputType = inputType;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(final String itemName) {
        this.itemName = itemName;
    }

    /**
     * Returns the stored list itself, so a caller that edits it changes this item. It is null
     * until set or read from a parcel that held a list.
     */
    public List<String> getChoices() {
        return choices;
    }

    public void setChoices(final List<String> choices) {
        this.choices = choices;
    }
}
