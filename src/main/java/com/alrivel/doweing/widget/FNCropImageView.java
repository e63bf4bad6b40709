/*
 * Draws an image view through a CropShape. The setters hand the shape's values to crop and
 * invalidate, and onDraw has crop clip the canvas to the view's current width and height before
 * the image is drawn.
 */
package com.alrivel.doweing.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView clipped to a rounded rectangle or a circle. The shape is given in fractions of the
 * view's size: left, top, right, bottom and the corner radii of the width and height, or the
 * centre and the radius (of the smaller side).
 */
public class FNCropImageView extends AppCompatImageView {
    private final CropShape crop = new CropShape();

    public FNCropImageView(Context context) {
        super(context);
    }

    public FNCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRoundRectCrop(float left, float top, float right, float bottom, float rx, float ry, Path.Direction direction) {
        crop.setRoundRect(left, top, right, bottom, rx, ry, direction);
        // invalidate makes the next onDraw use the new shape.
        invalidate();
    }

    public void setCircleCrop(float cx, float cy, float radius, Path.Direction direction) {
        crop.setCircle(cx, cy, radius, direction);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The clip covers only super.onDraw; restoreToCount with the value clip returned drops it
        // afterwards. The background is drawn before onDraw, so it is never clipped.
        int save = crop.clip(canvas, getWidth(), getHeight());
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
