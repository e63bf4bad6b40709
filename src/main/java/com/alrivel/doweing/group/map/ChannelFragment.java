/*
 * Narrows the shared group list to channels and adapts its listener: a ChannelListener given to
 * setListener is wrapped in a GroupListListener that forwards subscribe requests unchanged and
 * group selections as onChannelSelected.
 */
package com.alrivel.doweing.group.map;

import com.alrivel.doweing.fragment.main.GroupListFragment;
import com.alrivel.doweing.model.Constants;
import com.alrivel.doweing.model.Group;

/**
 * The home screen's list of the user's channels; it follows a deep link only when the link does
 * not point into a group.
 */
public class ChannelFragment extends GroupListFragment {

    public interface ChannelListener {
        void onSubscribeRequested(Group group);

        void onChannelSelected(Group group);
    }

    private ChannelListener channelListener;

    public void setListener(ChannelListener listener) {
        channelListener = listener;
        super.setListener(new GroupListListener() {
            @Override
            public void onSubscribeRequested(Group group) {
                // The field is read at click time, so the listener set last gets the call.
                channelListener.onSubscribeRequested(group);
            }

            @Override
            public void onGroupSelected(Group group) {
                channelListener.onChannelSelected(group);
            }
        });
    }

    @Override
    protected boolean keeps(Group group) {
        // Every other group type is left out of this list.
        return group.getType() == Constants.GroupType.CHANNEL;
    }

    @Override
    protected boolean opensLinks() {
        return !groupContext;
    }
}
