/* Stand-in for Google Maps' Circle (Play services are not served): a circle kept and drawn by its map. */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
    private final List<Circle> owner;
    private final Runnable redraw;
    private final CircleOptions options;

    public Circle(CircleOptions options, List<Circle> owner, Runnable redraw) {
        this.options = options;
        this.owner = owner;
        this.redraw = redraw;
    }

    public LatLng getCenter() {
        return options.center;
    }

    public double getRadius() {
        return options.radius;
    }

    public int getStrokeColor() {
        return options.strokeColor;
    }

    public int getFillColor() {
        return options.fillColor;
    }

    public float getStrokeWidth() {
        return options.strokeWidth;
    }

    public boolean isClickable() {
        return options.clickable;
    }

    public boolean isVisible() {
        return options.visible;
    }

    public void remove() {
        owner.remove(this);
        redraw.run();
    }
}
