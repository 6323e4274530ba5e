package com.google.android.libraries.places.api.model;

/**
 * Stand-in for the Google Places SDK's Place: the app only names the type.
 */
public class Place {
}
