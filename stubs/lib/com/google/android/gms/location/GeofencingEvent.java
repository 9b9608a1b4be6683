// Stand-in for Play services' com.google.android.gms.location.GeofencingEvent: reads back the extras
// LocationServices.GeofencingApi puts on a fence's PendingIntent when the device enters it.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {
    static final String EXTRA_TRANSITION = "com.google.android.gms.location.stand-in.transition";
    static final String EXTRA_REQUEST_IDS = "com.google.android.gms.location.stand-in.request_ids";
    static final String EXTRA_ERROR = "com.google.android.gms.location.stand-in.error";

    private final Intent intent;

    private GeofencingEvent(Intent intent) {
        this.intent = intent;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        return new GeofencingEvent(intent);
    }

    public boolean hasError() {
        return getErrorCode() != -1;
    }

    public int getErrorCode() {
        return intent.getIntExtra(EXTRA_ERROR, -1);
    }

    public int getGeofenceTransition() {
        return intent.getIntExtra(EXTRA_TRANSITION, -1);
    }

    /**
     * Gives an empty list when the intent has no ids, where Play services gives null; each fence
     * carries only its request id.
     */
    public List<Geofence> getTriggeringGeofences() {
        final List<Geofence> list = new ArrayList<Geofence>();
        final String[] ids = intent.getStringArrayExtra(EXTRA_REQUEST_IDS);
        for (int i = 0; ids != null && i < ids.length; i++) {
            list.add(new Geofence.Builder().setRequestId(ids[i]).build());
        }
        return list;
    }
}
