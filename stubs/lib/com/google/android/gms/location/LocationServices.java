// Stand-in for Play services' com.google.android.gms.location.LocationServices and its three APIs,
// handing on to android.location.LocationManager:
// - FusedLocationApi: last known location and updates from the enabled providers;
// - SettingsApi: SUCCESS while GPS or network location is on, else RESOLUTION_REQUIRED;
// - GeofencingApi: keeps the fences and their PendingIntent while it watches every provider; when
//   a location falls inside a fence it was outside of (at first: not inside), that fence's
//   PendingIntent is sent with the extras GeofencingEvent.fromIntent reads (transition ENTER).
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every API here works on the Context of the client passed in, connected or not, whereas Play
 * services throws IllegalStateException for a client not yet connected.
 */
public class LocationServices {
    public static final Api API = new Api();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
    public static final SettingsApi SettingsApi = new SettingsApi();
    public static final GeofencingApi GeofencingApi = new GeofencingApi();

    static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Gives the newest fix by time among enabled providers' last known locations, not a fused
     * estimate, or null when none has one.
     */
    static Location lastLocation(LocationManager lm) {
        Location newest = null;
        for (String provider : lm.getProviders(true)) {
            final Location l = lm.getLastKnownLocation(provider);
            if (l != null && (newest == null || l.getTime() > newest.getTime())) {
                newest = l;
            }
        }
        return newest;
    }

    public static class FusedLocationProviderApi {
        private final Map<LocationListener, android.location.LocationListener> bridges =
                new HashMap<LocationListener, android.location.LocationListener>();

        public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
            removeLocationUpdates(client, listener);
            final android.location.LocationListener bridge = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }
            };
            bridges.put(listener, bridge);
            final LocationManager lm = manager(client);
            for (String provider : lm.getProviders(true)) {
                if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    // The request's priority and fastest interval play no part: each enabled
                    // provider but passive is asked at the interval, with no minimum distance.
                    lm.requestLocationUpdates(provider, request.getInterval(), 0f, bridge, Looper.getMainLooper());
                }
            }
        }

        public Location getLastLocation(GoogleApiClient client) {
            return lastLocation(manager(client));
        }

        public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            final android.location.LocationListener bridge = bridges.remove(listener);
            if (bridge != null) {
                manager(client).removeUpdates(bridge);
            }
        }
    }

    public static class SettingsApi {
        public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
            final LocationManager lm = manager(client);
            final boolean on = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            return new PendingResult<LocationSettingsResult>(new LocationSettingsResult(
                    new Status(on ? CommonStatusCodes.SUCCESS : CommonStatusCodes.RESOLUTION_REQUIRED)));
        }
    }

    public static class GeofencingApi implements android.location.LocationListener {
        private final Map<String, StoredGeofence> fences = new LinkedHashMap<String, StoredGeofence>();
        private Context context;
        private LocationManager watched;

        public synchronized PendingResult<Status> addGeofences(GoogleApiClient client, List<Geofence> geofences, PendingIntent intent) {
            context = client.getContext();
            final long now = SystemClock.elapsedRealtime();
            for (Geofence g : geofences) {
                final StoredGeofence f = (StoredGeofence) g;
                f.intent = intent;
                f.inside = false;
                f.expiresAt = f.duration < 0 ? Long.MAX_VALUE : now + f.duration;
                fences.put(f.requestId, f);
            }
            if (watched == null) {
                watched = manager(client);
                for (String provider : watched.getAllProviders()) {
                    watched.requestLocationUpdates(provider, 0L, 0f, this, Looper.getMainLooper());
                }
            }
            final Location last = lastLocation(watched);
            if (last != null) {
                onLocationChanged(last);
            }
            return new PendingResult<Status>(new Status(CommonStatusCodes.SUCCESS));
        }

        public synchronized PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> requestIds) {
            for (String id : requestIds) {
                fences.remove(id);
            }
            if (fences.isEmpty() && watched != null) {
                watched.removeUpdates(this);
                watched = null;
            }
            return new PendingResult<Status>(new Status(CommonStatusCodes.SUCCESS));
        }

        @Override
        public synchronized void onLocationChanged(Location location) {
            final long now = SystemClock.elapsedRealtime();
            for (Iterator<StoredGeofence> it = fences.values().iterator(); it.hasNext(); ) {
                final StoredGeofence f = it.next();
                // Expiry is only checked when a location arrives, so an unset duration of 0 drops
                // the fence at the next fix.
                if (now >= f.expiresAt) {
                    it.remove();
                    continue;
                }
                final float[] distance = new float[1];
                Location.distanceBetween(location.getLatitude(), location.getLongitude(), f.latitude, f.longitude, distance);
                final boolean in = distance[0] <= f.radius;
                // Only ENTER is sent; exit and dwell, which Play services also reports, never fire
                // here.
                if (in && !f.inside && (f.transitionTypes & Geofence.GEOFENCE_TRANSITION_ENTER) != 0) {
                    try {
                        f.intent.send(context, 0, new Intent()
                                .putExtra(GeofencingEvent.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_ENTER)
                                .putExtra(GeofencingEvent.EXTRA_REQUEST_IDS, new String[]{f.requestId}));
                    } catch (PendingIntent.CanceledException e) {
                        it.remove();
                        continue;
                    }
                }
                f.inside = in;
            }
        }
    }
}
