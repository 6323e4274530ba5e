package com.directions.route;

/**
 * Stand-in for Google-Directions-Android's Route: the app only names the type.
 */
public class Route {
}
