/*
 * Builds a white horizontal bar of buttons that the owner lays over a screen with attach and
 * removes with detach or cancel. The pen and eraser buttons sit in their own inner row, so
 * setPanelExpanded can fold them away while undo and redo stay. Every button only reports to the
 * listener set with setListener; clicks while none is set do nothing. The bar is one view, so it
 * sits in at most one parent at a time.
 */
package com.alrivel.doweing.fragment.group;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alrivel.doweing.widget.ScreenScaler;

import tw.com.px.gx2.R;

/**
 * The tool bar of draw mode, laid over the screen: four pen colours, the eraser, undo and redo.
 * While a stroke is drawn the colours fold away.
 */
class DrawingController {

    interface GroupToolbarListener {
        void onUndo();

        /** 0 to 3 a pen colour, 4 the eraser. */
        void onColorSelected(int index);

        void onRedo();
    }

    /**
     * Text colours of the four pen buttons; a colour's position here is the index sent to
     * onColorSelected.
     */
    private static final int[] COLORS = {0xFF1E88E5, 0xFFFB8C00, 0xFFE53935, 0xFF43A047};

    private final Activity activity;
    private final LinearLayout bar;
    private final LinearLayout colors;
    private GroupToolbarListener listener;

    DrawingController(Activity activity, ScreenScaler scaler) {
        this.activity = activity;
        bar = new LinearLayout(activity);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackgroundColor(Color.WHITE);
        colors = new LinearLayout(activity);
        colors.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < COLORS.length; i++) {
            final int index = i;
            Button color = new Button(activity);
            color.setText(R.string.drawing_pen);
            color.setTextColor(COLORS[i]);
            color.setOnClickListener(v -> select(index));
            colors.addView(color);
        }
        Button eraser = new Button(activity);
        eraser.setText(R.string.drawing_eraser);
        // The eraser reports 4, one past the last pen index while COLORS holds four entries, which
        // is how the listener tells it from a pen.
        eraser.setOnClickListener(v -> select(4));
        colors.addView(eraser);
        bar.addView(colors);
        Button undo = new Button(activity);
        undo.setText(R.string.route_undo);
        undo.setOnClickListener(v -> {
            if (listener != null) {
                listener.onUndo();
            }
        });
        bar.addView(undo);
        Button redo = new Button(activity);
        redo.setText(R.string.drawing_redo);
        redo.setOnClickListener(v -> {
            if (listener != null) {
                listener.onRedo();
            }
        });
        bar.addView(redo);
    }

    private void select(int index) {
        if (listener != null) {
            listener.onColorSelected(index);
        }
    }

    void setListener(GroupToolbarListener listener) {
        this.listener = listener;
    }

    /** Puts the bar at the bottom of the given screen. */
    void attach(View root) {
        // Detaching first lets the bar move when it already sits in another parent; Android throws
        // when a view that has a parent is added again.
        detach();
        // A RelativeLayout needs its own params with a bottom rule; any other ViewGroup gets frame
        // params with bottom gravity, and a root that is no ViewGroup leaves the bar detached.
        if (root instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ((ViewGroup) root).addView(bar, params);
        } else if (root instanceof ViewGroup) {
            ((ViewGroup) root).addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
    }

    void detach() {
        if (bar.getParent() != null) {
            ((ViewGroup) bar.getParent()).removeView(bar);
        }
    }

    /** Leaves draw mode: the bar goes away. */
    void cancel() {
        detach();
    }

    void setPanelExpanded(boolean expanded) {
        colors.setVisibility(expanded ? View.VISIBLE : View.GONE);
    }

    /**
     * Unlike detach, this keeps the bar in its parent and only hides it, GONE so it takes no room.
     */
    void setPanelVisible(boolean visible) {
        bar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
