/*
 * Keeps its own list of one cluster's pins and shows them as rows in a sliding panel over the map,
 * each with edit, share and delete buttons. Every change to the list ends in refreshDistances,
 * which sorts by distance when a last location exists and rebuilds all rows, reading the selection
 * mark from the listener at that moment. The buttons only report to the ClusterListener; a pin
 * leaves the list only when the caller calls removePin, and an emptied list hides the panel.
 */
package com.alrivel.doweing.fragment.group;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alrivel.doweing.gps.LocationTracker;
import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.model.GroupMember;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.User;
import com.alrivel.doweing.widget.slidingpanel.SlidingPanelLayout;

import java.util.ArrayList;
import java.util.Collection;

import tw.com.px.gx2.R;

/**
 * The pins of a tapped cluster, nearest first when the device's place is known: tapping a row
 * selects the pin on the map; each row can also edit, share or delete its pin.
 */
public class GroupClusterSlidingUpPanel extends SlidingPanelLayout {

    public interface ClusterListener {
        void onClusterPinOpen(GroupClusterSlidingUpPanel panel, Pin pin);

        void onClusterShare(GroupClusterSlidingUpPanel panel, Pin pin);

        void onClusterDelete(GroupClusterSlidingUpPanel panel, Pin pin);

        void onClusterPinTap(GroupClusterSlidingUpPanel panel, Pin pin);

        /**
         * Asked once per row while rows are built; a changed selection shows only after the next
         * refreshDistances.
         */
        boolean isClusterPinSelected(long id);
    }

    /**
     * Filled by copying in setPins, so later changes to the caller's list don't reach the rows.
     */
    private final ArrayList<Pin> pins = new ArrayList<>();
    private final LinearLayout rows;
    private ClusterListener listener;

    public GroupClusterSlidingUpPanel(Context context) {
        this(context, null);
    }

    public GroupClusterSlidingUpPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The map shows through the empty part above the panel.
        addView(new View(context));
        FrameLayout content = new FrameLayout(context);
        content.setBackgroundResource(R.color.dw_white);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(rows);
        content.addView(scroll);
        addView(content);
        setDragView(content);
        setScrollableView(scroll);
        setAnchorPoint(0.5f);
        setPanelHeight((int) (160 * context.getResources().getDisplayMetrics().density));
        setPanelState(PanelState.HIDDEN);
    }

    public void setListener(ClusterListener listener) {
        this.listener = listener;
    }

    public void setPins(Group2 group, User user, ArrayList<Pin> clusterPins, Collection<GroupMember> members) {
        // Replaces the whole list and rebuilds the rows but leaves the panel state alone.
        pins.clear();
        pins.addAll(clusterPins);
        refreshDistances();
    }

    /** Fills the panel and opens it. */
    public void showPoints(Group2 group, User user, ArrayList<Pin> clusterPins, Collection<GroupMember> members) {
        setPins(group, user, clusterPins, members);
        // showPanel only lifts a hidden panel to anchored, so an open one keeps its state while
        // its rows change.
        showPanel();
    }

    public ArrayList<Pin> getCurrentPoints() {
        // A copy, so callers can't reorder or change the panel's own list.
        return new ArrayList<>(pins);
    }

    public void removePin(Pin pin) {
        for (int i = 0; i < pins.size(); i++) {
            // Matches by id, not by object, and removes only the first match; a pin not in the
            // list still rebuilds the rows.
            if (pins.get(i).getId() == pin.getId()) {
                pins.remove(i);
                break;
            }
        }
        refreshDistances();
        if (pins.isEmpty()) {
            hidePanel();
        }
    }

    /** Sorts the rows by distance from the device again and builds them. */
    public void refreshDistances() {
        final Location here = LocationTracker.getInstance().getLastLocation();
        // Without a last location the list keeps its current order and the rows carry no distance.
        if (here != null) {
            // Distances are computed anew in each comparison; Float.compare puts the nearest
            // first.
            pins.sort((a, b) -> Float.compare(distance(here, a), distance(here, b)));
        }
        rows.removeAllViews();
        for (final Pin pin : pins) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            TextView title = new TextView(getContext());
            boolean selected = listener != null && listener.isClusterPinSelected(pin.getId());
            title.setText((selected ? "▶ " : "") + pin.getTitle()
                    + (here != null ? "  " + getContext().getString(R.string.distance_m, Math.round(distance(here, pin))) : ""));
            title.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClusterPinTap(this, pin);
                }
            });
            row.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            row.addView(button(R.string.btn_edit, v -> {
                if (listener != null) {
                    listener.onClusterPinOpen(this, pin);
                }
            }));
            row.addView(button(R.string.title_share, v -> {
                if (listener != null) {
                    listener.onClusterShare(this, pin);
                }
            }));
            row.addView(button(R.string.confirm_delete, v -> {
                if (listener != null) {
                    listener.onClusterDelete(this, pin);
                }
            }));
            rows.addView(row);
        }
    }

    private static float distance(Location here, Pin pin) {
        float[] result = new float[1];
        // distanceBetween writes the distance in metres into result[0]; a one-element array asks
        // for nothing else.
        Location.distanceBetween(here.getLatitude(), here.getLongitude(), pin.getLatitude(), pin.getLongitude(), result);
        return result[0];
    }

    private Button button(int text, OnClickListener click) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(click);
        return button;
    }

    public void showPanel() {
        // An already visible panel is left where it is.
        if (getPanelState() == PanelState.HIDDEN) {
            setPanelState(PanelState.ANCHORED);
        }
    }

    public void hidePanel() {
        setPanelState(PanelState.HIDDEN);
    }

    public void collapse() {
        setPanelState(PanelState.COLLAPSED);
    }

    public void expand() {
        setPanelState(PanelState.EXPANDED);
    }

    public boolean isHidden() {
        return getPanelState() == PanelState.HIDDEN;
    }

    public boolean isExpanded() {
        return getPanelState() == PanelState.EXPANDED;
    }

    /** An open panel goes away on back: true when it did. */
    public boolean handleBackPressed() {
        // Back hides the panel from any visible state, where the chat panel only collapses an
        // expanded one.
        if (isHidden()) {
            return false;
        }
        hidePanel();
        return true;
    }
}
