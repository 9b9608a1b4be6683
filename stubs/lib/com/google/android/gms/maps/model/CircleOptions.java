// Stand-in for Play services' com.google.android.gms.maps.model.CircleOptions.
package com.google.android.gms.maps.model;

public class CircleOptions {
    LatLng center;
    double radius;
    /**
     * Starts at 0 in this stub, while Play services' CircleOptions starts with a 10-pixel stroke.
     */
    float strokeWidth;
    /**
     * Starts at 0, which is transparent, in this stub, while Play services starts with opaque
     * black.
     */
    int strokeColor;
    int fillColor;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        strokeWidth = width;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public CircleOptions fillColor(int color) {
        fillColor = color;
        return this;
    }
}
