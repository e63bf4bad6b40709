/*
 * Reports a group's posts together with the group of type G and an error that is null on success.
 */
package com.alrivel.doweing.model.callback;

import com.alrivel.doweing.error.ApiError;
import com.alrivel.doweing.model.Post;

import java.util.ArrayList;

/**
 * The posts of a group loaded from the server, or the error.
 */
public interface PostsCallback<G> {
    void onResult(ApiError error, G group, ArrayList<Post> items);
}
