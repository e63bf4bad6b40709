/*
 * Maps an adapter position to the child view that currently shows it, since a ListView only holds
 * children for its visible rows.
 */
package com.alrivel.doweing.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * ListView that hands out the row view shown at an adapter position.
 */
public class FNListView extends ListView {
    public FNListView(Context context) {
        super(context);
    }

    public FNListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The row of that position, or null when it is not on screen. */
    public View getItemView(int position) {
        // With a first visible position of 10, position 12 gives child 2, and position 9 gives
        // null.
        int index = position - getFirstVisiblePosition();
        return index >= 0 && index < getChildCount() ? getChildAt(index) : null;
    }
}
