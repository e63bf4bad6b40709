/*
 * Shows a dialog with a single-line text field and passes the trimmed text to the listener on
 * confirm; cancelling, or confirming blank text, calls nothing.
 */
package com.alrivel.doweing.fragment.group;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.alrivel.doweing.widget.ScreenScaler;

import tw.com.px.gx2.R;

/**
 * Asks for a word to search the group's items by; a non-empty word goes to the listener.
 */
public class GroupAddDialog {

    public interface TextSearchListener {
        void onSearch(String query);
    }

    private final Context context;
    private final TextSearchListener listener;

    public GroupAddDialog(Context context, ScreenScaler scaler, TextSearchListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void show(View anchor) {
        final EditText input = new EditText(context);
        input.setSingleLine(true);
        input.setHint(R.string.hint_search_text);
        new AlertDialog.Builder(context)
                .setTitle(R.string.title_search_text)
                .setView(input)
                .setNegativeButton(R.string.btn_later, null)
                .setPositiveButton(R.string.confirm_confirm, (dialog, which) -> {
                    // Trimming makes a field of only spaces count as empty, and "  park " arrives
                    // as "park".
                    String query = input.getText().toString().trim();
                    if (query.length() > 0) {
                        // The listener is called without a null check, so the dialog must be built
                        // with one.
                        listener.onSearch(query);
                    }
                })
                .show();
    }
}
