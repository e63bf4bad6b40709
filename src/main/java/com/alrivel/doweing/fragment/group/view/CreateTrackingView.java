/*
 * Runs a three-state track recorder (idle, recording, paused) over the group map and shows that
 * state in the buttons and figures. A tap changes the state first and then tells the listener.
 * Points, elapsed time, speed and altitude come in through the public setters, and each setter
 * refreshes only its own part. Recorded points are kept here, and the whole track is rebuilt as
 * one red polyline. Nothing is drawn until attach supplies a map controller. Cancel discards the
 * points, while finish leaves the line on the map until the next recording's first point redraws
 * it.
 */
package com.alrivel.doweing.fragment.group.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrivel.doweing.util.DateFormatter;
import com.zenlavik.fnmapkit.FNMapView;
import com.zenlavik.fnmapkit.MapController;
import com.zenlavik.fnmapkit.model.GeoPolyline;
import com.zenlavik.fnmapkit.model.LatLng;
import com.zenlavik.fnmapkit.model.PolylineOptions;

import java.util.ArrayList;

import tw.com.px.gx2.R;

/**
 * The track recorder's controls over the group map: start, pause and resume, finish or cancel the
 * recording; the time, speed and altitude so far; the recorded track drawn on the map; buttons to
 * centre the map on the member, switch the map type and show or hide the group's pins.
 */
public class CreateTrackingView extends FrameLayout {

    /**
     * Every callback comes from a tap. For the state buttons the state has already changed when
     * onStart, onPause, onResume, onFinish or onCancel arrives, so getTrackingState reports the
     * new state.
     */
    public interface Listener {
        void onMyLocationClick(CreateTrackingView view);

        void onShowPinsChanged(CreateTrackingView view, boolean showing);

        void onPause();

        void onCancel();

        void onFinish();

        void onResume();

        void onClose();

        void onStart();

        void onMapTypeClick(CreateTrackingView view);
    }

    /** Not recording, recording, paused. */
    private static final int IDLE = 0, RECORDING = 1, PAUSED = 2;

    /**
     * The track in recorded order. Start and cancel clear it, finish does not, and redraw always
     * draws it whole.
     */
    private final ArrayList<LatLng> points = new ArrayList<>();
    private final TextView info;
    private final LinearLayout detail;
    private Button startButton;
    private Button pinsButton;
    private final ImageView positionButton;
    private final ImageView mapTypeButton;
    /**
     * Null until attach; redraw draws nothing while it is null.
     */
    private MapController map;
    /**
     * The polyline now on the map, or null when none is drawn; redraw removes it before drawing a
     * new one.
     */
    private GeoPolyline line;
    private Listener listener;
    private int state = IDLE;
    /**
     * Raw values in seconds, m/s and metres; bindInfo converts and rounds them only for display.
     */
    private long seconds;
    private float speed;
    private double altitude;
    /**
     * Starts true to match the button's initial hide-pins label.
     */
    private boolean showingPins = true;

    public CreateTrackingView(Context context) {
        this(context, null);
    }

    public CreateTrackingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detail = new LinearLayout(context);
        detail.setOrientation(LinearLayout.VERTICAL);
        detail.setBackgroundColor(Color.WHITE);
        info = new TextView(context);
        detail.addView(info);
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        // One button cycles the state: idle to recording (clearing the old track), recording to
        // paused, and paused back to recording. With no listener the tap does nothing, so the
        // state never changes unreported.
        startButton = button(R.string.tracking_start, v -> {
            if (listener == null) {
                return;
            }
            if (state == IDLE) {
                state = RECORDING;
                points.clear();
                listener.onStart();
            } else if (state == RECORDING) {
                state = PAUSED;
                listener.onPause();
            } else {
                state = RECORDING;
                listener.onResume();
            }
            // Relabels the button after the listener has run, from the state set above.
            bindState();
        });
        bar.addView(startButton);
        bar.addView(button(R.string.confirm_finish, v -> {
            // Ignored when idle, so finish or cancel cannot be reported twice in a row.
            if (state != IDLE && listener != null) {
                state = IDLE;
                bindState();
                listener.onFinish();
            }
        }));
        bar.addView(button(R.string.tracking_cancel, v -> {
            if (state != IDLE && listener != null) {
                state = IDLE;
                // Unlike finish, cancel throws the track away and removes its line at once.
                points.clear();
                redraw();
                bindState();
                listener.onCancel();
            }
        }));
        pinsButton = button(R.string.route_hide_pins, v -> {
            showingPins = !showingPins;
            // The label names the action the next tap will take.
            pinsButton.setText(showingPins ? R.string.route_hide_pins : R.string.route_show_pins);
            if (listener != null) {
                listener.onShowPinsChanged(this, showingPins);
            }
        });
        bar.addView(pinsButton);
        bar.addView(button(R.string.btn_close, v -> {
            if (listener != null) {
                listener.onClose();
            }
        }));
        detail.addView(bar);
        // The controls are docked full-width at the bottom, and the side column sits at the end
        // edge, centred vertically.
        addView(detail, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        LinearLayout side = new LinearLayout(context);
        side.setOrientation(LinearLayout.VERTICAL);
        positionButton = new ImageView(context);
        positionButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onMyLocationClick(this);
            }
        });
        side.addView(positionButton);
        mapTypeButton = new ImageView(context);
        mapTypeButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onMapTypeClick(this);
            }
        });
        side.addView(mapTypeButton);
        addView(side, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
        // Sets the initial label and shows the zero figures.
        bindState();
    }

    private Button button(int text, OnClickListener click) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(click);
        return button;
    }

    /** The map the recorded track is drawn on. */
    public void attach(FNMapView view, MapController map) {
        // Any points recorded before a map was attached are drawn now.
        this.map = map;
        redraw();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** 0 not recording, 1 recording, 2 paused. */
    public int getTrackingState() {
        return state;
    }

    /** Adds a recorded point to the track drawn on the map. */
    public void addPoint(boolean animate, LatLng point) {
        // Every point rebuilds the whole polyline, so the work grows with the length of the track.
        points.add(point);
        redraw();
    }

    public void setElapsedTime(long seconds) {
        this.seconds = seconds;
        bindInfo();
    }

    /** m/s */
    public void setSpeed(float speed) {
        this.speed = speed;
        bindInfo();
    }

    /** metres */
    public void setAltitude(double altitude) {
        this.altitude = altitude;
        bindInfo();
    }

    public void setPositionIcon(int resId) {
        positionButton.setImageResource(resId);
    }

    public void setSwitchMapIcon(int resId) {
        mapTypeButton.setImageResource(resId);
    }

    /** Shows the recorder's controls and figures. */
    public void showDetail() {
        detail.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
    }

    private void bindState() {
        // Idle shows start, recording shows pause, and paused shows resume.
        startButton.setText(state == IDLE ? R.string.tracking_start : state == RECORDING ? R.string.tracking_pause : R.string.tracking_resume);
        bindInfo();
    }

    private void bindInfo() {
        // Speed is shown in rounded km/h (5 m/s × 3.6 = 18) and altitude in whole metres (12.6
        // becomes 13).
        info.setText(getContext().getString(R.string.tracking_info, DateFormatter.formatDuration(seconds),
                Math.round(speed * 3.6f), Math.round(altitude)));
    }

    private void redraw() {
        // The old line is removed first, so an empty track or a missing map leaves nothing drawn.
        if (line != null) {
            line.remove();
            line = null;
        }
        if (map == null || points.isEmpty()) {
            return;
        }
        PolylineOptions options = new PolylineOptions().setWidth(9f).setColor(Color.RED).setVisible(true);
        for (LatLng point : points) {
            options.addPoint(point);
        }
        line = map.addPolyline(options);
    }
}
