package com.google.android.libraries.places.api.net;

/**
 * Stand-in for the Google Places SDK client: the app only holds it.
 */
public class PlacesClient {
}
