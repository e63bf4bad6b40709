/*
 * Lists the members checked in at one pin below a count of checked-in and not-checked-in members,
 * and rebuilds every row from scratch on each bind or refresh.
 */
package com.alrivel.doweing.fragment.group.view;

import android.content.Context;
import android.widget.TextView;

import com.alrivel.doweing.model.GroupMember;
import com.alrivel.doweing.model.Pin;

import java.util.ArrayList;
import java.util.Collection;

import tw.com.px.gx2.R;

/**
 * The check-ins of one pin: how many members checked in and who.
 */
public class GroupCardView extends GroupDialogView {

    /**
     * Kept by reference rather than copied, so refresh sees changes the caller makes to the same
     * collection.
     */
    private Collection<GroupMember> members = new ArrayList<>();

    public GroupCardView(Context context) {
        super(context, R.string.title_check_in_members);
    }

    public void bind(Collection<GroupMember> members, Pin pin) {
        this.members = members;
        this.pin = pin;
        refresh();
    }

    @Override
    public void refresh() {
        rows.removeAllViews();
        // Before bind, or after binding a null pin, the dialog stays empty.
        if (pin == null) {
            return;
        }
        // counts[0] is the number checked in and counts[1] the rest of the members.
        int[] counts = GroupViewFactory.countCheckIns(members, pin);
        TextView summary = new TextView(getContext());
        summary.setText(getContext().getString(R.string.check_in_counts, counts[0], counts[1]));
        rows.addView(summary);
        for (GroupMember member : GroupViewFactory.getCheckedInMembers(members, pin)) {
            TextView row = new TextView(getContext());
            row.setText(member.getName());
            rows.addView(row);
        }
    }
}
