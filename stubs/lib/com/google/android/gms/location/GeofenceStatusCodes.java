// Stand-in for Play services' com.google.android.gms.location.GeofenceStatusCodes (compile-time
// literals, as switch cases need).
package com.google.android.gms.location;

import com.google.android.gms.common.api.CommonStatusCodes;

public class GeofenceStatusCodes extends CommonStatusCodes {
    public static final int GEOFENCE_NOT_AVAILABLE = 1000;
    public static final int GEOFENCE_TOO_MANY_GEOFENCES = 1001;
    public static final int GEOFENCE_TOO_MANY_PENDING_INTENTS = 1002;
}
