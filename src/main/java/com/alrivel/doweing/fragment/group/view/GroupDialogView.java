/*
 * The base dialog for the map's pin prompts: the constructor builds an optional title above a
 * scrolling column, and subclasses fill rows. pins and pin are the shared state. setPins and
 * addPin change the list and then call refresh, which does nothing here and which subclasses
 * override to rebuild rows.
 */
package com.alrivel.doweing.fragment.group.view;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alrivel.doweing.model.Pin;

import java.util.ArrayList;

/**
 * A prompt of the group map about pins near the member (check-in, audio guide, speed camera): a
 * dialog with a title and a list of rows.
 */
public class GroupDialogView extends Dialog {

    protected final LinearLayout rows;
    protected Pin pin;
    /** The pins the rows show (check-in and audio-guide prompts). */
    protected final ArrayList<Pin> pins = new ArrayList<>();

    public GroupDialogView(Context context, int titleRes) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // 16dp converted to pixels; at density 3.0 this gives 48.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        // A title of 0 leaves out the title view.
        if (titleRes != 0) {
            TextView title = new TextView(context);
            title.setText(titleRes);
            title.setTextSize(18);
            content.addView(title);
        }
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(rows);
        content.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(content);
    }

    /**
     * Copies the elements, so later changes to the caller's list do not reach the prompt.
     */
    public void setPins(ArrayList<Pin> pins) {
        this.pins.clear();
        this.pins.addAll(pins);
        refresh();
    }

    public void addPin(Pin pin) {
        // A pin whose id is already listed is ignored, and no refresh follows.
        for (Pin shown : pins) {
            if (shown.getId() == pin.getId()) {
                return;
            }
        }
        pins.add(pin);
        refresh();
    }

    /** Builds the rows again from the pins. */
    public void refresh() {
    }

    public boolean isOpen() {
        return isShowing();
    }

    /** The pin the prompt is about, if it shows one. */
    public Pin getPin() {
        return pin;
    }
}
