// Stand-in for the map SDK (com.zenlavik.fnmapkit, a renderer not rebuilt here): the map of one
// FNMapView. Keeps the camera, settings, markers, ground overlays and polylines it is given,
// projects linearly (see Projection) and fires the registered listeners on camera moves and on
// the view's taps, long presses and drags.
package com.zenlavik.fnmapkit;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.zenlavik.fnmapkit.model.CameraPosition;
import com.zenlavik.fnmapkit.model.GeoPolyline;
import com.zenlavik.fnmapkit.model.GroundOverlayOptions;
import com.zenlavik.fnmapkit.model.LatLng;
import com.zenlavik.fnmapkit.model.MapContent;
import com.zenlavik.fnmapkit.model.MapOverlay;
import com.zenlavik.fnmapkit.model.MapTouchPoint;
import com.zenlavik.fnmapkit.model.MarkerOptions;
import com.zenlavik.fnmapkit.model.PolylineOptions;

public class MapController {
    /** onCameraMoveStarted reasons. */
    private static final int REASON_GESTURE = 1;
    private static final int REASON_DEVELOPER_ANIMATION = 3;
    private static final int MAP_TYPE_SATELLITE = 2;

    public interface OnMapClickListener {
        void onMapClick(LatLng position);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng position);
    }

    public interface OnCameraMoveStartedListener {
        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    /** Returns true when it handled the click; else the marker's view (if any) is shown. */
    public interface OnMarkerClickListener {
        boolean onMarkerClick(MapTouchPoint marker);
    }

    /** Gives the view shown above a clicked marker, or null for none. */
    public interface MarkerViewFactory {
        View getMarkerView(MapTouchPoint marker);
    }

    public interface AnimationCallback {
        void onFinish();

        void onCancel();
    }

    private final FNMapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MapUiSettings uiSettings = new MapUiSettings();
    private final MapContent content;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), CameraUpdateFactory.MIN_ZOOM);
    private int mapType = 1;
    private boolean compassMode;
    private boolean autoFollow;
    private boolean myLocationEnabled;

    private OnMapClickListener mapClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private OnCameraMoveStartedListener cameraMoveStartedListener;
    private OnCameraMoveListener cameraMoveListener;
    private OnCameraIdleListener cameraIdleListener;
    private OnMarkerClickListener markerClickListener;
    private MarkerViewFactory markerViewFactory;

    /** The running animation: its end and its callback. */
    private Runnable animationEnd;
    private AnimationCallback animationCallback;
    private final Runnable idle = new Runnable() {
        @Override
        public void run() {
            if (cameraIdleListener != null) {
                cameraIdleListener.onCameraIdle();
            }
        }
    };

    MapController(FNMapView view) {
        this.view = view;
        content = new MapContent(new Runnable() {
            @Override
            public void run() {
                MapController.this.view.invalidate();
            }
        });
    }

    public MapUiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight());
    }

    public void moveCamera(CameraUpdate update) {
        cancelAnimation();
        moveStarted(REASON_DEVELOPER_ANIMATION);
        setCamera(update.move.apply(camera, view.getWidth(), view.getHeight()));
        moveEnded();
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    /**
     * Moves the camera at the next turn of the main loop (no frames in between), then calls
     * onFinish; a camera move before that cancels it and calls onCancel.
     */
    public void animateCamera(final CameraUpdate update, AnimationCallback callback) {
        cancelAnimation();
        moveStarted(REASON_DEVELOPER_ANIMATION);
        animationCallback = callback;
        animationEnd = new Runnable() {
            @Override
            public void run() {
                AnimationCallback finished = animationCallback;
                animationEnd = null;
                animationCallback = null;
                setCamera(update.move.apply(camera, view.getWidth(), view.getHeight()));
                moveEnded();
                if (finished != null) {
                    finished.onFinish();
                }
            }
        };
        handler.post(animationEnd);
    }

    void cancelAnimation() {
        if (animationEnd == null) {
            return;
        }
        handler.removeCallbacks(animationEnd);
        AnimationCallback cancelled = animationCallback;
        animationEnd = null;
        animationCallback = null;
        if (cancelled != null) {
            cancelled.onCancel();
        }
    }

    public void clear() {
        content.clear();
        view.hideMarkerView();
    }

    public MapTouchPoint addMarker(MarkerOptions options) {
        return content.add(options);
    }

    public MapOverlay addGroundOverlay(GroundOverlayOptions options) {
        return content.add(options);
    }

    public GeoPolyline addPolyline(PolylineOptions options) {
        return content.add(options);
    }

    /** 1 street map, 2 satellite. */
    public void setMapType(int mapType) {
        this.mapType = mapType;
        view.invalidate();
    }

    /** Map turned with the device's heading; the stand-in keeps north up and only the flag. */
    public void setCompassMode(boolean compassMode) {
        this.compassMode = compassMode;
    }

    /** Camera following the device's location; the stand-in has no location source. */
    public void setAutoFollow(boolean autoFollow) {
        this.autoFollow = autoFollow;
    }

    public boolean isAutoFollow() {
        return autoFollow;
    }

    /** Device location shown; the stand-in has no location source. */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        cameraMoveStartedListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setMarkerViewFactory(MarkerViewFactory factory) {
        markerViewFactory = factory;
    }

    private void setCamera(CameraPosition position) {
        camera = position;
        if (cameraMoveListener != null) {
            cameraMoveListener.onCameraMove();
        }
        view.invalidate();
    }

    private void moveStarted(int reason) {
        handler.removeCallbacks(idle);
        view.hideMarkerView();
        if (cameraMoveStartedListener != null) {
            cameraMoveStartedListener.onCameraMoveStarted(reason);
        }
    }

    /** The camera is idle once the main loop turns with no further move. */
    private void moveEnded() {
        handler.removeCallbacks(idle);
        handler.post(idle);
    }

    // ---- the view's gestures ----

    void onTap(float x, float y) {
        view.hideMarkerView();
        Projection projection = getProjection();
        MapTouchPoint marker = content.markerAt(x, y, projection);
        if (marker != null) {
            if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
                return;
            }
            View markerView = markerViewFactory != null ? markerViewFactory.getMarkerView(marker) : null;
            if (markerView != null) {
                RectF bounds = content.markerBounds(marker, projection);
                view.showMarkerView(markerView, bounds.centerX(), bounds.top);
            }
            return;
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(new Point((int) x, (int) y)));
        }
    }

    void onLongPress(float x, float y) {
        if (mapLongClickListener != null) {
            mapLongClickListener.onMapLongClick(getProjection().fromScreenLocation(new Point((int) x, (int) y)));
        }
    }

    void onDragStart() {
        cancelAnimation();
        moveStarted(REASON_GESTURE);
    }

    /** Moves the map with the finger: the camera goes the other way. */
    void onDrag(float dx, float dy) {
        double pixelsPerDegree = Projection.pixelsPerDegree(camera.zoom);
        setCamera(new CameraPosition(new LatLng(camera.target.latitude - dy / pixelsPerDegree,
                camera.target.longitude + dx / pixelsPerDegree), camera.zoom));
    }

    void onDragEnd() {
        moveEnded();
    }

    /** One zoom level in, keeping the tapped point where it is. */
    void onDoubleTap(float x, float y) {
        if (!uiSettings.zoomGesturesEnabled) {
            return;
        }
        onDragStart();
        LatLng point = getProjection().fromScreenLocation(new Point((int) x, (int) y));
        float zoom = Math.min(CameraUpdateFactory.MAX_ZOOM, camera.zoom + 1);
        double scale = Projection.pixelsPerDegree(camera.zoom) / Projection.pixelsPerDegree(zoom);
        setCamera(new CameraPosition(new LatLng(point.latitude + (camera.target.latitude - point.latitude) * scale,
                point.longitude + (camera.target.longitude - point.longitude) * scale), zoom));
        moveEnded();
    }

    void draw(Canvas canvas) {
        canvas.drawColor(mapType == MAP_TYPE_SATELLITE ? Color.rgb(52, 72, 48) : Color.rgb(236, 232, 222));
        content.draw(canvas, getProjection());
    }
}
