/*
 * Represents a category node with a name, a code and child ECCategory nodes, forming a tree that
 * can be flattened into a Parcel. writeList writes the children and readList reads them back with
 * this class's loader, so nested categories are rebuilt recursively through CREATOR. setPageKey
 * stores into name and setTitle stores into code, so getName returns the page key and getCode
 * returns the title.
 */
package jp.ralravex.appcapsule.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * カテゴリ
 */
public class ECCategory implements Parcelable {

    /** ネーム */
    private String name;

    /** コード値 */
    private String code;

    /** 子カテゴリー */
    private List<ECCategory> children;

    /**
     * @param in Parcel
     */
    public ECCategory(final Parcel in) {
        readFromParcel(in);
    }

    /**
     * コンストラクタ
     */
    public ECCategory() {
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(name);
        dest.writeString(code);
        // Each child is itself Parcelable and is written through its own writeToParcel, so a deep
        // tree is written recursively, one level per nesting.
        dest.writeList(children);
    }

    private void readFromParcel(final Parcel in) {
        name = in.readString();
        code = in.readString();
        children = new ArrayList<ECCategory>();
        // The class loader lets readList find ECCategory.CREATOR for each nested child.
        in.readList(children, this.getClass().getClassLoader());
    }

    public static final Parcelable.Creator<ECCategory> CREATOR =
        new Parcelable.Creator<ECCategory>() {
        @Override
        public ECCategory createFromParcel(final Parcel in) {
            return new ECCategory(in);
        }
        @Override
        public ECCategory[] newArray(final int size) {
            return new ECCategory[size];
        }
    };

    /**
     * 子カテゴリーのリストを取得します。
     *
     * @return 子カテゴリー
     */
    public List<ECCategory> getChildren() {

        // The new empty list is stored in the field, so children a caller adds through the result
        // stay in this category.
        if (children == null) {
            children = new ArrayList<ECCategory>();
        }

        return children;
    }

    /**
     * コード値を設定します。
     *
     * @param code コード値
     */
    public void setCode(final String code) {
        this.code = code;
    }

    /**
     * 子カテゴリーを設定します。
     *
     * @param children 子カテゴリー
     */
    public void setChildren(final List<ECCategory> children) {
        this.children = children;
    }

    /**
     * コード値を取得します。
     *
     * @return コード値
     */
    public String getCode() {
        return code;
    }

    /**
     * カテゴリー名を設定します。
     *
     * @param name カテゴリー名
     */
    public void setName(final String name) {
        this.name = name;
    }

    /**
     * カテゴリー名を取得します。
     *
     * @return カテゴリー名
     */
    public String getName() {
        return name;
    }

    /** ページキー（name）. */
    public void setPageKey(final String pageKey) {
        // name holds the page key. A later setName overwrites it, because both methods write the
        // one field.
        setName(pageKey);
    }

    /** 表示名（code）. */
    public void setTitle(final String title) {
        // code holds the display title. A later setCode overwrites it in the same way.
        setCode(title);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
