/*
 * onResult has the same shape as ServerCall's Done, so callback::onResult can be passed straight
 * to ServerCall.start.
 */
package com.alrivel.doweing.model.callback;

import com.alrivel.doweing.error.ApiError;

/**
 * The answer to a server call about one object: an error (null on success) and the object.
 */
public interface ResultCallback<T> {
    void onResult(ApiError error, T result);
}
