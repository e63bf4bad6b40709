/*
 * Defines callbacks for a group's realtime channel, all of them no-ops by default. A listener
 * overrides only the events it needs and can limit them to some groups through getGroupIds.
 */
package com.alrivel.doweing.model.listener;

import com.alrivel.doweing.model.Audio;
import com.alrivel.doweing.model.Chat;
import com.alrivel.doweing.model.Drawing;
import com.alrivel.doweing.model.MemberLocation;
import com.alrivel.doweing.model.Picture;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.Post;
import com.alrivel.doweing.model.PostComment;
import com.alrivel.doweing.model.Route;
import com.alrivel.doweing.model.Video;

/**
 * What RealtimeManager reports of a group's channel; a listener overrides what it wants.
 */
public interface RealtimeListener {
    /** The groups whose events the listener hears; null for every group. */
    default Long[] getGroupIds() {
        return null;
    }


    /**
     * Carries no group id, unlike every other callback here.
     */
    default void onReconnected() {}

    /**
     * Gives a whole batch of user ids for one group at once.
     */
    default void onUsersAlreadySubscribed(long groupId, long[] userIds) {}

    /**
     * Reports one user joining a group's channel; onUserUnsubscribed is its counterpart.
     */
    default void onUserSubscribed(long groupId, long userId) {}

    default void onUserUnsubscribed(long groupId, long userId) {}

    default void onMemberLocationChanged(long groupId, long userId, MemberLocation location) {}

    /**
     * Each added, updated and removed callback passes the group id first and then the affected
     * model object.
     */
    default void onPinAdded(long groupId, Pin pin) {}

    default void onPinUpdated(long groupId, Pin pin) {}

    default void onPinRemoved(long groupId, Pin pin) {}

    default void onPostAdded(long groupId, Post post) {}

    default void onPostUpdated(long groupId, Post post) {}

    default void onPostRemoved(long groupId, Post post) {}

    default void onDrawingAdded(long groupId, Drawing drawing) {}

    default void onDrawingUpdated(long groupId, Drawing drawing) {}

    default void onDrawingRemoved(long groupId, Drawing drawing) {}

    default void onRouteAdded(long groupId, Route route) {}

    default void onRouteUpdated(long groupId, Route route) {}

    default void onRouteRemoved(long groupId, Route route) {}

    default void onChatAdded(long groupId, Chat chat) {}

    default void onChatUpdated(long groupId, Chat chat) {}

    default void onChatRemoved(long groupId, Chat chat) {}

    /**
     * Comments, audio, video and pictures have only added and removed callbacks, with no updated
     * one.
     */
    default void onCommentAdded(long groupId, PostComment comment) {}

    default void onCommentRemoved(long groupId, PostComment comment) {}

    default void onAudioAdded(long groupId, Audio audio) {}

    default void onAudioRemoved(long groupId, Audio audio) {}

    default void onVideoAdded(long groupId, Video video) {}

    default void onVideoRemoved(long groupId, Video video) {}

    default void onPictureAdded(long groupId, Picture picture) {}

    default void onPictureRemoved(long groupId, Picture picture) {}
}
