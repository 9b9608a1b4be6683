/*
 * Parcelable record of a named element with a label, description, icon URL, current value and a
 * list of UserElementItem children. The parcel holds five strings in the order name, label,
 * description, iconUrl, value, followed by the item list. writeToParcel and readFromParcel must
 * keep that same order, or fields would swap on the receiving side. The Parcel constructor serves
 * CREATOR when Android rebuilds instances.
 */
package jp.ralravex.appcapsule.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class UserElement implements Parcelable {
    private String name = "";
    private String label = "";
    private String description = "";
    private String iconUrl = "";
    private String value = "";
    private List<UserElementItem> items;

    public static final Creator<UserElement> CREATOR = new Creator<UserElement>() {
        @Override
        public UserElement createFromParcel(Parcel in) {
            return new UserElement(in);
        }

        @Override
        public UserElement[] newArray(int size) {
            return new UserElement[size];
        }
    };

    public UserElement() {}

    public UserElement(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Replaces the "" defaults with whatever was written, so a field written as null comes back
     * null. items becomes a fresh ArrayList here, so it is non-null after unparceling, whereas a
     * default-constructed element keeps null items until setItems; readList uses this class's
     * loader to rebuild the UserElementItem entries.
     */
    private void readFromParcel(Parcel in) {
        name = in.readString();
        label = in.readString();
        description = in.readString();
        iconUrl = in.readString();
        value = in.readString();
        items = new ArrayList<>();
        in.readList(items, getClass().getClassLoader());
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setItems(List<UserElementItem> items) {
        this.items = items;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<UserElementItem> getItems() {
        return items;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(label);
        dest.writeString(description);
        dest.writeString(iconUrl);
        dest.writeString(value);
        // Each UserElementItem in the list is written through its own writeToParcel, since it is
        // Parcelable.
        dest.writeList(items);
    }
}
