/*
 * Turns a geofencing status code into a localized message from the app's string resources. Three
 * Play services geofence codes each get their own string, and every other code falls back to a
 * generic unknown-error string. The Context is used only to reach its Resources.
 */
package jp.ralravex.appcapsule.sdk.geopush;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.location.GeofenceStatusCodes;

import jp.ralravex.appcapsule.sdk.AppResources;

public class GeofenceErrors
{
    public static String getErrorMessage(Context context, int errorCode) {
        Resources mResources= context.getResources();
        switch (errorCode) {
            case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE /*1000*/:
                return mResources.getString(AppResources.StringRes.geofence_not_available);
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES /*1001*/:
                return mResources.getString(AppResources.StringRes.geofence_too_many_geofences);
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS /*1002*/:
                return mResources.getString(AppResources.StringRes.geofence_too_many_pending_intents);
            // Any code other than the three above ends here, so an unlisted code still yields a
            // readable message.
            default:
                return mResources.getString(AppResources.StringRes.unknown_geofence_error);
        }
    }
}
