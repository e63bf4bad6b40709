/*
 * Keeps one expanded flag and maps it to the maximum line count: three lines when collapsed, no
 * limit when expanded. The constructor starts collapsed and installs a click listener that flips
 * the flag.
 */
package com.alrivel.doweing.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text that shows its first lines while collapsed and all of it when expanded; a tap toggles.
 */
public class FNExpandableTextView extends AppCompatTextView {
    private static final int COLLAPSED_LINES = 3;
    private boolean expanded;

    public FNExpandableTextView(Context context) {
        this(context, null);
    }

    public FNExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setExpanded(false);
        // Any other click listener later set on this view replaces the toggle, and the text then
        // stays at its current line limit.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setExpanded(!expanded);
            }
        });
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
    }
}
