// Stand-in for Play services' com.google.android.gms.location.LocationSettingsRequest: the location
// requests whose settings are checked.
package com.google.android.gms.location;

public class LocationSettingsRequest {
    public static class Builder {
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
