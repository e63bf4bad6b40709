/*
 * Lists the group members whose role is EXPECTANT, each with buttons to let them in or turn them
 * away. Approve asks PostSender.changeRole to make the member a MEMBER and reject asks
 * PostSender.kick; both report to one callback per member that hides that member's buttons on
 * success. The rows are built once from group.getMembers() when the view is made, so they do not
 * change while the page is open.
 */
package com.alrivel.doweing.fragment.group;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alrivel.doweing.base.FragmentNavigator;
import com.alrivel.doweing.base.ScreenViews;
import com.alrivel.doweing.error.ApiError;
import com.alrivel.doweing.model.Constants;
import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.model.GroupMember;
import com.alrivel.doweing.model.PostSender;
import com.alrivel.doweing.model.callback.ItemCallback;

import tw.com.px.gx2.R;

/**
 * The members waiting to join the group; each can be let in (made a member) or turned away.
 */
public class ApproveMemberFragment extends Fragment {
    private Group2 group;

    public static void open(boolean animated, Group2 group) {
        ApproveMemberFragment fragment = new ApproveMemberFragment();
        fragment.group = group;
        FragmentNavigator.getInstance().showFragment(fragment, animated);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScreenViews screen = new ScreenViews(getContext(), getString(R.string.drawer_approve_title));
        // Without a group the page shows only its title.
        if (group == null) {
            return screen.root;
        }
        for (final GroupMember member : group.getMembers()) {
            // Only members still waiting get rows; everyone else is skipped.
            if (member.getRole() != Constants.GroupRole.EXPECTANT) {
                continue;
            }
            final TextView name = screen.addText(member.getName());
            // Listeners start null and are set below, once the callback that hides these two
            // buttons exists.
            final TextView approve = screen.addButton(getString(R.string.approve_member_title), null);
            final TextView reject = screen.addButton(getString(R.string.reject_member_title), null);
            // An error leaves both buttons visible so the choice can be made again; the name row
            // stays in either case.
            final ItemCallback<Group2, GroupMember> done = new ItemCallback<Group2, GroupMember>() {
                @Override
                public void onResult(ApiError error, Group2 target, GroupMember item) {
                    if (error == null) {
                        approve.setVisibility(View.GONE);
                        reject.setVisibility(View.GONE);
                    }
                }
            };
            approve.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PostSender.changeRole(group, member, Constants.GroupRole.MEMBER, done);
                }
            });
            reject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PostSender.kick(group, member, done);
                }
            });
        }
        return screen.root;
    }
}
