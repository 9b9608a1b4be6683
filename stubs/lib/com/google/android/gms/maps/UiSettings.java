// Stand-in for Play services' com.google.android.gms.maps.UiSettings: only the my-location button
// setting has an effect on the stand-in GoogleMap.
package com.google.android.gms.maps;

public class UiSettings {
    private final GoogleMap map;
    boolean myLocationButtonEnabled = true;

    UiSettings(GoogleMap map) {
        this.map = map;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
        map.updateMyLocationButton();
    }

    /** No zoom controls without a drawn map. */
    public void setZoomControlsEnabled(boolean enabled) {
    }

    /** No compass without a drawn map. */
    public void setCompassEnabled(boolean enabled) {
    }
}
