/*
 * Same shape as the other group list callbacks, with drawings as the list; G is the caller's group
 * type.
 */
package com.alrivel.doweing.model.callback;

import com.alrivel.doweing.error.ApiError;
import com.alrivel.doweing.model.Drawing;

import java.util.ArrayList;

/**
 * The drawings of a group loaded from the server, or the error.
 */
public interface DrawingsCallback<G> {
    void onResult(ApiError error, G group, ArrayList<Drawing> items);
}
