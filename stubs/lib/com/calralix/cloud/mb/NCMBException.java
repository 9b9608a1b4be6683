// Stand-in for the NCMB SDK's com.calralix.cloud.mb.NCMBException: a checked exception with the
// backend's error code, or wrapping the cause of a failed request.
package com.calralix.cloud.mb;

public class NCMBException extends Exception {
    private final String code;

    public NCMBException(Exception cause) {
        super(cause);
        code = null;
    }

    public NCMBException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
