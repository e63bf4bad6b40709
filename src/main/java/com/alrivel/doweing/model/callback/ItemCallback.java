/*
 * T and R are independent, so this callback also fits calls that return a different kind of object
 * than the one they act on.
 */
package com.alrivel.doweing.model.callback;

import com.alrivel.doweing.error.ApiError;

/**
 * The answer to a server call on an object: an error (null on success), the object the call was
 * made on, and what the call gave (a created item, a list, ...).
 */
public interface ItemCallback<T, R> {
    void onResult(ApiError error, T target, R item);
}
