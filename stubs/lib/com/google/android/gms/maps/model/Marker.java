// Stand-in for Play services' com.google.android.gms.maps.model.Marker: a marker kept by the stand-in
// GoogleMap, shown there as a row with its title.
package com.google.android.gms.maps.model;

public class Marker {
    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public String getTitle() {
        return options.title;
    }
}
