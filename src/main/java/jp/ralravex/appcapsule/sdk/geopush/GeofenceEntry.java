/*
 * Holds one geo-push area's values and turns them into a Play services Geofence through
 * Geofence.Builder. All fields are final and set once in the constructor, so one entry always
 * builds the same geofence. toGeofence can be called any number of times and returns a new object
 * each time.
 */
package jp.ralravex.appcapsule.sdk.geopush;

import com.google.android.gms.location.Geofence;

/**
 * One geo-push area as a geofence request (GeofenceActivity.addGeofences).
 */
public class GeofenceEntry {
    /**
     * Used as the request ID, which identifies the geofence when it triggers.
     */
    private final String id;
    private final double latitude;
    private final double longitude;
    /**
     * Radius in metres, as setCircularRegion expects.
     */
    private final float radius;
    /** Remaining time in ms; 0 when the item has no expire date. */
    private final long expirationDuration;
    /**
     * A bit mask of Geofence transition constants, passed straight to setTransitionTypes.
     */
    private final int transitionType;

    public GeofenceEntry(String id, double latitude, double longitude, float radius,
                         long expirationDuration, int transitionType) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.expirationDuration = expirationDuration;
        this.transitionType = transitionType;
    }

    /**
     * A zero duration maps to Geofence.NEVER_EXPIRE, so an area with no expire date stays
     * registered. Any other value, for example 3600000, expires after that many milliseconds.
     */
    public Geofence toGeofence() {
        return new Geofence.Builder()
                .setRequestId(id)
                .setTransitionTypes(transitionType)
                .setCircularRegion(latitude, longitude, radius)
                .setExpirationDuration(expirationDuration == 0 ? Geofence.NEVER_EXPIRE : expirationDuration)
                .build();
    }
}
