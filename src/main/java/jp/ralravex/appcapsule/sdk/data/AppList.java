/*
 * Carries a list title, a list id and a list of Bundle entries that describe apps, and flattens
 * them into a Parcel and back. The Parcel constructor delegates to readFromParcel, which reads
 * title, listId and then apps, in the order writeToParcel wrote them. getApps creates an empty
 * list on first access when none was set, so callers can add to the result directly.
 */
package jp.ralravex.appcapsule.sdk.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * アプリ一覧
 */
public class AppList implements Parcelable {

    /** タイトル */
    private String title = "";

    /** リストID */
    private String listId = "";

    /** アプリの一覧を格納する配列 */
    private List<Bundle> apps;

    /**
     * @param in Parcel
     */
    public AppList(final Parcel in) {
        readFromParcel(in);
    }

    /**
     * コンストラクタ
     */
    public AppList() {
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(title);
        dest.writeString(listId);
        // writeList tags each element with its type, and readList in readFromParcel uses those
        // tags to restore each Bundle.
        dest.writeList(apps);
    }

    private void readFromParcel(final Parcel in) {
        title = in.readString();
        listId = in.readString();
        // readList fills the list passed to it, so a new list must exist before it is called.
        // After unparcelling, apps is therefore a list and not null.
        apps = new ArrayList<Bundle>();
        // The class loader is passed to readList for resolving the element classes it reads.
        in.readList(apps, this.getClass().getClassLoader());
    }

    public static final Parcelable.Creator<AppList> CREATOR =
        new Parcelable.Creator<AppList>() {
        @Override
        public AppList createFromParcel(final Parcel in) {
            return new AppList(in);
        }
        @Override
        public AppList[] newArray(final int size) {
            return new AppList[size];
        }
    };

    /**
     * AppListを取得します。
     *
     * @return AppList
     */
    public List<Bundle> getApps() {

        // The empty list is stored in the field, not just returned, so items a caller adds stay in
        // this object and are written by writeToParcel.
        if (apps == null) {
           apps = new ArrayList<Bundle>();
        }

        return apps;
    }

    /**
     * タイトルを設定します。
     *
     * @param title タイトル
     */
    public void setTitle(final String title) {
        this.title = title;
    }

    /**
     * 設定します。
     *
     * @param apps AppList
     */
    public void setApps(final List<Bundle> apps) {
        this.apps = apps;
    }

    /**
     * リストＩＤを設定します。
     *
     * @param listId リストＩＤ
     */
    public void setListId(final String listId) {
        this.listId = listId;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
