/*
 * Shows a group's bulletins in a popup that drops below an anchor view. The popup and its row
 * column are made once in the constructor and reused: setItems rebuilds the rows and may open it,
 * the last row dismisses it and then calls the listener's onMinimize, and clear empties and
 * dismisses it without calling the listener.
 */
package com.alrivel.doweing.base.bulletin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alrivel.doweing.model.Chat;
import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.model.User;
import com.alrivel.doweing.util.DateFormatter;
import com.alrivel.doweing.widget.ScreenScaler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import tw.com.px.gx2.R;

/**
 * The group's bulletins, newest first, in a board that opens under the action bar; its last row
 * folds the board away, which the listener hears.
 */
public class BulletinAdapter {

    public interface MapEventListener {
        void onMinimize();
    }

    private final Context context;
    private final View anchor;
    private final LinearLayout rows;
    private final PopupWindow popup;
    private MapEventListener listener;

    public BulletinAdapter(User user, Group2 group, Context context, View anchor, ScreenScaler scaler) {
        this.context = context;
        this.anchor = anchor;
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        rows.setBackgroundColor(Color.WHITE);
        // Not focusable, so the window beneath keeps key input while the board is open.
        popup = new PopupWindow(rows, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public void setListener(MapEventListener listener) {
        this.listener = listener;
    }

    /** Shows the bulletins, newest first, and opens the board. */
    public void setItems(Collection<Chat> bulletins) {
        ArrayList<Chat> sorted = new ArrayList<>(bulletins);
        // Compares b to a for descending time: bulletins made at 100 and 200 come out as 200, then
        // 100.
        Collections.sort(sorted, (a, b) -> Long.compare(b.getCreatedTime(), a.getCreatedTime()));
        rows.removeAllViews();
        for (Chat bulletin : sorted) {
            TextView row = new TextView(context);
            row.setText(DateFormatter.format(bulletin.getCreatedTime(), "MM-dd HH:mm") + "  " + bulletin.getText());
            row.setPadding(24, 12, 24, 12);
            rows.addView(row);
        }
        TextView minimize = new TextView(context);
        minimize.setText(R.string.bulletin_minimize);
        minimize.setPadding(24, 12, 24, 12);
        // Dismisses first, then tells the listener if one is set; with none set the board only
        // closes.
        minimize.setOnClickListener(v -> {
            popup.dismiss();
            if (listener != null) {
                listener.onMinimize();
            }
        });
        rows.addView(minimize);
        // Opens only when there is at least one bulletin, the board is closed and the anchor is
        // attached to a window (a null window token means it is not, and showAsDropDown needs
        // one). An empty list leaves an already showing board open with just the fold row, and a
        // showing board refreshes in place.
        if (!sorted.isEmpty() && !popup.isShowing() && anchor.getWindowToken() != null) {
            popup.showAsDropDown(anchor);
        }
    }

    /** Empties and closes the board. */
    public void clear() {
        rows.removeAllViews();
        popup.dismiss();
    }
}
