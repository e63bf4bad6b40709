/*
 * Routes a single divider-height value into the grid's vertical and horizontal spacing.
 */
package com.alrivel.doweing.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView whose divider height sets the space between its rows and columns.
 */
public class FNGridView extends GridView {
    public FNGridView(Context context) {
        super(context);
    }

    public FNGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * setDividerHeight(8) leaves 8 px between rows and 8 px between columns.
     */
    public void setDividerHeight(int height) {
        setVerticalSpacing(height);
        setHorizontalSpacing(height);
    }
}
