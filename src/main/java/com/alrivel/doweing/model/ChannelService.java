/*
 * Requests the user's groups from the server; each group is parsed and stored through
 * Group2.fromJson, and the callback receives the same user with the list or an error.
 */
package com.alrivel.doweing.model;

import com.alrivel.doweing.model.callback.ItemCallback;

import java.util.ArrayList;

/**
 * The server calls about the user's groups and channels.
 */
public class ChannelService {

    /**
     * The groups the user belongs to, each with the user's role. The callers give no options
     * (null).
     */
    public static void fetchGroups(final User user, Object options, final ItemCallback<User, ArrayList<Group>> callback) {
        ServerCall.start("GET", "/users/" + user.getId() + "/groups", null,
                ServerCall.<Group>list(Group2::fromJson), (error, groups) -> callback.onResult(error, user, groups));
    }
}
