/*
 * Shows a confirm dialog naming one item and calls the share callback only when confirm is
 * pressed; titleOf finds the item's type when the dialog is shown.
 */
package com.alrivel.doweing.fragment.group;

import android.content.Context;
import android.view.View;

import com.alrivel.doweing.model.Drawing;
import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.Post;
import com.alrivel.doweing.model.Route;
import com.alrivel.doweing.model.User;
import com.alrivel.doweing.widget.FNAlert.FNAlertDialog;
import com.alrivel.doweing.widget.ScreenScaler;

import tw.com.px.gx2.R;

/**
 * Asks whether to share a pin, route, drawing or post of the group; on yes the caller builds and
 * sends the share.
 */
class GroupFragmentListener {

    interface ShareCallback {
        void onShare();
    }

    private final Context context;
    /**
     * Any object may be passed; only Pin, Route, Post and Drawing get a text.
     */
    private final Object feature;
    private final ShareCallback callback;

    GroupFragmentListener(Context context, ScreenScaler scaler, Group2 group, User user, Object feature, ShareCallback callback) {
        this.context = context;
        this.feature = feature;
        this.callback = callback;
    }

    void show(View anchor) {
        new FNAlertDialog(context)
                .setTitleText(context.getString(R.string.title_share))
                .setContentText(titleOf(feature))
                .setCancelText(context.getString(R.string.btn_later))
                .setConfirmText(context.getString(R.string.title_share))
                .showCancelButton(true)
                .setConfirmClickListener(dialog -> {
                    dialog.dismiss();
                    // callback is called without a null check, so one must be given.
                    callback.onShare();
                })
                .show();
    }

    private String titleOf(Object item) {
        // Pins, routes and posts show their own title; a drawing shows a fixed label; anything
        // else, null included, gives an empty text.
        if (item instanceof Pin) {
            return ((Pin) item).getTitle();
        } else if (item instanceof Route) {
            return ((Route) item).getTitle();
        } else if (item instanceof Post) {
            return ((Post) item).getTitle();
        } else if (item instanceof Drawing) {
            return context.getString(R.string.marker_drawing);
        }
        return "";
    }
}
