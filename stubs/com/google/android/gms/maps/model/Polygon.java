/* Stand-in for Google Maps' Polygon (Play services are not served): a polygon kept and drawn by its map. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final List<Polygon> owner;
    private final Runnable redraw;
    private final PolygonOptions options;
    private Object tag;

    public Polygon(PolygonOptions options, List<Polygon> owner, Runnable redraw) {
        this.options = options;
        this.owner = owner;
        this.redraw = redraw;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(options.points);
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

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void remove() {
        owner.remove(this);
        redraw.run();
    }
}
