/*
 * Holds a titled list of ACListItem entries plus link, image, type and extra strings, and passes
 * them between Android components as a Parcelable. Getters and setters read and write the fields
 * directly. Three settings-screen getters return imageUrl, extra and extraInfo under other names.
 * writeToParcel and the Parcel constructor must keep the same eight-value order, because CREATOR
 * relies on that order to rebuild an instance.
 */
package jp.ralravex.appcapsule.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import jp.ralravex.appcapsule.sdk.util.ApiConstants;

/**
 * リストデータ
 */
public class ACList implements Parcelable {

    /** リストのタイトル */
    private String label = "";

    /** リストの説明 */
    private String description = "";

    /**
     * items has no initializer, so getItems returns null until setItems is called or a parcel
     * supplies a list.
     */
    private List<ACListItem> items;

    /** リンク先URL */
    private String url;

    /** 画像URL */
    private String imageUrl;

    /** リストタイプ */
    private String type = ApiConstants.ServiceType.TYPE1.getCode();

    /** 拡張キー */
    private String extra;

    /** 補助情報 */
    private String extraInfo;

    /**
     * コンストラクタ
     */
    public ACList() {
    }

    /**
     * 名前を設定します。
     *
     * @param label 名前
     */
    public void setLabel(final String label) {
        this.label = label;
    }

    /**
     * 名前を取得します。
     *
     * @return 名前
     */
    public String getLabel() {
        return label;
    }

    /**
     * アイテムを設定します。
     *
     * @param items アイテム
     */
    public void setItems(final List<ACListItem> items) {
        this.items = items;
    }

    /**
     * 説明文を設定します。
     *
     * @param description 説明文
     */
    public void setDescription(final String description) {
        this.description = description;
    }

    /**
     * 説明文を取得します。
     *
     * @return 説明文
     */
    public String getDescription() {
        return description;
    }

    /**
     * アイテムリストを取得します。
     *
     * @return アイテムリスト
     */
    public List<ACListItem> getItems() {
        return items;
    }

    /**
     * 画像URLを設定します。
     *
     * @param imageUrl 画像URL
     */
    public  void setImageUrl(final String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * 画像URLを取得します。
     *
     * @return 画像URL
     */
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * @param type サービスタイプ
     */
    public void setType(final String type) {
        this.type = type;
    }

    /**
     * サービスリストの種類を取得します。
     *
     * @return リスト種別
     */
    public String getType() {
        return type;
    }

    /**
     * 拡張キーを設定します。
     *
     * @param extra 拡張キー
     */
    public void setExtra(final String extra) {
        this.extra = extra;
    }

    /**
     * 補助情報を取得します。
     *
     * @return 補助情報
     */
    public String getExtraInfo() {
        return extraInfo;
    }

    /**
     * 補助情報を設定します。
     *
     * @param extraInfo 補助情報
     */
    public void setExtraInfo(final String extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * 拡張キーを取得します。
     *
     * @return 拡張キー
     */
    public String getExtra() {
        return extra;
    }

    /** 設定画面: user_element_title (parseSettingsContentList が imageUrl に入れる) */
    public String getUserElementsTitle() {
        // This returns the same field as getImageUrl, so calling setImageUrl changes both results.
        return imageUrl;
    }

    /** 設定画面: passcode 行の見出し (extra) */
    public String getInfoTitle() {
        // This shares the extra field with getExtra and setExtra, so a value set through either
        // name is read back through both.
        return extra;
    }

    /** 設定画面: device_change 行の見出し (extraInfo) */
    public String getWebLinkTitle() {
        // This shares the extraInfo field with getExtraInfo and setExtraInfo.
        return extraInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The order written here is label, description, items, url, imageUrl, type, extra,
        // extraInfo. The Parcel constructor reads in that same order, so adding or moving a value
        // on only one side shifts every later read.
        dest.writeString(label);
        dest.writeString(description);
        // Each ACListItem is written through its own writeToParcel, so that class's thirty-value
        // layout is nested inside this stream.
        dest.writeTypedList(items);
        dest.writeString(url);
        dest.writeString(imageUrl);
        dest.writeString(type);
        dest.writeString(extra);
        dest.writeString(extraInfo);
    }

    /**
     * The values read here replace the field initializers. A label or type that was null when
     * written comes back null, not as its default.
     */
    protected ACList(final Parcel in) {
        label = in.readString();
        description = in.readString();
        // ACListItem.CREATOR rebuilds each element. It must stay paired with writeTypedList in
        // writeToParcel, at the same position.
        items = in.createTypedArrayList(ACListItem.CREATOR);
        url = in.readString();
        imageUrl = in.readString();
        type = in.readString();
        extra = in.readString();
        extraInfo = in.readString();
    }

    /**
     * Android finds this static field by name to recreate instances. newArray only allocates an
     * empty array of the requested size.
     */
    public static final Parcelable.Creator<ACList> CREATOR = new Parcelable.Creator<ACList>() {

        @Override
        public ACList createFromParcel(final Parcel source) {
            return new ACList(source);
        }

        @Override
        public ACList[] newArray(final int size) {
            return new ACList[size];
        }
    };
}
