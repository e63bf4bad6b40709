/*
 * Clips the drawing of a RelativeLayout's children through a CropShape sized to the layout's
 * current width and height; setRoundRectCrop stores the shape and invalidates to redraw.
 */
package com.alrivel.doweing.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout whose children are clipped to a rounded rectangle given in fractions of its size.
 */
public class FNCropRelativeLayout extends RelativeLayout {
    private final CropShape crop = new CropShape();

    public FNCropRelativeLayout(Context context) {
        super(context);
    }

    public FNCropRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRoundRectCrop(float left, float top, float right, float bottom, float rx, float ry, Path.Direction direction) {
        crop.setRoundRect(left, top, right, bottom, rx, ry, direction);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Clipping in dispatchDraw affects only the children, because the layout's own background
        // is drawn before it. restoreToCount then undoes the clip for anything drawn after the
        // children.
        int save = crop.clip(canvas, getWidth(), getHeight());
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }
}
