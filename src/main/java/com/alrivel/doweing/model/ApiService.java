/*
 * Starts user-related server requests through ServerCall and hands the parsed result or error to
 * the caller's callback.
 */
package com.alrivel.doweing.model;

import com.alrivel.doweing.model.callback.ItemCallback;
import com.alrivel.doweing.model.callback.ResultCallback;

/**
 * The server calls about the user.
 */
public class ApiService {

    public static void fetchUser(User user, ResultCallback<User> callback) {
        // GET on the user's path, parsing one User from the response.
        ServerCall.start("GET", "/users/" + user.getId(), null, ServerCall.one(User::fromJson), callback::onResult);
    }

    /**
     * Joins the group: at once for an open group or a channel (whose channel is then listened
     * to), else as a member waiting for approval.
     */
    public static void subscribe(final User user, Group group, final ItemCallback<User, Group> callback) {
        ServerCall.start("POST", "/groups/" + group.getId() + "/members", null,
                ServerCall.one(Group2::fromJson), (error, joined) -> {
                    // Subscriptions are synced only after a successful join; the callback is
                    // always called, with the same user and either the joined group parsed as
                    // Group2 or the error.
                    if (error == null) {
                        RealtimeManager.getInstance().syncSubscriptions();
                    }
                    callback.onResult(error, user, joined);
                });
    }
}
