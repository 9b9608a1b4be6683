package jp.ralravex.appcapsule.sdk.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * リストアイテムデータ
 */
public class ACListItem implements Parcelable {

    /** 店舗等のID値 */
    private String id = "";

    /** 名称 */
    private String name = "";

    /** 商品等のコード値 */
    private String code = "";

    /** 表示用の名称1 */
    private String title = "";

    /** 表示用の名称2 */
    private String subtitle = "";

    /** 表示用のキャプション */
    private String caption = "";

    /** 詳細ページのURL */
    private String url = "";

    /** リンク先URL */
    private String linkUrl = "";

    /** アイコン画像のURL */
    private String iconUrl = "";

    /** 分類・カテゴリー */
    private String category = "";

    /** タグ */
    private List<String> tags;

    /** extrasハッシュ情報 */
    private Bundle extras;

    /** 開始日 */
    private String startDate = "";

    /** 終了日 */
    private String endDate = "";

    /** ステータス */
    private String status = "";

    /** 補足メモ */
    private String note = "";

    /** 子アイテムを格納 */
    private List<Bundle> children;

    /** ランク */
    private String rank = "";

    /** 商品の親ID */
    private String parentId;

    /** 子ノード */
    private List<Bundle> entries;

    /** 商品の値段 */
    private String price = "";

    /** 商品の値段(税込) */
    private String priceTax = "";

    /** 商品の在庫数 */
    private String stock = "";

    /** 商品の色 */
    private String color = "";

    /** 商品のサイズ */
    private String size = "";

    /** 商品の重さ */
    private String weight = "";

    /** 商品のブランド */
    private String brand = "";

    /** 表示名 */
    private String displayName = "";

    /** 表示名が空の場合に使う名称 */
    private String fallbackName = "";

    /** 補足メモ */
    private String remark = "";

    /**
     * コンストラクタ
     */
    public ACListItem() {
    }

    /**
     * URLを取得します。
     *
     * @return URL
     */
    public String getUrl() {
        return url;
    }

    /**
     * Bundleに格納された追加値セットを設定します。
     *
     * @param extras Bundleに変換された追加値
     */
    public void setExtras(final Bundle extras) {
        // Stores the caller's Bundle itself, so later changes to that Bundle are seen by this
        // item.
        this.extras = extras;
    }

    /**
     * URLを設定します。
     *
     * @param url ｕｒｌ
     */
    public void setUrl(final String url) {
        this.url = url;
    }

    /**
     * タグを設定します。
     *
     * @param tags タグ
     */
    public void setTags(final List<String> tags) {
        // Stores the caller's list itself, so later changes to it are seen by this item and
        // returned by getTags.
        this.tags = tags;
    }

    /**
     * 画像URLを取得します。
     *
     * @return 画像URL
     */
    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * リンクURLを設定します。
     *
     * @param linkUrl リンクURL
     */
    public void setLinkUrl(final String linkUrl) {
        this.linkUrl = linkUrl;
    }

    /**
     * 子ノードのリストを設定します。
     *
     * @param entries 子ノードのリスト
     */
    public void setEntries(final List<Bundle> entries) {
        this.entries = entries;
    }

    /**
     * 商品コードを取得します。
     *
     * @return 商品コード
     */
    public String getCode() {
        return code;
    }

    /**
     * アイコンURLを設定します。
     *
     * @param iconUrl アイコンＵＲＬ
     */
    public void setIconUrl(final String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /**
     * 商品タイトルを取得します。
     *
     * @return 商品タイトル
     */
    public String getTitle() {
        return title;
    }

    /**
     * 商品コードを設定します。
     *
     * @param code 商品コード
     */
    public void setCode(final String code) {
        this.code = code;
    }

    /**
     * 商品サブタイトルを取得します。
     *
     * @return 商品サブタイトル
     */
    public String getSubtitle() {
        return subtitle;
    }

    /**
     * 商品タイトルを設定します。
     *
     * @param title 商品タイトル
     */
    public void setTitle(final String title) {
        this.title = title;
    }

    /**
     * 商品キャプションを取得します。
     *
     * @return 商品キャプション
     */
    public String getCaption() {
        return caption;
    }

    /**
     * サブタイトルを設定します。
     *
     * @param subtitle サブタイトル
     */
    public void setSubtitle(final String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * アイテムタグを取得します。
     *
     * @return 商品タグ
     */
    public List<String> getTags() {
        return tags;
    }

    /**
     * キャプションを設定します。
     *
     * @param caption キャプション
     */
    public void setCaption(final String caption) {
        this.caption = caption;
    }

    /**
     * 商品カテゴリを取得します。
     *
     * @return 商品カテゴリ
     */
    public String getCategory() {
        return category;
    }

    /**
     * ＩＤを設定します。
     *
     * @param id ＩＤ
     */
    public void setId(final String id) {
        this.id = id;
    }

    /**
     * 開始日付を取得します。
     *
     * @return 開始日付
     */
    public String getStartDate() {
        return startDate;
    }

    /**
     * 名前を設定します。
     *
     * @param name ネーム
     */
    public void setName(final String name) {
        this.name = name;
    }

    /**
     * 終了日付を取得します。
     *
     * @return 終了日付
     */
    public String getEndDate() {
        return endDate;
    }

    /**
     * カテゴリー情報をセットします。
     *
     * @param category カテゴリー
     */
    public void setCategory(final String category) {
        this.category = category;
    }

    /**
     * ステータスを取得します。
     *
     * @return ステータス
     */
    public String getStatus() {
        return status;
    }

    /**
     * 開始日を設定します。
     *
     * @param startDate 開始日
     */
    public void setStartDate(final String startDate) {
        this.startDate = startDate;
    }

    /**
     * 親のＩＤを取得します。
     *
     * @return 親のＩＤ
     */
    public String getParentId() {
        return parentId;
    }

    /**
     * 終了日を設定します。
     *
     * @param endDate 終了日
     */
    public void setEndDate(final String endDate) {
        this.endDate = endDate;
    }

    /**
     * 子ノードのリストを取得します。
     *
     * @return 子ノードのリスト
     */
    public List<Bundle> getEntries() {
        return entries;
    }

    /**
     * ステータスを設定します。
     *
     * @param status ステータス
     */
    public void setStatus(final String status) {
        this.status = status;
    }

    /**
     * 値段を取得します。
     *
     * @return 値段
     */
    public String getPrice() {
        return price;
    }

    /**
     * ランクを設定します。
     *
     * @param rank ランク
     */
    public void setRank(final String rank) {
        this.rank = rank;
    }

    /**
     * 値段(税込)を取得します。
     *
     * @return 値段(税込)
     */
    public String getPriceTax() {
        return priceTax;
    }

    /**
     * 親のＩＤを設定します。
     *
     * @param parentId 親のＩＤ
     */
    public void setParentId(final String parentId) {
        this.parentId = parentId;
    }

    /**
     * 在庫数を取得します。
     *
     * @return 在庫数
     */
    public String getStock() {
        return stock;
    }

    /**
     * 値段を設定します。
     *
     * @param price 値段
     */
    public void setPrice(final String price) {
        this.price = price;
    }

    /**
     * 色を取得します。
     *
     * @return 色
     */
    public String getColor() {
        return color;
    }

    /**
     * 値段(税込)を設定します。
     *
     * @param priceTax 値段(税込)
     */
    public void setPriceTax(final String priceTax) {
        this.priceTax = priceTax;
    }

    /**
     * サイズを取得します。
     *
     * @return サイズ
     */
    public String getSize() {
        return size;
    }

    /**
     * 在庫数を設定します。
     *
     * @param stock 在庫数
     */
    public void setStock(final String stock) {
        this.stock = stock;
    }

    /**
     * 重さを取得します。
     *
     * @return 重さ
     */
    public String getWeight() {
        return weight;
    }

    /**
     * 色を設定します。
     *
     * @param color 色
     */
    public void setColor(final String color) {
        this.color = color;
    }

    /**
     * ブランドを取得します。
     *
     * @return ブランド
     */
    public String getBrand() {
        return brand;
    }

    /**
     * サイズを設定します。
     *
     * @param size サイズ
     */
    public void setSize(final String size) {
        this.size = size;
    }

    /**
     * 表示名を取得します。
     * 表示名が空の場合は代わりの名称を表示名にします。
     *
     * @return 表示名
     */
    public String getDisplayName() {
        // Expects displayName to be non-null, since equals is called on it directly. When it is
        // empty and fallbackName is set, fallbackName is copied into the field, so the
        // substitution sticks: a later setFallbackName does not change the result, but
        // setDisplayName does. Example: displayName "" and fallbackName "Shop A" returns "Shop A".
        // If fallbackName is also "", the result stays "".
        if (displayName.equals("") && fallbackName != null) {
            displayName = fallbackName;
        }
        return displayName;
    }

    /**
     * 重さを設定します。
     *
     * @param weight 重さ
     */
    public void setWeight(final String weight) {
        this.weight = weight;
    }

    /**
     * 表示名が空の場合に使う名称を取得します。
     *
     * @return 表示名が空の場合に使う名称
     */
    public String getFallbackName() {
        return fallbackName;
    }

    /**
     * ブランドを設定します。
     *
     * @param brand ブランド
     */
    public void setBrand(final String brand) {
        this.brand = brand;
    }

    /**
     * 補足メモを取得します。
     *
     * @return 補足メモ
     */
    public String getRemark() {
        return remark;
    }

    /**
     * 表示名を設定します。
     *
     * @param displayName 表示名
     */
    public void setDisplayName(final String displayName) {
        this.displayName = displayName;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 表示名が空の場合に使う名称を設定します。
     *
     * @param fallbackName 表示名が空の場合に使う名称
     */
    public void setFallbackName(final String fallbackName) {
        this.fallbackName = fallbackName;
    }

    /**
     * 補足メモを設定します。
     *
     * @param remark 補足メモ
     */
    public void setRemark(final String remark) {
        this.remark = remark;
    }

    /**
     * Thirty values are written in a fixed order, and the Parcel constructor reads them back
     * in exactly this order. A value moved, added or dropped on only one side shifts every later
     * read.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(code);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(caption);
        dest.writeString(url);
        dest.writeString(linkUrl);
        dest.writeString(iconUrl);
        dest.writeString(category);
        // A null tag list is written as null, and createStringArrayList returns null for it.
        dest.writeStringList(tags);
        // Extras are written as a nested Bundle, and null round-trips as null.
        dest.writeBundle(extras);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeString(status);
        dest.writeString(note);
        // Bundle is itself Parcelable, so children and entries use the typed-list form paired with
        // Bundle.CREATOR on read.
        dest.writeTypedList(children);
        dest.writeString(rank);
        dest.writeString(parentId);
        dest.writeTypedList(entries);
        dest.writeString(price);
        dest.writeString(priceTax);
        dest.writeString(stock);
        dest.writeString(color);
        dest.writeString(size);
        dest.writeString(weight);
        dest.writeString(brand);
        dest.writeString(displayName);
        dest.writeString(fallbackName);
        dest.writeString(remark);
    }

    /**
     * Read values replace the "" defaults, so any field that was null when written comes back
     * null.
     */
    protected ACListItem(final Parcel in) {
        id = in.readString();
        name = in.readString();
        code = in.readString();
        title = in.readString();
        subtitle = in.readString();
        caption = in.readString();
        url = in.readString();
        linkUrl = in.readString();
        iconUrl = in.readString();
        category = in.readString();
        tags = in.createStringArrayList();
        extras = in.readBundle();
        startDate = in.readString();
        endDate = in.readString();
        status = in.readString();
        note = in.readString();
        children = in.createTypedArrayList(Bundle.CREATOR);
        rank = in.readString();
        parentId = in.readString();
        entries = in.createTypedArrayList(Bundle.CREATOR);
        price = in.readString();
        priceTax = in.readString();
        stock = in.readString();
        color = in.readString();
        size = in.readString();
        weight = in.readString();
        brand = in.readString();
        // The display name is restored as stored, including a fallback already copied into it by
        // getDisplayName.
        displayName = in.readString();
        fallbackName = in.readString();
        remark = in.readString();
    }

    /**
     * Parcelable requires a public static field with exactly this name; the framework looks it up
     * by name.
     */
    public static final Parcelable.Creator<ACListItem> CREATOR
            = new Parcelable.Creator<ACListItem>() {

        @Override
        public ACListItem createFromParcel(final Parcel source) {
            return new ACListItem(source);
        }

        @Override
        public ACListItem[] newArray(final int size) {
            return new ACListItem[size];
        }
    };
}
