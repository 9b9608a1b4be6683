/*
 * Holds one point card's details: title, description, image, barcode settings and a list of name
 * and value items. Flags such as isUseBarcode and isPin are strings, "1" per the field comments,
 * that callers compare as text. userInfo is null until set, while the string fields start empty.
 */
package jp.ralravex.appcapsule.sdk.data;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * ポイントカード詳細
 */
public class PointCardDetail {

    /** タイトル (title) */
    private String title = "";

    /** 説明 (description) */
    private String description = "";

    /** バーコード使用 ("1", is_use_barcode) */
    private String isUseBarcode = "";

    /** 画像URL (img) */
    private String imageUrl = "";

    /** PIN入力 ("1", is_pin) */
    private String isPin = "";

    /** バーコード形式 (barcode_type) */
    private String barcodeType = "";

    /** バーコード値 (barcode_value) */
    private String barcodeValue = "";

    /** 項目 (name, value) */
    private ArrayList<Bundle> userInfo;

    public String getTitle() {
        return title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    /**
     * Returns the flag text unchanged; "1" per the field comment means a barcode is used.
     */
    public String getIsUseBarcode() {
        return isUseBarcode;
    }

    public void setIsUseBarcode(final String isUseBarcode) {
        this.isUseBarcode = isUseBarcode;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(final String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getIsPin() {
        return isPin;
    }

    public void setIsPin(final String isPin) {
        this.isPin = isPin;
    }

    /**
     * Barcode type and value are stored as text and never checked against each other here.
     */
    public String getBarcodeType() {
        return barcodeType;
    }

    public void setBarcodeType(final String barcodeType) {
        this.barcodeType = barcodeType;
    }

    public String getBarcodeValue() {
        return barcodeValue;
    }

    public void setBarcodeValue(final String barcodeValue) {
        this.barcodeValue = barcodeValue;
    }

    /**
     * Returns the stored list itself, or null if never set; each Bundle carries name and value per
     * the field comment.
     */
    public ArrayList<Bundle> getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(final ArrayList<Bundle> userInfo) {
        this.userInfo = userInfo;
    }
}
