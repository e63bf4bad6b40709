/*
 * Overlay that collects route points over a map. attach() supplies the MapController, onTouchEvent
 * turns each tap in add mode into a map coordinate, and redraw() replaces the single polyline
 * after every change. The polyline exists only while the view is visible, has a map and holds at
 * least one point, so hiding the view removes the line and showing it draws it again. The mode,
 * pins and close buttons flip local state and tell the listener.
 */
package com.alrivel.doweing.fragment.group.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zenlavik.fnmapkit.FNMapView;
import com.zenlavik.fnmapkit.MapController;
import com.zenlavik.fnmapkit.model.GeoPolyline;
import com.zenlavik.fnmapkit.model.LatLng;
import com.zenlavik.fnmapkit.model.PolylineOptions;

import java.util.ArrayList;

import tw.com.px.gx2.R;

/**
 * The route editor over the group map: in add mode each tap on the map adds a point, in move mode
 * the map moves under the finger. The route is drawn in its colour as it grows; the bar below
 * closes the editor, switches the mode, takes the last point back, picks the colour, centres the
 * map on the member and shows or hides the group's pins.
 */
public class CreateRouteView extends FrameLayout {

    public interface Listener {
        void onClose(CreateRouteView view);

        void onModeChanged(CreateRouteView view, boolean adding);

        void onMyLocationClick(CreateRouteView view);

        void onShowPinsChanged(CreateRouteView view, boolean showing);
    }

    /** The colours offered, in the order the colour button steps through them. */
    private static final int[] COLORS = {0xFF1E88E5, 0xFFE53935, 0xFF43A047, 0xFFFB8C00, 0xFF8E24AA};

    private final ArrayList<LatLng> points = new ArrayList<>();
    private Button modeButton;
    private Button pinsButton;
    private Button colorButton;
    private MapController map;
    /**
     * The polyline on the map, or null while none is drawn; redraw() always removes it before
     * drawing anew.
     */
    private GeoPolyline line;
    private Listener listener;
    private int color = COLORS[0];
    private boolean adding = true;
    private boolean showingPins = true;

    public CreateRouteView(Context context) {
        this(context, null);
    }

    public CreateRouteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackgroundColor(Color.WHITE);
        bar.addView(button(R.string.btn_close, v -> {
            // setVisibility is overridden, so hiding the view also removes the line.
            setVisibility(GONE);
            if (listener != null) {
                listener.onClose(this);
            }
        }));
        modeButton = button(R.string.route_mode_add, v -> {
            adding = !adding;
            modeButton.setText(adding ? R.string.route_mode_add : R.string.route_mode_move);
            if (listener != null) {
                listener.onModeChanged(this, adding);
            }
        });
        bar.addView(modeButton);
        bar.addView(button(R.string.route_undo, v -> {
            // Does nothing on an empty route.
            if (points.size() > 0) {
                points.remove(points.size() - 1);
                redraw();
            }
        }));
        colorButton = button(R.string.route_color, v -> {
            // Steps to the colour after the current one, wrapping from last to first, e.g.
            // 0xFF43A047 gives 0xFFFB8C00; a colour not in COLORS, set through setRouteColor,
            // leads to the first one.
            int index = 0;
            for (int i = 0; i < COLORS.length; i++) {
                if (COLORS[i] == color) {
                    index = (i + 1) % COLORS.length;
                }
            }
            setRouteColor(COLORS[index]);
        });
        // The button's text shows the current route colour.
        colorButton.setTextColor(color);
        bar.addView(colorButton);
        bar.addView(button(R.string.route_my_location, v -> {
            if (listener != null) {
                listener.onMyLocationClick(this);
            }
        }));
        pinsButton = button(R.string.route_hide_pins, v -> {
            showingPins = !showingPins;
            pinsButton.setText(showingPins ? R.string.route_hide_pins : R.string.route_show_pins);
            if (listener != null) {
                listener.onShowPinsChanged(this, showingPins);
            }
        });
        bar.addView(pinsButton);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    private Button button(int text, OnClickListener click) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(click);
        return button;
    }

    /** The map the route is drawn on and whose taps add points. */
    public void attach(FNMapView view, MapController map) {
        this.map = map;
        // Draws any points already collected as soon as a map is known.
        redraw();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** An empty route in the first colour, in add mode. */
    public void reset() {
        // clear() and setRouteColor each redraw; the route ends up empty, so no line is drawn.
        clear();
        adding = true;
        modeButton.setText(R.string.route_mode_add);
        setRouteColor(COLORS[0]);
    }

    /** Takes every point away. */
    public void clear() {
        points.clear();
        redraw();
    }

    public int getRouteColor() {
        return color;
    }

    public void setRouteColor(int color) {
        this.color = color;
        colorButton.setTextColor(color);
        redraw();
    }

    public LatLng[] getRoutePoints() {
        // Returns a new array; changing it does not change the route.
        return points.toArray(new LatLng[0]);
    }

    /**
     * Replaces the points with the array's elements in order; the array must not be null.
     */
    public void setRoutePoints(LatLng[] routePoints) {
        points.clear();
        for (LatLng point : routePoints) {
            points.add(point);
        }
        redraw();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false in move mode, or before attach(), leaves the gesture to the views below.
        if (!adding || map == null) {
            return false;
        }
        // In add mode every event is consumed, so the view receives the UP; the point is taken
        // where the finger lifts, so a drag adds a single point at its end.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            points.add(map.getProjection().fromScreenLocation(new Point((int) event.getX(), (int) event.getY())));
            redraw();
        }
        return true;
    }

    private void redraw() {
        if (line != null) {
            line.remove();
            line = null;
        }
        // Hidden, unattached or empty: the old line is gone and nothing replaces it.
        if (map == null || points.isEmpty() || getVisibility() != VISIBLE) {
            return;
        }
        // A single point still makes a one-point polyline.
        PolylineOptions options = new PolylineOptions().setWidth(9f).setColor(color).setVisible(true);
        for (LatLng point : points) {
            options.addPoint(point);
        }
        line = map.addPolyline(options);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Keeps the line in step with visibility, including the GONE set by the close button.
        redraw();
    }
}
