/*
 * Holds the result of a device-change request: status, message, the change code and password, and
 * the acid and registration count after migration. Each value is a string that starts empty and is
 * stored and returned unchanged.
 */
package jp.ralravex.appcapsule.sdk.data;

/**
 * 機種変更
 */
public class DeviceChange {

    /** ステータスコード */
    private String statusCode = "";

    /** メッセージ */
    private String message = "";

    /** 移行後のacid */
    private String acid = "";

    /** 移行後の登録回数 */
    private String registeredCount = "";

    /** 機種変更パスワード */
    private String changePass = "";

    /** 機種変更コード */
    private String changeCode = "";

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(final String statusCode) {
        this.statusCode = statusCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    public String getAcid() {
        return acid;
    }

    public void setAcid(final String acid) {
        this.acid = acid;
    }

    /**
     * Kept as text; a caller needing a number must parse it and handle the empty default.
     */
    public String getRegisteredCount() {
        return registeredCount;
    }

    public void setRegisteredCount(final String registeredCount) {
        this.registeredCount = registeredCount;
    }

    public String getChangePass() {
        return changePass;
    }

    public void setChangePass(final String changePass) {
        this.changePass = changePass;
    }

    public String getChangeCode() {
        return changeCode;
    }

    public void setChangeCode(final String changeCode) {
        this.changeCode = changeCode;
    }
}
