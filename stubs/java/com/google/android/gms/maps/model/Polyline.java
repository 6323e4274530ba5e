package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for the Google Maps SDK's Polyline: a line on the stand-in map, which remove() takes
 * off again.
 */
public final class Polyline {
    private final List<Polyline> map;
    private int color;

    public Polyline(PolylineOptions options, List<Polyline> map) {
        this.map = map;
    }

    public void remove() {
        map.remove(this);
    }

    public void setColor(int color) {
        this.color = color;
    }
}
