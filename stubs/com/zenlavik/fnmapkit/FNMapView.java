// Stand-in for the map SDK (com.zenlavik.fnmapkit, a renderer not rebuilt here): the map view.
// Draws its MapController's content plainly (no tiles) and turns taps, long presses, drags and
// double taps into the controller's map events; holds the view shown above a clicked marker.
package com.zenlavik.fnmapkit;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class FNMapView extends FrameLayout {
    private final MapController map;
    private final GestureDetector gestures;
    private boolean dragging;
    private View markerView;

    public FNMapView(Context context) {
        this(context, null);
    }

    public FNMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        map = new MapController(this);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                map.onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                map.onDoubleTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                map.onLongPress(e.getX(), e.getY());
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (!dragging) {
                    dragging = true;
                    map.onDragStart();
                }
                map.onDrag(dx, dy);
                return true;
            }
        });
    }

    /** Nothing is saved by the stand-in, so there is nothing to restore. */
    public void onCreate(Bundle savedInstanceState) {
    }

    /** The stand-in draws on demand; nothing to start. */
    public void onResume() {
    }

    /** A paused map stops its camera animation. */
    public void onPause() {
        map.cancelAnimation();
    }

    public void onDestroy() {
        map.cancelAnimation();
        map.clear();
    }

    /** The controller is handed over at the next turn of the main loop, as a real map loads. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        map.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestures.onTouchEvent(event);
        int action = event.getActionMasked();
        if (dragging && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            dragging = false;
            map.onDragEnd();
        }
        return true;
    }

    /** Shows the view with its bottom centre at the given point. */
    void showMarkerView(View view, float x, float y) {
        hideMarkerView();
        markerView = view;
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        view.setTranslationX(x - view.getMeasuredWidth() / 2f);
        view.setTranslationY(y - view.getMeasuredHeight());
    }

    void hideMarkerView() {
        if (markerView != null) {
            removeView(markerView);
            markerView = null;
        }
    }
}
