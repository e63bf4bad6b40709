/*
 * Computes one scale factor at construction from the display metrics and a design size. It then
 * applies that factor to single numbers, or walks a view tree and rewrites layout sizes, margins,
 * paddings and text sizes in place.
 */
package com.alrivel.doweing.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Fits views to the device's screen: the sizes are given in px of a design screen (e.g.
 * 1080 x 1920 px) and scaled by the ratio of the screen's pixels to it.
 */
public class ScreenScaler {

    private final float factor;

    /**
     * mode 0 scales by the screen width.
     */
    public ScreenScaler(Context context, int designWidth, int designHeight, int mode) {
        android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Mode 0 divides the screen width by designWidth; any other mode divides the height by
        // designHeight. A 720 px wide screen against a 1080 px design gives about 0.667, so 300
        // becomes 200.
        factor = mode == 0 ? metrics.widthPixels / (float) designWidth : metrics.heightPixels / (float) designHeight;
    }

    public float scale(float pixels) {
        return pixels * factor;
    }

    /**
     * A margin that a GridLayout leaves undefined (Integer.MIN_VALUE) stays undefined.
     */
    private int scaleMargin(int margin) {
        return margin == Integer.MIN_VALUE ? margin : Math.round(scale(margin));
    }

    /**
     * Scales the view and its children: sizes, margins, paddings and text sizes.
     */
    public void scale(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            // Only positive sizes are scaled, so MATCH_PARENT (-1), WRAP_CONTENT (-2) and 0 keep
            // their meaning.
            if (params.width > 0) {
                params.width = Math.round(scale(params.width));
            }
            if (params.height > 0) {
                params.height = Math.round(scale(params.height));
            }
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
                margins.setMargins(scaleMargin(margins.leftMargin), scaleMargin(margins.topMargin),
                        scaleMargin(margins.rightMargin), scaleMargin(margins.bottomMargin));
            }
            // Setting the params back makes the view lay out again with the changed values.
            view.setLayoutParams(params);
        }
        // Padding is always scaled, with each side rounded to whole pixels.
        view.setPadding(Math.round(scale(view.getPaddingLeft())), Math.round(scale(view.getPaddingTop())),
                Math.round(scale(view.getPaddingRight())), Math.round(scale(view.getPaddingBottom())));
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // getTextSize is already in pixels, so the new size is set in px to avoid a second
            // unit conversion.
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(text.getTextSize()));
        }
        // Each call scales whatever values are present, so scaling the same view twice applies the
        // factor twice.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                scale(group.getChildAt(i));
            }
        }
    }
}
