package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for the Google Maps SDK's Marker: a marker on the stand-in map, which remove() takes
 * off again.
 */
public final class Marker {
    private final List<Marker> map;
    private final String title, snippet;
    private LatLng position;
    private Object tag;
    private float rotation;

    /**
     * The options' icon is dropped.
     */
    public Marker(MarkerOptions options, List<Marker> map) {
        this.map = map;
        this.title = options.title;
        this.snippet = options.snippet;
        this.position = options.position;
    }

    public void remove() {
        map.remove(this);
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    /**
     * Ignores the anchor, which the SDK applies to the icon.
     */
    public void setAnchor(float u, float v) {
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public String getTitle() {
        return title;
    }
}
