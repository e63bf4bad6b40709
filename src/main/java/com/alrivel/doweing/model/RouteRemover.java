package com.alrivel.doweing.model;

import com.alrivel.doweing.model.callback.ResultCallback;

import com.zenlavik.fnmapkit.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
        ServerCall.start("DELETE", "/routes/" + route.getId(), null, json -> {
            route.delete();
            return route;
        }, callback::onResult);
    }

    public static void update(Route route, String title, String description, Integer style, String color,
                              LatLng[] points, ResultCallback<Route> callback) {
        ServerCall.start("PUT", "/routes/" + route.getId(), routeBody(title, description, style, color, points),
                ServerCall.one(Route::fromJson), callback::onResult);
    }

    static JSONObject routeBody(String title, String description, Integer style, String color, LatLng[] points) {
        try {
            JSONArray coordinates = new JSONArray();
            for (LatLng point : points) {
                coordinates.put(point.latitude).put(point.longitude);
            }
            return new JSONObject().put("title", title).put("description", description).put("style", style)
                    .put("color", color).put("points", coordinates);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
