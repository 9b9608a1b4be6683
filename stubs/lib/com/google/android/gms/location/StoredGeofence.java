// Part of the Play services location stand-in: a fence as Geofence.Builder makes it and
// LocationServices.GeofencingApi keeps it (no such class in the real library).
package com.google.android.gms.location;

import android.app.PendingIntent;

class StoredGeofence implements Geofence {
    String requestId;
    double latitude;
    double longitude;
    float radius;
    long duration;
    int transitionTypes;
    // set when added
    long expiresAt;
    PendingIntent intent;
    boolean inside;

    @Override
    public String getRequestId() {
        return requestId;
    }
}
