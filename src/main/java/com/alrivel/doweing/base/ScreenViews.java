/*
 * Builds a plain scrolling page in code: a ScrollView holding one vertical column, padded 40 px on
 * every side, whose first row is the title. Callers add rows with addText or addButton, which
 * append in call order, and use root as their fragment's view.
 */
package com.alrivel.doweing.base;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import tw.com.px.gx2.R;

/**
 * The plain page the group drawer's screens are built of: a title and rows of text, scrolling.
 */
public class ScreenViews {
    public final ScrollView root;
    public final LinearLayout rows;

    public ScreenViews(Context context, String title) {
        root = new ScrollView(context);
        root.setBackgroundResource(R.color.dw_white);
        // A clickable root takes taps on empty parts of the page, so they do not reach views
        // behind it.
        root.setClickable(true);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        rows.setPadding(40, 40, 40, 40);
        root.addView(rows);
        // The title is the first row, raised from the 16 that addText sets to 20.
        addText(title).setTextSize(20);
    }

    public TextView addText(String text) {
        TextView view = new TextView(rows.getContext());
        view.setText(text);
        view.setTextSize(16);
        view.setPadding(0, 20, 0, 20);
        rows.addView(view);
        return view;
    }

    /** A text in the app's accent colour that runs the action when tapped. */
    public TextView addButton(String text, View.OnClickListener action) {
        TextView view = addText(text);
        view.setTextColor(rows.getContext().getResources().getColor(R.color.dw_primary));
        view.setOnClickListener(action);
        return view;
    }
}
