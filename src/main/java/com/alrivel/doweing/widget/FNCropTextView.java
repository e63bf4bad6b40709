/*
 * Clips a text view's onDraw to a circle whose centre and radius setCrop stores as fractions and
 * onDraw scales to the current size on every draw.
 */
package com.alrivel.doweing.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view clipped to a circle given in fractions of its size, such as a badge.
 */
public class FNCropTextView extends AppCompatTextView {

    private final Path clip = new Path();
    /**
     * centerX starts at -1, which leaves clipping off until setCrop is called; any negative
     * centerX turns it off.
     */
    private float centerX = -1, centerY, radius;
    private Path.Direction direction = Path.Direction.CW;

    public FNCropTextView(Context context) {
        super(context);
    }

    public FNCropTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Centre and radius as fractions of the width (radius: of the smaller side). */
    public void setCrop(float centerX, float centerY, float radius, Path.Direction direction) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.radius = radius;
        this.direction = direction;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Before the first layout the width is 0, so nothing is clipped.
        if (centerX >= 0 && getWidth() > 0) {
            clip.reset();
            // centerX scales by the width and centerY by the height: a 200 x 100 view with 0.5,
            // 0.5, 0.5 clips to a circle at (100, 50) with radius 50.
            clip.addCircle(centerX * getWidth(), centerY * getHeight(), radius * Math.min(getWidth(), getHeight()), direction);
            canvas.clipPath(clip);
        }
        super.onDraw(canvas);
    }
}
