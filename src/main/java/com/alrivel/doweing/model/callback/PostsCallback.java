package com.alrivel.doweing.model.callback;

import com.alrivel.doweing.model.Post;

import java.util.ArrayList;

/**
 * The posts loaded for an object (a group).
 */
public interface PostsCallback<G> extends ItemCallback<G, ArrayList<Post>> {
}
