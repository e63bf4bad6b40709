/*
 * Shows a group's members in a popup that drops below the map's action bar. showMembers refills
 * the rows and opens the popup if closed, while setMembers alone refreshes rows in place, for
 * example while it is already open. Rows are ordered by RealtimeManager's subscribed user ids for
 * the group, and the row matching the member given to setUserMember is starred, so that member
 * must be set before the rows are built. A tapped row passes this panel and its member to the
 * listener.
 */
package com.alrivel.doweing.fragment.group;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.model.GroupMember;
import com.alrivel.doweing.model.RealtimeManager;
import com.alrivel.doweing.widget.ScreenScaler;

import java.util.ArrayList;
import java.util.Collection;

import tw.com.px.gx2.R;

/**
 * The member list that drops from the group map's title: the members online first, then the
 * others, the member's own row marked; tapping a row hands the member to the listener.
 */
class ActionBarHelper {

    interface ActionBarListener {
        void onMemberClick(ActionBarHelper panel, GroupMember member);
    }

    private final Context context;
    private final View bar;
    private final LinearLayout rows;
    private final PopupWindow popup;
    private ActionBarListener listener;
    private GroupMember userMember;

    ActionBarHelper(Context context, View bar, ScreenScaler scaler) {
        this.context = context;
        this.bar = bar;
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        rows.setBackgroundColor(Color.WHITE);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(rows);
        // Focusable, so the popup takes key input while open and the back key closes it; the
        // scroll view lets a long list scroll inside it.
        popup = new PopupWindow(scroll, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    void setListener(ActionBarListener listener) {
        this.listener = listener;
    }

    void setUserMember(GroupMember member) {
        userMember = member;
    }

    boolean isShowing() {
        return popup.isShowing();
    }

    void dismiss() {
        popup.dismiss();
    }

    /** Opens the list under the action bar. */
    void showMembers(Group2 group, Collection<GroupMember> members) {
        setMembers(group, members);
        if (!popup.isShowing()) {
            popup.showAsDropDown(bar);
        }
    }

    /** Fills the list again: online members first. */
    void setMembers(Group2 group, Collection<GroupMember> members) {
        rows.removeAllViews();
        // Two passes keep input order inside each group: members A (online), B and C (online) give
        // A, C, B.
        ArrayList<Long> online = RealtimeManager.getInstance().getSubscribedUserIds(group);
        ArrayList<GroupMember> sorted = new ArrayList<>();
        for (GroupMember member : members) {
            if (online.contains(member.getUserId())) {
                sorted.add(member);
            }
        }
        // Rows with an index below this count get the online string, the rest the offline one;
        // with A, C, B that count is 2.
        int onlineCount = sorted.size();
        for (GroupMember member : members) {
            if (!online.contains(member.getUserId())) {
                sorted.add(member);
            }
        }
        for (int i = 0; i < sorted.size(); i++) {
            final GroupMember member = sorted.get(i);
            TextView row = new TextView(context);
            // With no userMember set, no row is starred.
            boolean own = userMember != null && userMember.getUserId() == member.getUserId();
            row.setText(context.getString(i < onlineCount ? R.string.member_online : R.string.member_offline,
                    member.getName() + (own ? " ★" : "")));
            row.setPadding(24, 16, 24, 16);
            // Inside a lambda this is the helper itself, so the listener gets the panel whose row
            // was tapped.
            row.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onMemberClick(this, member);
                }
            });
            rows.addView(row);
        }
    }
}
