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
    private String code = "";

    /** 必須 ("1", mode) */
    private String name = "";

    /** 入力形式 ("1" 自由入力, input_type) */
    private String label = "";

    /** 項目名 (item_name) */
    private String description = "";

    /** 選択肢 (choice) */
    private List<String> aliases;

    public ReserveItemType() {
    }

    protected ReserveItemType(final Parcel in) {
        code = in.readString();
        name = in.readString();
        label = in.readString();
        description = in.readString();
        aliases = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(code);
        dest.writeString(name);
        dest.writeString(label);
        dest.writeString(description);
        dest.writeStringList(aliases);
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

    public String getCode() {
        return code;
    }

    public void setCode(final String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(final String label) {
        this.label = label;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public List<String> getAliases() {
        return aliases;
    }

    public void setAliases(final List<String> aliases) {
        this.aliases = aliases;
    }
}
