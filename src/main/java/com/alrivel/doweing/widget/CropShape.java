/*
 * Holds either a rounded rectangle or a circle, stored as fractions of a view's size, and clips a
 * canvas to it. Each setter clears the other shape. clip scales the fractions by the actual width
 * and height at draw time, so the shape follows size changes.
 */
package com.alrivel.doweing.widget;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * The clip shape of the FNCrop views, kept in fractions of the view's size.
 */
class CropShape {
    private float[] roundRect;
    private float[] circle;
    private Path.Direction direction = Path.Direction.CW;

    /**
     * All values are fractions: left 0.1 on a 300 px wide view is 30 px. rx scales by the width
     * and ry by the height.
     */
    void setRoundRect(float left, float top, float right, float bottom, float rx, float ry, Path.Direction direction) {
        roundRect = new float[]{left, top, right, bottom, rx, ry};
        circle = null;
        this.direction = direction;
    }

    void setCircle(float cx, float cy, float radius, Path.Direction direction) {
        circle = new float[]{cx, cy, radius};
        roundRect = null;
        this.direction = direction;
    }

    /** Saves the canvas, clips it to the shape and returns the count to restore. */
    int clip(Canvas canvas, int width, int height) {
        int save = canvas.save();
        Path path = new Path();
        if (roundRect != null) {
            path.addRoundRect(new RectF(roundRect[0] * width, roundRect[1] * height, roundRect[2] * width,
                    roundRect[3] * height), roundRect[4] * width, roundRect[5] * height, direction);
            canvas.clipPath(path);
        } else if (circle != null) {
            // The radius scales by the smaller side so the circle fits. For example, (0.5, 0.5,
            // 0.5) on 200 by 100 is centred at (100, 50) with radius 50.
            path.addCircle(circle[0] * width, circle[1] * height, circle[2] * Math.min(width, height), direction);
            canvas.clipPath(path);
        }
        // With no shape set, the canvas is saved but not clipped. The caller passes the returned
        // count to restoreToCount after drawing.
        return save;
    }
}
