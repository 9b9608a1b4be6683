package jp.ralravex.appcapsule.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 店舗一覧
 */
public class ShopList implements Parcelable {

    /** ステータス (status) */
    private String id = "";

    /** メッセージ (message) */
    private String name = "";

    /** お気に入りラベル表示 (is_show_favorite) */
    private boolean open;

    /** クーポンラベル表示 (is_show_coupon) */
    private boolean reservable;

    /** 検索半径 (radius, m) */
    private String hours = "";

    /** クーポンラベル (coupon_label) */
    private String phone = "";

    /** お気に入りラベル (favorite_label) */
    private String address = "";

    /** 店舗 */
    private List<ShopListItem> shops;

    public ShopList() {
    }

    protected ShopList(final Parcel in) {
        id = in.readString();
        name = in.readString();
        open = in.readInt() == 1;
        reservable = in.readInt() == 1;
        hours = in.readString();
        phone = in.readString();
        address = in.readString();
        shops = new ArrayList<ShopListItem>();
        in.readList(shops, getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeInt(open ? 1 : 0);
        dest.writeInt(reservable ? 1 : 0);
        dest.writeString(hours);
        dest.writeString(phone);
        dest.writeString(address);
        dest.writeList(shops);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ShopList> CREATOR = new Parcelable.Creator<ShopList>() {
        @Override
        public ShopList createFromParcel(final Parcel in) {
            return new ShopList(in);
        }
        @Override
        public ShopList[] newArray(final int size) {
            return new ShopList[size];
        }
    };

    public void setId(final String id) {
        this.id = id;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public Boolean getOpen() {
        return open;
    }

    public void setOpen(final boolean open) {
        this.open = open;
    }

    public Boolean getReservable() {
        return reservable;
    }

    public void setReservable(final boolean reservable) {
        this.reservable = reservable;
    }

    public String getHours() {
        return hours;
    }

    public void setHours(final String hours) {
        this.hours = hours;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(final String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(final String address) {
        this.address = address;
    }

    public List<ShopListItem> getShops() {
        return shops;
    }

    public List<ShopListItem> getItems() {
        return shops;
    }

    public void setShops(final List<ShopListItem> shops) {
        this.shops = shops;
    }
}
