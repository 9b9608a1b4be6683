package jp.ralravex.appcapsule.sdk.data;

/**
 * Plain holder, not Parcelable. Every field starts as an empty string, so getters return "" rather
 * than null unless a setter was given null. As the app's settings (CapsuleApplication.getPushSettings)
 * its fields are read under their settings names: title is the app id, subtitle the app name,
 * linkUrl / text the NCMB application / client keys, imageUrl the sender id, code the map key and
 * note the store id.
 */
public class ContentInfo {
    private String code = "";
    private String title = "";
    private String subtitle = "";
    private String imageUrl = "";
    private String linkUrl = "";
    private String text = "";
    private String note = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getAppId() {
        return title;
    }

    public void setAppId(String appId) {
        this.title = appId;
    }

    public String getAppCode() {
        return title;
    }

    public String getAppKey() {
        return title;
    }

    public String getAppName() {
        return subtitle;
    }

    public String getNcmbApplicationKey() {
        return linkUrl;
    }

    public String getNcmbClientKey() {
        return text;
    }

    public String getSenderId() {
        return imageUrl;
    }

    public String getMapKey() {
        return code;
    }

    /** The Play-services key the location search uses ("" = no location search): the map key. */
    public String getLocationSetting() {
        return code;
    }

    public String getStoreId() {
        return note;
    }
}
