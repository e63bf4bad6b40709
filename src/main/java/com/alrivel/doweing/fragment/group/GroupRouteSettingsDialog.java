/*
 * Shows a plain alert with a route's title, and a message filled from the route's colour, point
 * count, author name and creation time. Its single OK button just closes it. Rows that are not
 * routes produce no dialog.
 */
package com.alrivel.doweing.fragment.group;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.alrivel.doweing.fragment.group.adapter.GroupItem;
import com.alrivel.doweing.util.DateFormatter;
import com.alrivel.doweing.widget.ScreenScaler;

import tw.com.px.gx2.R;

/**
 * The details of a route row of the media panel: its title, colour, number of points, author and
 * day.
 */
class GroupRouteSettingsDialog {

    private final Context context;
    private final GroupItem item;

    GroupRouteSettingsDialog(Context context, ScreenScaler scaler, Bundle state, GroupItem item) {
        this.context = context;
        this.item = item;
    }

    void show(View anchor) {
        if (item.route == null) {
            return;
        }
        // An unknown owner shows as an empty author rather than stopping the dialog.
        String author = item.user != null ? item.user.getName() : "";
        new AlertDialog.Builder(context)
                .setTitle(item.route.getTitle())
                .setMessage(context.getString(R.string.route_details, item.route.getColor(), item.route.getPoints().size(),
                        author, DateFormatter.format(item.route.getCreatedTime(), "yyyy-MM-dd HH:mm")))
                .setPositiveButton(R.string.btn_ok, null)
                .show();
    }
}
