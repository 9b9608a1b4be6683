/*
 * Holds a product's name, description, code, URL, note, category, integer price, stock and rank,
 * plus its ECProductItem entries, and moves them through a Parcel. The string setters for price,
 * stock and rank parse their argument with Integer.parseInt. A second set of methods reuses the
 * same fields for a search result: query in code, title in name, sort key in description, page key
 * in category, search options in url, first position in rank, total available in price, and total
 * returned in stock. A value set through one name is read back through the other, so one instance
 * holds either a product or a search result, not both.
 */
package jp.ralravex.appcapsule.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品
 */
public class ECProduct implements Parcelable {

    /**
     * 商品ネーム.
     */
    private String name;

    /**
     * 商品説明.
     */
    private String description = "";

    /**
     * 商品コード.
     */
    private String code = "";

    /**
     * URL.
     */
    private String url = "";

    /**
     * 補足メモ.
     */
    private String note = "";

    /**
     * カテゴリー.
     */
    private String category = "";

    /**
     * 値段.
     */
    private int price;

    /**
     * 在庫数.
     */
    private int stock;

    /**
     * ランク.
     */
    private int rank;

    /**
     * 商品アイテム.
     */
    private List<ECProductItem> items;

    /**
     * @param in Parcel
     */
    public ECProduct(final Parcel in) {
        readFromParcel(in);
    }

    /**
     * コンストラクタ.
     */
    public ECProduct() {
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The write order is name, description, code, category, url and note, then the three ints,
        // then items. category comes before url here, unlike the field declarations, and
        // readFromParcel follows this order.
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(code);
        dest.writeString(category);
        dest.writeString(url);
        dest.writeString(note);
        // price, stock and rank are all ints. Swapping two of these lines on one side only would
        // not fail; it would silently exchange the values.
        dest.writeInt(price);
        dest.writeInt(stock);
        dest.writeInt(rank);
        // writeList writes each ECProductItem with its type tag, which is read back by readList in
        // readFromParcel.
        dest.writeList(items);
    }

    private void readFromParcel(final Parcel in) {
        name = in.readString();
        description = in.readString();
        code = in.readString();
        category = in.readString();
        url = in.readString();
        note = in.readString();
        price = in.readInt();
        stock = in.readInt();
        rank = in.readInt();
        // A new list must exist because readList fills the list it is given. After unparcelling,
        // items is therefore never null.
        items = new ArrayList<ECProductItem>();
        in.readList(items, this.getClass().getClassLoader());
    }

    public static final Parcelable.Creator<ECProduct> CREATOR =
        new Parcelable.Creator<ECProduct>() {
        @Override
        public ECProduct createFromParcel(final Parcel in) {
            return new ECProduct(in);
        }
        @Override
        public ECProduct[] newArray(final int size) {
            return new ECProduct[size];
        }
    };

    /**
     * カテゴリーを取得します.
     *
     * @return カテゴリー
     */
    public String getCategory() {
        return category;
    }

    /**
     * カテゴリーを設定します.
     *
     * @param category カテゴリー
     */
    public void setCategory(final String category) {
        this.category = category;
    }

    /**
     * 商品のアイテムを取得します。
     *
     * @return 商品アイテム
     */
    public List<ECProductItem> getItems() {
        // The empty list is stored in the field, so items a caller adds through the result are
        // kept and later written to the parcel.
        if (items == null) {
            items = new ArrayList<ECProductItem>();
        }
        return items;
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
     * 商品コードを取得します。
     *
     * @return 商品コード
     */
    public String getCode() {
        return code;
    }

    /**
     * 値段を設定します。
     *
     * @param price 値段
     */
    public void setPrice(final String price) {
        // Integer.parseInt turns "1200" into 1200. It throws NumberFormatException for null, empty
        // or non-numeric text such as "1,000", and for values outside the int range such as
        // "3000000000".
        this.price = Integer.parseInt(price);
    }

    /**
     * 値段を取得します。
     *
     * @return 値段
     */
    public int getPrice() {
        return price;
    }

    /**
     * 在庫数を設定します。
     *
     * @param stock 在庫数
     */
    public void setStock(final String stock) {
        // This parses the stock text the same way as setPrice, and throws on the same kinds of
        // input.
        this.stock = Integer.parseInt(stock);
    }

    /**
     * 在庫数を取得します。
     *
     * @return 在庫数
     */
    public int getStock() {
        return stock;
    }

    /**
     * ランクを設定します。
     *
     * @param rank ランク
     */
    public void setRank(final String rank) {
        // This parses the rank text the same way as setPrice, so "1" stores the int 1.
        this.rank = Integer.parseInt(rank);
    }

    /**
     * ランクを取得します。
     *
     * @return ランク
     */
    public int getRank() {
        return rank;
    }

    /**
     * 商品説明を設定します。
     *
     * @param description 商品説明
     */
    public void setDescription(final String description) {
        this.description = description;
    }

    /**
     * 商品説明を取得します。
     *
     * @return 商品説明
     */
    public String getDescription() {
        return description;
    }

    /**
     * 商品ネームを設定します。
     *
     * @param name 商品ネーム
     */
    public void setName(final String name) {
        this.name = name;
    }

    /**
     * 補足メモを取得します。
     *
     * @return 補足メモ
     */
    public String getNote() {
        return note;
    }

    /**
     * URLを設定します。
     *
     * @param url URL
     */
    public void setUrl(final String url) {
        this.url = url;
    }

    /**
     * 商品名を取得します。
     *
     * @return 商品名
     */
    public String getName() {
        return name;
    }

    /**
     * URLを取得します。
     *
     * @return URL
     */
    public String getUrl() {
        return url;
    }

    // 検索結果の呼び名（ProductSearchFragment の解析結果）: 同じフィールドを指す別名

    /** 検索キーワード（code）. */
    public void setQuery(final String query) {
        // The query is stored in code, so getCode and getQuery return the same value.
        setCode(query);
    }

    public String getQuery() {
        return getCode();
    }

    /** 一覧のタイトル（name）. */
    public void setTitle(final String title) {
        // The list title is stored in name, replacing any product name.
        setName(title);
    }

    /** 検索の種類 SearchSort.SortKey の名前（description）. */
    public void setSortKey(final String sortKey) {
        // The sort key's name is stored as plain text in description.
        setDescription(sortKey);
    }

    /** ストアカテゴリーのページキー（category）. */
    public void setPageKey(final String pageKey) {
        setCategory(pageKey);
    }

    /** 在庫・送料・セール・価格の絞り込み条件（url）. */
    public void setSoldoutParam(final String soldoutParam) {
        // The filter text is stored in url, and getSearchOptions reads it back from there.
        setUrl(soldoutParam);
    }

    public String getSearchOptions() {
        return getUrl();
    }

    /** 先頭の位置（rank）. */
    public void setFirstResultPosition(final String position) {
        // The text is parsed into rank. For example, "21" gives rank 21, and text that is not a
        // number throws.
        setRank(position);
    }

    /** 全件数（price）. */
    public void setTotalResultsAvailable(final String total) {
        // The total is parsed into price. For example, "250" gives price 250, which getResultCount
        // then returns.
        setPrice(total);
    }

    /** この結果の件数（stock）. */
    public void setTotalResultsReturned(final String returned) {
        // The returned count is parsed into stock. For example, "20" gives stock 20.
        setStock(returned);
    }

    public int getResultCount() {
        // This returns price, which holds the total available count from setTotalResultsAvailable.
        // It does not return the returned count, which is held in stock.
        return getPrice();
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
