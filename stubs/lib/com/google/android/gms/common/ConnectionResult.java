// Stand-in for Play services' com.google.android.gms.common.ConnectionResult (Play services is a host
// program these machines lack): the outcome of connecting to it.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
