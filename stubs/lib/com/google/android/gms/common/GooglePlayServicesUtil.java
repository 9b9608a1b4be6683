// Stand-in for Play services' com.google.android.gms.common.GooglePlayServicesUtil: the stand-in
// Play services (these gms stand-ins) is always present, so it is always available.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** Only SUCCESS is ever reported, so no error needs the user's action. */
    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }
}
