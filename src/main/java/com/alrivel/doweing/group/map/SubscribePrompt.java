/*
 * Builds the prompt in code on each show: a white vertical box with the group's name and a
 * subscribe button, passed through the ScreenScaler, then wrapped in a new focusable PopupWindow
 * centered in the anchor's window. Nothing is kept between calls, so every show makes a fresh
 * popup and callback pairing.
 */
package com.alrivel.doweing.group.map;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alrivel.doweing.model.Group;
import com.alrivel.doweing.widget.ScreenScaler;

import tw.com.px.gx2.R;

/**
 * A popup over the home screen that offers to join a group or channel; its button hands the
 * group to the callback.
 */
public class SubscribePrompt {

    public interface PromptCallback {
        void onResult(Group group);
    }

    private final Activity activity;
    private final ScreenScaler scaler;

    public SubscribePrompt(Activity activity, ScreenScaler scaler) {
        this.activity = activity;
        this.scaler = scaler;
    }

    public void show(View anchor, final Group group, final PromptCallback callback) {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xFFFFFFFF);
        content.setPadding(50, 50, 50, 50);
        TextView name = new TextView(activity);
        name.setText(group.getName());
        name.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, 50);
        content.addView(name);
        Button subscribe = new Button(activity);
        subscribe.setText(R.string.btn_subscribe);
        content.addView(subscribe);
        // Called after both children are added, so the scaler is handed the complete tree before
        // the popup measures it.
        scaler.scale(content);

        final PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        subscribe.setOnClickListener(v -> {
            // Dismissed before the callback runs, so the popup is gone even if the callback opens
            // another screen; closing the popup any other way never calls the callback.
            popup.dismiss();
            callback.onResult(group);
        });
        popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }
}
