/*
 * Loads the user's groups from ChannelService when the view is created, whenever the pager settles
 * here and on each refresh. It keeps the groups keeps accepts and shows their names. groups and
 * the adapter's names are filled together, so a tapped position indexes the same group. After
 * every successful load a pending deep link is checked against the list and opened once through
 * GroupMapFragment. Without a user nothing is fetched.
 */
package com.alrivel.doweing.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alrivel.doweing.base.BaseFragment;
import com.alrivel.doweing.error.ApiError;
import com.alrivel.doweing.fragment.group.GroupMapFragment;
import com.alrivel.doweing.model.ChannelService;
import com.alrivel.doweing.model.Constants;
import com.alrivel.doweing.model.Group;
import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.model.User;
import com.alrivel.doweing.model.callback.ItemCallback;

import java.util.ArrayList;

/**
 * The home screen's list of the user's groups (channels are on their own tab). A tap selects a
 * group; a group the user is not a member of yet asks to join instead. A deep link's ids, once
 * the list holds their group, open that group's map at the linked item.
 */
public class GroupListFragment extends BaseFragment {

    public interface GroupListListener {
        void onSubscribeRequested(Group group);

        void onGroupSelected(Group group);
    }

    User user;
    private GroupListListener listener;
    protected boolean groupContext;
    /**
     * The deep link's target ids; a null groupId means no link is pending.
     */
    Long groupId;
    Long pointId;
    Long routeId;
    Long drawingId;
    Long postId;

    /**
     * In the same order as the adapter's names, so list positions index it directly.
     */
    final ArrayList<Group> groups = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public void setUser(User user) {
        this.user = user;
    }

    public void setListener(GroupListListener listener) {
        this.listener = listener;
    }

    /** The deep link points into a group (not a channel). */
    public void setGroupContext(boolean groupContext) {
        this.groupContext = groupContext;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public void setPointId(Long pointId) {
        this.pointId = pointId;
    }

    public void setRouteId(Long routeId) {
        this.routeId = routeId;
    }

    public void setDrawingId(Long drawingId) {
        this.drawingId = drawingId;
    }

    public void setPostId(Long postId) {
        this.postId = postId;
    }

    /** Whether this tab lists the group. */
    protected boolean keeps(Group group) {
        // Keeps every type except CHANNEL; a subclass can override this to list other groups.
        return group.getType() != Constants.GroupType.CHANNEL;
    }

    /** Whether this tab opens the deep link's group. */
    protected boolean opensLinks() {
        return true;
    }

    void select(Group group) {
        if (listener == null) {
            return;
        }
        Constants.GroupRole role = group.getRole();
        // Invitees and users with no role are asked to join instead of opening the group.
        if (role == Constants.GroupRole.INVITEE || role == Constants.GroupRole.EMPTY) {
            listener.onSubscribeRequested(group);
        } else {
            listener.onGroupSelected(group);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(requireContext());
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> select(groups.get(position)));
        refresh();
        return listView;
    }

    /** Reloads the user's groups from the server. */
    public void refresh() {
        if (user == null) {
            return;
        }
        ChannelService.fetchGroups(user, null, new ItemCallback<User, ArrayList<Group>>() {
            @Override
            public void onResult(ApiError error, User target, ArrayList<Group> result) {
                // A reply that arrives after the fragment has left its activity, or a failed one,
                // is dropped, and the old list stays.
                if (!isAdded() || error != null) {
                    return;
                }
                groups.clear();
                adapter.clear();
                for (Group group : result) {
                    if (keeps(group)) {
                        groups.add(group);
                        adapter.add(group.getName());
                    }
                }
                // Any load may be the first to contain the linked group, so the link is tried
                // again after each one.
                openDeepLink();
            }
        });
    }

    /** The pager came to rest on this page. */
    public void onPageSettled() {
        refresh();
    }

    private void openDeepLink() {
        // Nothing to do without a pending link, or on a tab that does not open links.
        if (groupId == null || !opensLinks()) {
            return;
        }
        for (Group group : groups) {
            if (group.getId() == groupId) {
                // A link is followed once.
                groupId = null;
                // A route id wins over a drawing id when both are set, so route 7 and drawing 9
                // give 7.
                Long mediaId = routeId != null ? routeId : drawingId;
                // pointId, mediaId and postId are passed on as set and are not cleared; only
                // groupId is.
                GroupMapFragment.open(false, user, (Group2) group, false, true, pointId, null, mediaId, postId);
                return;
            }
        }
    }
}
