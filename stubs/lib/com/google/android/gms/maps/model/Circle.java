// Stand-in for Play services' com.google.android.gms.maps.model.Circle: a circle kept by the stand-in
// GoogleMap (not drawn) until removed.
package com.google.android.gms.maps.model;

import java.util.List;

public class Circle {
    private final CircleOptions options;
    private final List<Circle> owner;

    public Circle(CircleOptions options, List<Circle> owner) {
        this.options = options;
        this.owner = owner;
        owner.add(this);
    }

    public void remove() {
        owner.remove(this);
    }
}
