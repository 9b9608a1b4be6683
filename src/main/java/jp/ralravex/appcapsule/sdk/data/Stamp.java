package jp.ralravex.appcapsule.sdk.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * スタンプカード
 */
public class Stamp implements Parcelable {

    /** ステータスコード (status_code) */
    private String id = "";

    /** メッセージ (message) */
    private String title = "";

    /** 保有スタンプ数 (hold_stamp) */
    private String code = "";

    /** 保有チケット数 (hold_ticket) */
    private String category = "";

    /** PINコード使用 ("1", use_pincode) */
    private String brand = "";

    /** スタンプ画像URL (icon_image) */
    private String size = "";

    /** カード画像URL (card_image) */
    private String color = "";

    /** スタンプ有効期限 (stamp_expire_date) */
    private String weight = "";

    /** 注意事項 (attention) */
    private String price = "";

    /** ゴールのスタンプ数 (goal_stamp) */
    private int quantity;

    /** チケット有効期限 (ticket_expire_date) */
    private String status = "";

    /** チケット期限切れ (is_ticket_expire) */
    private boolean inStock;

    /** スタンプ期限切れ (is_stamp_expire) */
    private boolean onSale;

    /** 特典 (benefit_id, benefit_name, use_ticket, image) */
    private List<Bundle> images;

    /** スタンプの種類 (type_code, gain_stamp, auth_type, type_title) */
    private List<Bundle> variants;

    public Stamp() {
    }

    protected Stamp(final Parcel in) {
        id = in.readString();
        title = in.readString();
        code = in.readString();
        category = in.readString();
        brand = in.readString();
        size = in.readString();
        color = in.readString();
        weight = in.readString();
        price = in.readString();
        quantity = in.readInt();
        status = in.readString();
        inStock = in.readInt() == 1;
        onSale = in.readInt() == 1;
        images = new ArrayList<Bundle>();
        in.readList(images, getClass().getClassLoader());
        variants = new ArrayList<Bundle>();
        in.readList(variants, getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(code);
        dest.writeString(category);
        dest.writeString(brand);
        dest.writeString(size);
        dest.writeString(color);
        dest.writeString(weight);
        dest.writeString(price);
        dest.writeInt(quantity);
        dest.writeString(status);
        dest.writeInt(inStock ? 1 : 0);
        dest.writeInt(onSale ? 1 : 0);
        dest.writeList(images);
        dest.writeList(variants);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Stamp> CREATOR = new Parcelable.Creator<Stamp>() {
        @Override
        public Stamp createFromParcel(final Parcel in) {
            return new Stamp(in);
        }
        @Override
        public Stamp[] newArray(final int size) {
            return new Stamp[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public String getCode() {
        return code;
    }

    public void setCode(final String code) {
        this.code = code;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(final String category) {
        this.category = category;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(final String brand) {
        this.brand = brand;
    }

    public String getSize() {
        return size;
    }

    public void setSize(final String size) {
        this.size = size;
    }

    public String getColor() {
        return color;
    }

    public void setColor(final String color) {
        this.color = color;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(final String weight) {
        this.weight = weight;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(final String price) {
        this.price = price;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(final String quantity) {
        this.quantity = quantity.equals("") ? 0 : Integer.parseInt(quantity);
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(final String status) {
        this.status = status;
    }

    public Boolean getInStock() {
        return inStock;
    }

    public void setInStock(final String inStock) {
        this.inStock = "1".equals(inStock);
    }

    public Boolean getOnSale() {
        return onSale;
    }

    public void setOnSale(final String onSale) {
        this.onSale = "1".equals(onSale);
    }

    public List<Bundle> getImages() {
        return images;
    }

    public void setImages(final List<Bundle> images) {
        this.images = images;
    }

    public List<Bundle> getVariants() {
        return variants;
    }

    public void setVariants(final List<Bundle> variants) {
        this.variants = variants;
    }
}
