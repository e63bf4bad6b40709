/*
 * A SwitchCompat subclass that only passes both constructors through and adds no behaviour of its
 * own.
 */
package com.alrivel.doweing.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * On/off switch of the app's rows.
 */
public class FNSwitch extends SwitchCompat {
    public FNSwitch(Context context) {
        super(context);
    }

    public FNSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
