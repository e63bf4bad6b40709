/*
 * Holds a drop-down's entries and chosen index; ItemAdapter updates selection when the user picks
 * a different entry.
 */
package com.alrivel.doweing.ui.pin.field;

import android.widget.ArrayAdapter;

/**
 * A drop-down of the pin form and the index of its chosen entry.
 */
public class SpinnerField {
    public final ArrayAdapter<String> adapter;
    public int selection;

    public SpinnerField(ArrayAdapter<String> adapter, int selection) {
        this.adapter = adapter;
        this.selection = selection;
    }
}
