/*
 * Turns a route's JSON into a stored Route, reusing the stored one with the same id, and gives its
 * flat coordinate array back as map points. fromJson serves both the realtime events and the
 * server answers.
 */
package com.alrivel.doweing.model;

import com.zenlavik.fnmapkit.model.LatLng;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import sdk.realtime.client.api.event.RouteEvent;

/**
 * A route a member drew on the group map: a colour and a list of points, where a point with a 0
 * coordinate starts a new segment.
 */
public class Route extends GroupFeature {

    String title;
    String color;
    double[] coordinates = new double[0];

    public static Route findById(long id) {
        return RealmProvider.getRealm().where(Route.class).equalTo("id", id).findFirst();
    }

    static Route fromJson(JSONObject json) {
        Route route = findById(json.optLong("id"));
        if (route == null) {
            route = new Route();
        }
        route.readFeature(json);
        route.title = json.optString("title", "");
        route.color = json.optString("color", "#000000");
        JSONArray points = json.optJSONArray("points");
        // points is read as a flat array of numbers; a missing array leaves no coordinates, and
        // optDouble turns a non-number entry into NaN.
        route.coordinates = new double[points != null ? points.length() : 0];
        for (int i = 0; i < route.coordinates.length; i++) {
            route.coordinates[i] = points.optDouble(i);
        }
        // copyToRealmOrUpdate returns the stored copy, and that copy is what callers get back.
        return RealmProvider.getRealm().copyToRealmOrUpdate(route);
    }

    public static Route createFrom(RouteEvent event, User author, Group group) {
        return fromJson(event.data);
    }

    public void updateFrom(RouteEvent event, User author, Group group) {
        fromJson(event.data);
    }

    public String getTitle() {
        return title;
    }

    /**
     * "#rrggbb".
     */
    public String getColor() {
        return color;
    }

    /**
     * The points in order; a point with a 0 coordinate starts a new segment.
     */
    public ArrayList<LatLng> getPoints() {
        ArrayList<LatLng> points = new ArrayList<>();
        // Values pair up in order as the two LatLng arguments; an odd last value is dropped, so 5
        // values give 2 points.
        for (int i = 0; i + 1 < coordinates.length; i += 2) {
            points.add(new LatLng(coordinates[i], coordinates[i + 1]));
        }
        return points;
    }
}
