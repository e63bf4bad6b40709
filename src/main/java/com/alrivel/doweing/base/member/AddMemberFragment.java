/*
 * Shows the group's share link on a page with a button that hands it to another app. open keeps
 * the group in a field and pushes the fragment; onCreateView adds the link as text and a share
 * button. The link is read again when the button is tapped, so the shared text is the link at that
 * moment.
 */
package com.alrivel.doweing.base.member;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.alrivel.doweing.base.FragmentNavigator;
import com.alrivel.doweing.base.ScreenViews;
import com.alrivel.doweing.model.Group2;

import tw.com.px.gx2.R;

/**
 * Inviting members: the group's link, handed to another app to send.
 */
public class AddMemberFragment extends Fragment {
    private Group2 group;

    public static void open(boolean animated, Group2 group) {
        AddMemberFragment fragment = new AddMemberFragment();
        fragment.group = group;
        FragmentNavigator.getInstance().showFragment(fragment, animated);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScreenViews screen = new ScreenViews(getContext(), getString(R.string.drawer_add_member_title));
        screen.addText(group.getShareLink());
        screen.addButton(getString(R.string.group_share_link_title), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A text/plain send intent wrapped in a chooser makes Android ask which app to use
                // each time, with the share title as the heading.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, group.getShareLink());
                startActivity(Intent.createChooser(intent, getString(R.string.group_share_link_title)));
            }
        });
        return screen.root;
    }
}
