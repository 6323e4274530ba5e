package com.directions.route;

import java.util.ArrayList;

/**
 * Stand-in for Google-Directions-Android's RoutingListener (the library asks Google's servers):
 * the app implements it, though nothing routes through it.
 */
public interface RoutingListener {
    void onRoutingFailure(RouteException e);

    void onRoutingStart();

    void onRoutingSuccess(ArrayList<Route> routes, int shortestRouteIndex);

    void onRoutingCancelled();
}
