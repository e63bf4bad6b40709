/*
 * Starts the server calls for a single route on a background thread and reads any route in the
 * answer into the store. The outcome goes to the callback on the main thread.
 */
package com.alrivel.doweing.model;

import com.zenlavik.fnmapkit.model.LatLng;

import com.alrivel.doweing.model.callback.ResultCallback;

/**
 * The server calls about one route.
 */
public class RouteRemover {

    public static void fetch(long routeId, ResultCallback<Route> callback) {
        ServerCall.start("GET", "/routes/" + routeId, null, ServerCall.one(Route::fromJson), callback::onResult);
    }

    /**
     * Deletes the route on the server, then locally.
     */
    public static void remove(final Route route, final ResultCallback<Route> callback) {
        // The answer body is ignored, and the route is deleted locally only after success, because
        // ServerCall skips the reader when the server reports an error.
        ServerCall.start("DELETE", "/routes/" + route.getId(), null, json -> {
            route.delete();
            return route;
        }, callback::onResult);
    }

    /**
     * Changes the route's title, colour and points on the server, then locally.
     */
    public static void update(Route route, String title, String description, Integer duration, String color,
                              LatLng[] points, ResultCallback<Route> callback) {
        ServerCall.start("PUT", "/routes/" + route.getId(), PostSender.routeBody(title, description, duration, color, points),
                ServerCall.one(Route::fromJson), callback::onResult);
    }
}
