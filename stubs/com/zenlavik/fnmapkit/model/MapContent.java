// Stand-in for the map SDK (com.zenlavik.fnmapkit, a renderer not rebuilt here): the markers,
// ground overlays and polylines one map holds, drawn plainly through the map's projection and
// hit-tested for marker taps. Used by MapController.
package com.zenlavik.fnmapkit.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import com.zenlavik.fnmapkit.Projection;

import java.util.ArrayList;

public class MapContent {
    /** Metres along one degree of latitude. */
    private static final double METERS_PER_DEGREE = 111320.0;
    /** Side of the dot drawn, and tapped, for a marker without an icon. */
    private static final int DEFAULT_MARKER_SIZE = 32;

    private final Runnable onChange;
    private final ArrayList<MapTouchPoint> markers = new ArrayList<>();
    private final ArrayList<MapOverlay> overlays = new ArrayList<>();
    private final ArrayList<GeoPolyline> polylines = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** onChange runs after every change, so that the map draws again. */
    public MapContent(Runnable onChange) {
        this.onChange = onChange;
    }

    public MapTouchPoint add(MarkerOptions options) {
        MapTouchPoint marker = new MapTouchPoint(this, options);
        markers.add(marker);
        changed();
        return marker;
    }

    public MapOverlay add(GroundOverlayOptions options) {
        MapOverlay overlay = new MapOverlay(this, options);
        overlays.add(overlay);
        changed();
        return overlay;
    }

    public GeoPolyline add(PolylineOptions options) {
        GeoPolyline polyline = new GeoPolyline(this, options);
        polylines.add(polyline);
        changed();
        return polyline;
    }

    public void clear() {
        markers.clear();
        overlays.clear();
        polylines.clear();
        changed();
    }

    void remove(Object item) {
        if (markers.remove(item) || overlays.remove(item) || polylines.remove(item)) {
            changed();
        }
    }

    void changed() {
        onChange.run();
    }

    /** The topmost marker whose icon covers the screen point, or null. */
    public MapTouchPoint markerAt(float x, float y, Projection projection) {
        for (int i = markers.size() - 1; i >= 0; i--) {
            MapTouchPoint marker = markers.get(i);
            RectF bounds = markerBounds(marker, projection);
            if (bounds != null && bounds.contains(x, y)) {
                return marker;
            }
        }
        return null;
    }

    /** The screen rectangle of a marker's icon, or null when it has no position. */
    public RectF markerBounds(MapTouchPoint marker, Projection projection) {
        if (marker.position == null) {
            return null;
        }
        Point p = projection.toScreenLocation(marker.position);
        Bitmap icon = marker.icon != null ? marker.icon.bitmap : null;
        int w = icon != null ? icon.getWidth() : DEFAULT_MARKER_SIZE;
        int h = icon != null ? icon.getHeight() : DEFAULT_MARKER_SIZE;
        float left = p.x - marker.anchorU * w;
        float top = p.y - marker.anchorV * h;
        return new RectF(left, top, left + w, top + h);
    }

    /** Ground overlays first, then polylines, then markers on top. */
    public void draw(Canvas canvas, Projection projection) {
        for (MapOverlay overlay : overlays) {
            drawOverlay(canvas, projection, overlay.options);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        for (GeoPolyline line : polylines) {
            if (!line.visible) continue;
            paint.setColor(line.color);
            paint.setStrokeWidth(line.width);
            Point last = null;
            for (LatLng point : line.points) {
                Point p = projection.toScreenLocation(point);
                if (last != null) {
                    canvas.drawLine(last.x, last.y, p.x, p.y, paint);
                }
                last = p;
            }
        }
        paint.setStyle(Paint.Style.FILL);
        for (MapTouchPoint marker : markers) {
            RectF bounds = markerBounds(marker, projection);
            if (bounds == null) continue;
            if (marker.icon != null) {
                canvas.drawBitmap(marker.icon.bitmap, null, bounds, null);
            } else {
                paint.setColor(Color.RED);
                canvas.drawOval(bounds, paint);
            }
        }
    }

    private void drawOverlay(Canvas canvas, Projection projection, GroundOverlayOptions options) {
        if (options.position == null || options.image == null) {
            return;
        }
        LatLng center = options.position;
        double halfLat = options.heightMeters / 2 / METERS_PER_DEGREE;
        double halfLng = options.widthMeters / 2
                / (METERS_PER_DEGREE * Math.cos(Math.toRadians(center.latitude)));
        Point c = projection.toScreenLocation(center);
        Point corner = projection.toScreenLocation(
                new LatLng(center.latitude + halfLat, center.longitude + halfLng));
        float w = 2 * Math.abs(corner.x - c.x);
        float h = 2 * Math.abs(corner.y - c.y);
        float left = c.x - options.anchorU * w;
        float top = c.y - options.anchorV * h;
        canvas.save();
        canvas.rotate(options.bearing, c.x, c.y);
        canvas.drawBitmap(options.image.bitmap, null, new RectF(left, top, left + w, top + h), null);
        canvas.restore();
    }
}
