/*
 * Groups a launch entry's title, description and tags, three nested Parcelables (PassCodeSetting,
 * UserElement and FavoriteShopList), and three int settings: priority, duration and interval.
 * writeToParcel writes these nine values in order, and the protected Parcel constructor reads them
 * back in the same order. The nested objects use writeParcelable, which records each object's
 * class so that readParcelable can find the matching CREATOR through the given class loader. The
 * int fields start at 0.
 */
package jp.ralravex.appcapsule.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * ランチデータ
 */
public class LaunchList implements Parcelable {

    /** リストのタイトル */
    private String title = "";

    /** リストの説明 */
    private String description = "";

    /** タグ */
    private List<String> tags;

    /** パスコード */
    private PassCodeSetting passCodeSetting;

    /** ユーザー要素情報 */
    private UserElement userElement;

    /** お気に入り */
    private FavoriteShopList favoriteShopList;

    /** 優先度 */
    private int priority = 0;

    /** 遷移秒数 */
    private int duration = 0;

    /** 間隔 */
    private int interval = 0;

    /**
     * コンストラクタ
     */
    public LaunchList() {
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(title);
        dest.writeString(description);
        // writeStringList pairs with createStringArrayList in the constructor, and the two must
        // stay at the same position.
        dest.writeStringList(tags);
        // The three nested objects are written in the order passcode, user element, favorite list.
        // The constructor reads them in that order, each with its own class's loader.
        dest.writeParcelable(passCodeSetting, 0);
        dest.writeParcelable(userElement, 0);
        dest.writeParcelable(favoriteShopList, 0);
        // The three ints come last. Because they share a type, swapping two of them on one side
        // only would exchange their values without any error.
        dest.writeInt(priority);
        dest.writeInt(duration);
        dest.writeInt(interval);
    }

    protected LaunchList(final Parcel in) {
        title = in.readString();
        description = in.readString();
        tags = in.createStringArrayList();
        // Each class loader is used to find that class's CREATOR. A FavoriteShopList is then
        // rebuilt through its own readFromParcel.
        passCodeSetting = in.readParcelable(PassCodeSetting.class.getClassLoader());
        userElement = in.readParcelable(UserElement.class.getClassLoader());
        favoriteShopList = in.readParcelable(FavoriteShopList.class.getClassLoader());
        priority = in.readInt();
        duration = in.readInt();
        interval = in.readInt();
    }

    public static final Parcelable.Creator<LaunchList> CREATOR
            = new Parcelable.Creator<LaunchList>() {

        @Override
        public LaunchList createFromParcel(final Parcel source) {
            return new LaunchList(source);
        }

        @Override
        public LaunchList[] newArray(final int size) {
            return new LaunchList[size];
        }
    };

    /**
     * タグを取得します。
     *
     * @return タグ
     */
    public List<String> getTags() {
        return tags;
    }

    /**
     * 優先度を設定します。
     *
     * @param priority 優先度
     */
    public void setPriority(final int priority) {
        // Any int is accepted without a range check.
        this.priority = priority;
    }

    /**
     * タグを設定します。
     *
     * @param tags タグ
     */
    public void setTags(final List<String> tags) {
        this.tags = tags;
    }

    /**
     * お気に入りを設定します。
     *
     * @param favoriteShopList お気に入り
     */
    public void setFavoriteShopList(final FavoriteShopList favoriteShopList) {
        this.favoriteShopList = favoriteShopList;
    }

    /**
     * パスコードを設定します。
     *
     * @param passCodeSetting パスコード
     */
    public void setPassCodeSetting(final PassCodeSetting passCodeSetting) {
        this.passCodeSetting = passCodeSetting;
    }

    /**
     * ユーザー設定を設定します。
     *
     * @param userElement ユーザー設定
     */
    public void setUserElement(final UserElement userElement) {
        this.userElement = userElement;
    }

    /**
     * パスコードを取得します。
     *
     * @return パスコード
     */
    public PassCodeSetting getPassCodeSetting() {
        return passCodeSetting;
    }

    /**
     * 遷移秒数を設定します。
     *
     * @param duration 遷移秒数
     */
    public void setDuration(final int duration) {
        // This stores the transition seconds as given. 0 is the default.
        this.duration = duration;
    }

    /**
     * ユーザー要素を取得します。
     *
     * @return ユーザー要素
     */
    public UserElement getUserElement() {
        return userElement;
    }

    /**
     * 間隔を設定します。
     *
     * @param interval 間隔
     */
    public void setInterval(final int interval) {
        // The interval is stored without validation. 0 is the default.
        this.interval = interval;
    }

    /**
     * お気に入りを取得します。
     *
     * @return お気に入り
     */
    public FavoriteShopList getFavoriteShopList() {
        return favoriteShopList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 優先度を取得します。
     *
     * @return 優先度
     */
    public int getPriority() {
        // This returns 0 unless setPriority was called or a parcel supplied a value.
        return priority;
    }

    /**
     * 間隔を取得します。
     *
     * @return 間隔
     */
    public int getInterval() {
        return interval;
    }

    /**
     * 遷移秒数を取得します。
     *
     * @return 遷移秒数
     */
    public int getDuration() {
        return duration;
    }
}
