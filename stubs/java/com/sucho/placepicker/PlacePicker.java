/*
 * Every builder setter except setLatLong ignores its argument and only returns the builder,
 * whereas the library applies these settings; build passes the two coordinates as extras, 0 for
 * any never set.
 */
package com.sucho.placepicker;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the com.sucho.placepicker library (it shows a Google map, which can't be had here).
 * The builder opens PlacePickerActivity at the given coordinates; the look settings are kept but
 * nothing draws a map.
 */
public class PlacePicker {
    public static final String ADDRESS_INTENT = "ADDRESS_INTENT";

    public static class IntentBuilder {
        private double latitude, longitude;

        public IntentBuilder setLatLong(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
            return this;
        }

        public IntentBuilder showLatLong(boolean show) {
            return this;
        }

        public IntentBuilder setMapZoom(float zoom) {
            return this;
        }

        public IntentBuilder setAddressRequired(boolean required) {
            return this;
        }

        public IntentBuilder hideMarkerShadow(boolean hide) {
            return this;
        }

        public IntentBuilder setMarkerDrawable(int drawable) {
            return this;
        }

        public IntentBuilder setMarkerImageImageColor(int color) {
            return this;
        }

        public IntentBuilder setFabColor(int color) {
            return this;
        }

        public IntentBuilder setPrimaryTextColor(int color) {
            return this;
        }

        public IntentBuilder setSecondaryTextColor(int color) {
            return this;
        }

        public IntentBuilder setMapType(MapType mapType) {
            return this;
        }

        public IntentBuilder onlyCoordinates(boolean only) {
            return this;
        }

        public Intent build(Activity activity) {
            return new Intent(activity, PlacePickerActivity.class)
                    .putExtra(PlacePickerActivity.LATITUDE, latitude)
                    .putExtra(PlacePickerActivity.LONGITUDE, longitude);
        }
    }
}
