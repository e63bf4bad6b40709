/*
 * Turns the server's post JSON into the SDK's SocialPost and passes it to Post, which either
 * creates a stored post or updates the existing one. PostSender uses store as the reader for every
 * answer about posts. All comments arrive as one complete page.
 */
package com.alrivel.doweing.model;

import com.alrivel.doweing.model.callback.ResultCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import sdk.api.social.PagedList;
import sdk.api.social.SocialComment;
import sdk.api.social.SocialPost;

/**
 * Loads posts from the server into the local store.
 */
public class PostLoader {

    public static void fetch(long postId, ResultCallback<Post> callback) {
        ServerCall.start("GET", "/posts/" + postId, null, ServerCall.one(PostLoader::store), callback::onResult);
    }

    /**
     * Stores the server's post: updates the stored one or makes it.
     */
    static Post store(JSONObject json) {
        SocialPost socialPost = toSocialPost(json);
        // The post is looked up by the answered id, so a repeated answer updates the stored post
        // instead of creating a second one.
        Post post = Post.findById(socialPost.id);
        if (post == null) {
            // The author and group are passed as null.
            return Post.fromSocialPost(socialPost, null, null);
        }
        post.update(socialPost, null, null);
        return post;
    }

    /**
     * The server's post data, with all its comments.
     */
    static SocialPost toSocialPost(JSONObject json) {
        SocialPost post = new SocialPost();
        post.id = json.optLong("id");
        post.userId = json.optLong("userId");
        post.groupId = json.optLong("groupId");
        post.title = json.optString("title", "");
        post.body = json.optString("body", "");
        post.picturePath = json.optString("picturePath", null);
        post.link = json.optString("link", "");
        post.createdTime = json.optLong("createdTime");
        post.updatedTime = json.optLong("updatedTime");
        // The has check keeps parentId null when the field is absent, instead of optLong's default
        // of 0.
        post.parentId = json.has("parentId") ? json.optLong("parentId") : null;
        post.comments = new PagedList<>();
        JSONArray comments = json.optJSONArray("comments");
        for (int i = 0; comments != null && i < comments.length(); i++) {
            JSONObject item = comments.optJSONObject(i);
            SocialComment comment = new SocialComment();
            comment.id = item.optLong("id");
            comment.userId = item.optLong("userId");
            comment.body = item.optString("body");
            comment.createdTime = item.optLong("createdTime");
            // Likewise, a missing deletedTime stays null, meaning the comment is not deleted.
            comment.deletedTime = item.has("deletedTime") ? item.optLong("deletedTime") : null;
            post.comments.items.add(comment);
        }
        // loaded and total are both set to the number of comments read; for example, 3 comments
        // give 3 and 3.
        post.comments.loaded = post.comments.total = post.comments.items.size();
        return post;
    }
}
