package jp.ralravex.appcapsule.sdk.data;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * ポイントカード詳細
 */
public class PointCardDetail {

    /** タイトル (title) */
    private String name = "";

    /** 説明 (description) */
    private String number = "";

    /** バーコード使用 ("1", is_use_barcode) */
    private String issuer = "";

    /** 画像URL (img) */
    private String expiry = "";

    /** PIN入力 ("1", is_pin) */
    private String balance = "";

    /** バーコード形式 (barcode_type) */
    private String status = "";

    /** バーコード値 (barcode_value) */
    private String note = "";

    /** 項目 (name, value) */
    private ArrayList<Bundle> history;

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(final String number) {
        this.number = number;
    }

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(final String issuer) {
        this.issuer = issuer;
    }

    public String getExpiry() {
        return expiry;
    }

    public void setExpiry(final String expiry) {
        this.expiry = expiry;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(final String balance) {
        this.balance = balance;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(final String status) {
        this.status = status;
    }

    public String getNote() {
        return note;
    }

    public void setNote(final String note) {
        this.note = note;
    }

    public ArrayList<Bundle> getHistory() {
        return history;
    }

    public void setHistory(final ArrayList<Bundle> history) {
        this.history = history;
    }
}
