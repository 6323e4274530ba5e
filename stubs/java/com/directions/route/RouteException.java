package com.directions.route;

/**
 * Stand-in for Google-Directions-Android's RouteException: the app only names the type.
 */
public class RouteException extends Exception {
}
