/*
 * Shows a group's bulletins as a static page. open keeps the group in a field and pushes a new
 * fragment through the navigator; onCreateView then queries the group's chats flagged as bulletins
 * and adds one text row per chat. The group is held only in that field, so the fragment has to
 * come from open.
 */
package com.alrivel.doweing.base.board;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.alrivel.doweing.base.FragmentNavigator;
import com.alrivel.doweing.base.ScreenViews;
import com.alrivel.doweing.model.Chat;
import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.model.RealmProvider;
import com.alrivel.doweing.model.User;
import com.alrivel.doweing.util.DateFormatter;

import tw.com.px.gx2.R;

/**
 * The group's bulletin board: its bulletins, newest last.
 */
public class BulletinBoardFragment extends Fragment {
    private Group2 group;

    public static void open(User user, Group2 group, boolean animated) {
        BulletinBoardFragment fragment = new BulletinBoardFragment();
        fragment.group = group;
        FragmentNavigator.getInstance().showFragment(fragment, animated);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScreenViews screen = new ScreenViews(getContext(), getString(R.string.drawer_bulletin_title));
        // Rows follow the order the query returns; each is the creation time as year-month-day
        // hour:minute, a line break, then the text.
        for (Chat chat : RealmProvider.getRealm().where(Chat.class).equalTo("groupId", group.getId())
                .equalTo("bulletin", true).findAll()) {
            screen.addText(DateFormatter.format(chat.getCreatedTime(), "yyyy-MM-dd HH:mm") + "\n" + chat.getText());
        }
        return screen.root;
    }
}
