package com.google.android.gms.maps;

/**
 * Stand-in for the Google Maps SDK's map UI settings: keeps the switches the app sets.
 */
public final class UiSettings {
    private boolean zoomControlsEnabled, myLocationButtonEnabled;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
