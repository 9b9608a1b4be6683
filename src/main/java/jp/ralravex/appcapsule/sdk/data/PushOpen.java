/*
 * Holds where a push notification leads once opened: result, message, page title, landing type,
 * and the page, area, category, shop and item IDs. Each value is a string that starts empty, so
 * callers pick the target by comparing text.
 */
package jp.ralravex.appcapsule.sdk.data;

/**
 * プッシュ開封の遷移先
 */
public class PushOpen {

    /** 結果 */
    private String result = "";

    /** メッセージ */
    private String message = "";

    /** ページタイトル (navi_title) */
    private String naviTitle = "";

    /** 遷移区分 */
    private String landingType = "";

    /** ページID */
    private String pageId = "";

    /** エリアID */
    private String areaId = "";

    /** カテゴリID */
    private String categoryId = "";

    /** 店舗ID */
    private String shopId = "";

    /** アイテムID */
    private String itemId = "";

    public String getResult() {
        return result;
    }

    public void setResult(final String result) {
        this.result = result;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    /**
     * Returns naviTitle; setPageTitle writes the same field.
     */
    public String getPageTitle() {
        return naviTitle;
    }

    public void setPageTitle(final String naviTitle) {
        this.naviTitle = naviTitle;
    }

    /**
     * Returned as stored; callers decide from this text which of the ID fields apply.
     */
    public String getLandingType() {
        return landingType;
    }

    public void setLandingType(final String landingType) {
        this.landingType = landingType;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(final String pageId) {
        this.pageId = pageId;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(final String areaId) {
        this.areaId = areaId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(final String categoryId) {
        this.categoryId = categoryId;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(final String shopId) {
        this.shopId = shopId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(final String itemId) {
        this.itemId = itemId;
    }
}
