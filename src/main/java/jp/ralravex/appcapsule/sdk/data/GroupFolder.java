/*
 * Holds a folder group's name and code and a list of Bundle entries describing its folders, and
 * round-trips them through a Parcel. The Parcel constructor calls readFromParcel, which reads
 * name, code and then folders, in writeToParcel's order.
 */
package jp.ralravex.appcapsule.sdk.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * グループフォルダ
 */
public class GroupFolder implements Parcelable {

    /** フォルダー名 */
    private String name = "";

    /** コード値 */
    private String code = "";

    /** フォルダーの一覧を格納する配列 */
    private List<Bundle> folders;

    /**
     * @param in Parcel
     */
    public GroupFolder(final Parcel in) {
        readFromParcel(in);
    }

    /**
     * コンストラクタ
     */
    public GroupFolder() {
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(name);
        dest.writeString(code);
        // writeList writes each Bundle with a type tag, and readList in readFromParcel reads them
        // back.
        dest.writeList(folders);
    }

    private void readFromParcel(final Parcel in) {
        name = in.readString();
        code = in.readString();
        // readList fills an existing list, so a new one is made first. After unparcelling, folders
        // is never null.
        folders = new ArrayList<Bundle>();
        // The class loader is passed to readList for resolving the element classes it reads.
        in.readList(folders, this.getClass().getClassLoader());
    }

    public static final Parcelable.Creator<GroupFolder> CREATOR =
        new Parcelable.Creator<GroupFolder>() {
        @Override
        public GroupFolder createFromParcel(final Parcel in) {
            return new GroupFolder(in);
        }
        @Override
        public GroupFolder[] newArray(final int size) {
            return new GroupFolder[size];
        }
    };

    /**
     * フォルダーを取得します。
     *
     * @return フォルダー
     */
    public List<Bundle> getFolders() {
        // This is null on a new instance until setFolders is called. The stored reference is
        // returned as is, so changes a caller makes to it affect this object.
        return folders;
    }

    /**
     * フォルダー名を設定します。
     *
     * @param name フォルダー名
     */
    public void setName(final String name) {
        this.name = name;
    }

    /**
     * フォルダーを設定します。
     *
     * @param folders フォルダー
     */
    public void setFolders(final List<Bundle> folders) {
        this.folders = folders;
    }

    /**
     * フォルダーのコード値を設定します。
     *
     * @param code フォルダーのコード値
     */
    public void setCode(final String code) {
        this.code = code;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
