/*
 * Reports areAllItemsEnabled as false so the list asks isEnabled for each row, and isEnabled
 * defers to the subclass's isItemEnabled.
 */
package com.alrivel.doweing.widget;

import android.widget.BaseAdapter;

/**
 * BaseAdapter whose rows are enabled (clickable) as isItemEnabled says.
 */
public abstract class SimpleListAdapter extends BaseAdapter {

    public abstract boolean isItemEnabled(int position);

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return isItemEnabled(position);
    }
}
