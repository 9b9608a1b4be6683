/*
 * Carries a stamp-card response: counts and flags as strings, image URLs, expiry dates, notes, the
 * goal count, two expiry switches, and lists of benefit and stamp-type Bundles. Three setters
 * convert server strings on the way in: setGoalStamp parses an int, and the two expiry setters
 * turn "1" into true. Those three fields therefore hold typed values, while the rest stay text.
 * writeToParcel and the Parcel constructor handle fifteen values in the same fixed order, with the
 * int and the two booleans written as ints and both lists last.
 */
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
    private String statusCode = "";

    /** メッセージ (message) */
    private String message = "";

    /** 保有スタンプ数 (hold_stamp) */
    private String holdStamp = "";

    /** 保有チケット数 (hold_ticket) */
    private String holdTicket = "";

    /** PINコード使用 ("1", use_pincode) */
    private String usePincode = "";

    /** スタンプ画像URL (icon_image) */
    private String iconImage = "";

    /** カード画像URL (card_image) */
    private String cardImage = "";

    /** スタンプ有効期限 (stamp_expire_date) */
    private String stampExpireDate = "";

    /** 注意事項 (attention) */
    private String attention = "";

    /** ゴールのスタンプ数 (goal_stamp) */
    private int goalStamp;

    /** チケット有効期限 (ticket_expire_date) */
    private String ticketExpireDate = "";

    /** チケット期限切れ (is_ticket_expire) */
    private boolean ticketExpired;

    /** スタンプ期限切れ (is_stamp_expire) */
    private boolean stampExpired;

    /** 特典 (benefit_id, benefit_name, use_ticket, image) */
    private List<Bundle> benefits;

    /** スタンプの種類 (type_code, gain_stamp, auth_type, type_title) */
    private List<Bundle> stampTypes;

    public Stamp() {
    }

    /**
     * goalStamp sits between attention and ticketExpireDate as an int, and the two flags follow as
     * ints compared with 1. Each list is created fresh and filled in place, so neither is null
     * after unparcelling. Every read must keep the position of its write.
     */
    protected Stamp(final Parcel in) {
        statusCode = in.readString();
        message = in.readString();
        holdStamp = in.readString();
        holdTicket = in.readString();
        usePincode = in.readString();
        iconImage = in.readString();
        cardImage = in.readString();
        stampExpireDate = in.readString();
        attention = in.readString();
        goalStamp = in.readInt();
        ticketExpireDate = in.readString();
        ticketExpired = in.readInt() == 1;
        stampExpired = in.readInt() == 1;
        benefits = new ArrayList<Bundle>();
        in.readList(benefits, getClass().getClassLoader());
        stampTypes = new ArrayList<Bundle>();
        in.readList(stampTypes, getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(statusCode);
        dest.writeString(message);
        dest.writeString(holdStamp);
        dest.writeString(holdTicket);
        dest.writeString(usePincode);
        dest.writeString(iconImage);
        dest.writeString(cardImage);
        dest.writeString(stampExpireDate);
        dest.writeString(attention);
        // goalStamp goes out as a plain int, so it round-trips without the string parsing done in
        // setGoalStamp.
        dest.writeInt(goalStamp);
        dest.writeString(ticketExpireDate);
        // The booleans go out as 1 or 0, so the reader's "== 1" check restores them exactly.
        dest.writeInt(ticketExpired ? 1 : 0);
        dest.writeInt(stampExpired ? 1 : 0);
        // benefits is written before stampTypes, and the constructor reads them in that same
        // order.
        dest.writeList(benefits);
        dest.writeList(stampTypes);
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

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(final String statusCode) {
        this.statusCode = statusCode;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    /**
     * Hold counts stay strings as received, unlike goalStamp, which getGoalStamp returns as an
     * int.
     */
    public String getHoldStamp() {
        return holdStamp;
    }

    public void setHoldStamp(final String holdStamp) {
        this.holdStamp = holdStamp;
    }

    public String getHoldTicket() {
        return holdTicket;
    }

    public void setHoldTicket(final String holdTicket) {
        this.holdTicket = holdTicket;
    }

    public String getUsePincode() {
        return usePincode;
    }

    public void setUsePincode(final String usePincode) {
        this.usePincode = usePincode;
    }

    public String getIconImage() {
        return iconImage;
    }

    public void setIconImage(final String iconImage) {
        this.iconImage = iconImage;
    }

    public String getCardImage() {
        return cardImage;
    }

    public void setCardImage(final String cardImage) {
        this.cardImage = cardImage;
    }

    public String getStampExpireDate() {
        return stampExpireDate;
    }

    public void setStampExpireDate(final String stampExpireDate) {
        this.stampExpireDate = stampExpireDate;
    }

    public String getAttention() {
        return attention;
    }

    public void setAttention(final String attention) {
        this.attention = attention;
    }

    /**
     * Returns the parsed value, which is 0 for a new card or when an empty string was set.
     */
    public int getGoalStamp() {
        return goalStamp;
    }

    /**
     * An empty string gives 0; otherwise Integer.parseInt decides. For example, "10" gives 10,
     * "abc" throws NumberFormatException, and null throws NullPointerException at the equals call.
     */
    public void setGoalStamp(final String goalStamp) {
        this.goalStamp = goalStamp.equals("") ? 0 : Integer.parseInt(goalStamp);
    }

    public String getTicketExpireDate() {
        return ticketExpireDate;
    }

    public void setTicketExpireDate(final String ticketExpireDate) {
        this.ticketExpireDate = ticketExpireDate;
    }

    /**
     * Boxes the primitive, so the result is never null and is false until set.
     */
    public Boolean getTicketExpired() {
        return ticketExpired;
    }

    /**
     * Only the exact string "1" yields true. "0", "true", "" and null all give false, because
     * "1".equals(null) is false.
     */
    public void setTicketExpired(final String ticketExpired) {
        this.ticketExpired = "1".equals(ticketExpired);
    }

    public Boolean getStampExpired() {
        return stampExpired;
    }

    /**
     * Follows the same rule as setTicketExpired: only "1" gives true.
     */
    public void setStampExpired(final String stampExpired) {
        this.stampExpired = "1".equals(stampExpired);
    }

    /**
     * Returns the stored list itself, so edits to it change this card.
     */
    public List<Bundle> getBenefits() {
        return benefits;
    }

    public void setBenefits(final List<Bundle> benefits) {
        this.benefits = benefits;
    }

    public List<Bundle> getStampTypes() {
        return stampTypes;
    }

    public void setStampTypes(final List<Bundle> stampTypes) {
        this.stampTypes = stampTypes;
    }
}
