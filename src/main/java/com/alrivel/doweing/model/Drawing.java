/*
 * A drawing placed on the group map, stored in Realm under its id: fromJson reads the shared
 * feature fields, the picture and the three corner points, and the event methods pass the event
 * data through the same path.
 */
package com.alrivel.doweing.model;

import com.zenlavik.fnmapkit.model.LatLng;

import org.json.JSONObject;

import sdk.realtime.client.api.event.DrawingEvent;

import java.io.File;

/**
 * A picture drawn over the group map, placed by three of its corners (top left, top right,
 * bottom left; the fourth follows).
 */
public class Drawing extends GroupFeature {

    /** Where drawings are rendered to files before upload. */
    public static File tempDir = new File(System.getProperty("java.io.tmpdir"), "drawings");

    Picture picture;
    /**
     * Three corners as lat/lng pairs in the order lat1, lng1, lat2, lng2, lat3, lng3; the getters
     * below read pairs 0-1, 2-3 and 4-5.
     */
    double[] corners = new double[6];

    public static Drawing findById(long id) {
        return RealmProvider.getRealm().where(Drawing.class).equalTo("id", id).findFirst();
    }

    static Drawing fromJson(JSONObject json) {
        // Reuses the stored drawing so an update overwrites its record instead of adding one.
        Drawing drawing = findById(json.optLong("id"));
        if (drawing == null) {
            drawing = new Drawing();
        }
        drawing.readFeature(json);
        JSONObject file = json.optJSONObject("picture");
        drawing.picture = file != null ? Picture.fromJson(file, json.optString("link", "")) : null;
        String[] names = {"lat1", "lng1", "lat2", "lng2", "lat3", "lng3"};
        for (int i = 0; i < names.length; i++) {
            // A missing coordinate reads as 0, which puts that corner at latitude or longitude 0.
            drawing.corners[i] = json.optDouble(names[i], 0);
        }
        return RealmProvider.getRealm().copyToRealmOrUpdate(drawing);
    }

    public static Drawing createFrom(DrawingEvent event, User author, Group group) {
        return fromJson(event.data);
    }

    public void updateFrom(DrawingEvent event, User author, Group group) {
        fromJson(event.data);
    }

    public Picture getPicture() {
        return picture;
    }

    /** The top left corner. */
    public LatLng getOriginPoint() {
        return new LatLng(corners[0], corners[1]);
    }

    /** The top right corner: with the origin it spans the width. */
    public LatLng getWidthPoint() {
        return new LatLng(corners[2], corners[3]);
    }

    /** The bottom left corner: with the origin it spans the height. */
    public LatLng getHeightPoint() {
        return new LatLng(corners[4], corners[5]);
    }
}
