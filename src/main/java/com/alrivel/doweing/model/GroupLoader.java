/*
 * Server calls for one post: deletePost removes it on the server and then from the store, and the
 * comment calls pass the post back with the new or deleted comment.
 */
package com.alrivel.doweing.model;

import com.alrivel.doweing.model.callback.ItemCallback;
import com.alrivel.doweing.model.callback.ResultCallback;

/**
 * The server calls about one post.
 */
public class GroupLoader {

    /**
     * Deletes the post on the server, then locally.
     */
    public static void deletePost(final Post post, final ResultCallback<Post> callback) {
        ServerCall.start("DELETE", "/posts/" + post.getPostId(), null, json -> {
            // Runs in the step that handles the server's answer, after the DELETE request.
            post.delete();
            return post;
        }, callback::onResult);
    }

    public static void addComment(final Post post, String text, final ItemCallback<Post, PostComment> callback) {
        ServerCall.start("POST", "/posts/" + post.getPostId() + "/comments", GroupSync.body("body", text),
                ServerCall.one(PostComment::fromJson), (error, comment) -> {
                    // the post as stored now, with the new comment
                    post.refresh();
                    callback.onResult(error, post, comment);
                });
    }

    public static void deleteComment(final Post post, final PostComment comment, final ItemCallback<Post, PostComment> callback) {
        // GroupSync does the deletion; its answer is wrapped here so the callback also gets the
        // post.
        GroupSync.deleteComment(comment, (error, deleted) -> callback.onResult(error, post, deleted));
    }
}
