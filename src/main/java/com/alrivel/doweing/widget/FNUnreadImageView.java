/*
 * An image view subclass whose two constructors pass straight to AppCompatImageView; it adds no
 * state or drawing of its own.
 */
package com.alrivel.doweing.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The bulletin-board button of the group map.
 */
public class FNUnreadImageView extends AppCompatImageView {

    public FNUnreadImageView(Context context) {
        super(context);
    }

    public FNUnreadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
