/*
 * Shows a speed-camera alert built from two layouts passed in by the caller: the dialog layout
 * gives the map and card containers, and the card layout gives the title, detail and distance
 * texts. show moves the one shared map view into this dialog, fills the card from the pin and the
 * member's last sample, and opens the dialog only if it is closed. Repeated calls therefore update
 * the open alert in place. A tap on the card reports the current pin to the listener.
 */
package com.alrivel.doweing.fragment.group.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alrivel.doweing.model.MemberLocation;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.SpeedCamPin;
import com.zenlavik.fnmapkit.FNMapView;

import tw.com.px.gx2.R;

/**
 * The speed-camera warning: the camera's type and limit, the distance to it and the member's
 * speed, over a small map centred on it. Tapping the card opens the camera's pin.
 */
public class DismissibleView extends GroupDialogView {

    public interface SpeedCamListener {
        void onSpeedCamSelected(Pin pin);
    }

    private final View card;
    private final FrameLayout mapContainer;
    private SpeedCamListener listener;

    public DismissibleView(Context context, int cardLayout, int dialogLayout) {
        // A title of 0 leaves out the title row.
        super(context, 0);
        // dialogLayout must contain fl_speed_cam_map and fl_speed_cam_card, and cardLayout must
        // contain the three txt_speed_cam_ texts that show fills.
        View frame = LayoutInflater.from(context).inflate(dialogLayout, rows, false);
        mapContainer = frame.findViewById(R.id.fl_speed_cam_map);
        FrameLayout cardContainer = frame.findViewById(R.id.fl_speed_cam_card);
        card = LayoutInflater.from(context).inflate(cardLayout, cardContainer, false);
        cardContainer.addView(card);
        card.setOnClickListener(v -> {
            // Nothing happens until the first show sets pin.
            if (listener != null && pin != null) {
                listener.onSpeedCamSelected(pin);
            }
        });
        rows.addView(frame);
    }

    public void setSpeedCamListener(SpeedCamListener listener) {
        this.listener = listener;
    }

    /** Shows the camera with the member's distance (m) and last location sample. */
    public void show(Pin pin, FNMapView map, MemberLocation state, float distance) {
        this.pin = pin;
        // A view can have only one parent, so the map is detached from wherever it sits before it
        // is added here. When it is already here nothing moves.
        if (map.getParent() != mapContainer) {
            if (map.getParent() != null) {
                ((ViewGroup) map.getParent()).removeView(map);
            }
            mapContainer.addView(map, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        Context context = getContext();
        ((TextView) card.findViewById(R.id.txt_speed_cam_title)).setText(pin.getTitle());
        String detail = "";
        // Only a SpeedCamPin has a camera type and limit; any other pin gets an empty detail line.
        if (pin instanceof SpeedCamPin) {
            SpeedCamPin camera = (SpeedCamPin) pin;
            detail = SpeedCamPin.getLabel(context, camera.getCameraType()) + " · "
                    + context.getString(R.string.speed_cam_limit, camera.getSpeedLimit());
        }
        ((TextView) card.findViewById(R.id.txt_speed_cam_detail)).setText(detail);
        // Converts m/s to km/h, so 12.5 becomes 45. No sample, or a speed of 0 or less, shows 0.
        float speed = state != null && state.getSpeed() > 0 ? state.getSpeed() * 3.6f : 0f;
        ((TextView) card.findViewById(R.id.txt_speed_cam_distance)).setText(
                context.getString(R.string.speed_cam_distance, Math.round(distance), Math.round(speed)));
        // Calling show again while open only refreshes the card.
        if (!isShowing()) {
            show();
        }
    }
}
