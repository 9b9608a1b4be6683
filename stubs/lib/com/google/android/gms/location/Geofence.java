// Stand-in for Play services' com.google.android.gms.location.Geofence: a circular region, kept and
// watched by LocationServices.GeofencingApi.
package com.google.android.gms.location;

public interface Geofence {
    int GEOFENCE_TRANSITION_ENTER = 1;
    long NEVER_EXPIRE = -1L;

    String getRequestId();

    class Builder {
        private final StoredGeofence fence = new StoredGeofence();

        public Builder setRequestId(String requestId) {
            fence.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            fence.latitude = latitude;
            fence.longitude = longitude;
            fence.radius = radius;
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            fence.duration = durationMillis;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            fence.transitionTypes = transitionTypes;
            return this;
        }

        /**
         * Unlike Play services, which throws when id, region, expiry or transitions are unset,
         * this build checks nothing.
         */
        public Geofence build() {
            return fence;
        }
    }
}
