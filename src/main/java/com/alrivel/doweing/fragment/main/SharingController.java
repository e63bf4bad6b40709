/*
 * Builds a popup from a layout whose stop-all, extend-all and close views, and one row per group,
 * call back the listener with this controller, so one listener can tell several controllers apart.
 * The controller never dismisses itself; the listener decides, for example by calling dismiss.
 * setGroups may be called before or while the popup shows, since it rebuilds the rows in place.
 */
package com.alrivel.doweing.fragment.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alrivel.doweing.model.Group;
import com.alrivel.doweing.model.Group2;

import java.util.ArrayList;

import tw.com.px.gx2.R;

/**
 * The popup under the action bar's sharing indicator: the groups the location is shared with, and
 * stop all, extend all by 30 minutes and close.
 */
public class SharingController {

    public interface SharingControllerListener {
        void onStopAll(SharingController sharingController);

        void onExtendAll(SharingController sharingController, int seconds);

        void onGroupClick(SharingController sharingController, Group group);

        void onClose(SharingController sharingController);
    }

    /**
     * 30 × 60 = 1800 seconds, the amount always passed to onExtendAll.
     */
    private static final int EXTEND_SECONDS = 30 * 60;

    private final PopupWindow popup;
    private final LinearLayout groupList;
    private final SharingControllerListener listener;

    public SharingController(Context context, SharingControllerListener listener) {
        this.listener = listener;
        // Inflated with no parent, so the layout's root is attached nowhere until the PopupWindow
        // takes it as its content.
        View view = LayoutInflater.from(context).inflate(R.layout.popup_sharing_controller, null);
        groupList = view.findViewById(R.id.ll_sharing_groups);
        view.findViewById(R.id.txt_sharing_stop_all).setOnClickListener(v -> listener.onStopAll(this));
        view.findViewById(R.id.txt_sharing_extend_all).setOnClickListener(v -> listener.onExtendAll(this, EXTEND_SECONDS));
        view.findViewById(R.id.txt_sharing_close).setOnClickListener(v -> listener.onClose(this));
        // Full width, as tall as its content, and focusable, so it takes input focus while shown.
        popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    public void setGroups(ArrayList<Group2> groups) {
        // Old rows are cleared first, so each call shows exactly the given groups; an empty list
        // leaves no rows.
        groupList.removeAllViews();
        for (final Group2 group : groups) {
            TextView item = (TextView) LayoutInflater.from(groupList.getContext())
                    .inflate(R.layout.item_sharing_group, groupList, false);
            item.setText(group.getName());
            item.setOnClickListener(v -> listener.onGroupClick(this, group));
            groupList.addView(item);
        }
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    public void show(View anchor) {
        // The anchor only supplies the window to show in; the popup sits at its top with no
        // offset.
        popup.showAtLocation(anchor, android.view.Gravity.TOP, 0, 0);
    }

    public void dismiss() {
        popup.dismiss();
    }
}
