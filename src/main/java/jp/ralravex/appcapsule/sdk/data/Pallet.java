/*
 * Holds the settings returned for a palette: status, message, client ID and secret, target shop
 * type, shop ID, color and group ID. Each value is a string that starts empty and is stored and
 * returned unchanged.
 */
package jp.ralravex.appcapsule.sdk.data;

/**
 * パレット
 */
public class Pallet {

    /** ステータスコード */
    private String status = "";

    /** メッセージ */
    private String message = "";

    /** クライアントID */
    private String clientId = "";

    /** クライアントシークレット */
    private String clientSecret = "";

    /** 対象 (shop_type) */
    private String shopType = "";

    /** 店舗ID */
    private String shopId = "";

    /** 色 */
    private String color = "";

    /** グループID */
    private String groupId = "";

    public void setStatus(final String status) {
        this.status = status;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(final String clientId) {
        this.clientId = clientId;
    }

    /**
     * Returned exactly as set; nothing here encodes or hides it.
     */
    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(final String clientSecret) {
        this.clientSecret = clientSecret;
    }

    /**
     * Returns shopType; the setter for the same field is setShopType, not setTargetType.
     */
    public String getTargetType() {
        return shopType;
    }

    public void setShopType(final String shopType) {
        this.shopType = shopType;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(final String shopId) {
        this.shopId = shopId;
    }

    /**
     * Color is text, stored as received and not parsed here.
     */
    public String getColor() {
        return color;
    }

    public void setColor(final String color) {
        this.color = color;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(final String groupId) {
        this.groupId = groupId;
    }
}
