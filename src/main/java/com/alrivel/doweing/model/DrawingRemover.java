/*
 * Server calls for one drawing: fetch stores the server's copy through Drawing.fromJson, and
 * remove deletes it on the server and then locally.
 */
package com.alrivel.doweing.model;

import com.alrivel.doweing.model.callback.ResultCallback;

/**
 * The server calls about one drawing.
 */
public class DrawingRemover {

    public static void fetch(long drawingId, ResultCallback<Drawing> callback) {
        ServerCall.start("GET", "/drawings/" + drawingId, null, ServerCall.one(Drawing::fromJson), callback::onResult);
    }

    /**
     * Deletes the drawing on the server, then locally.
     */
    public static void remove(final Drawing drawing, final ResultCallback<Drawing> callback) {
        ServerCall.start("DELETE", "/drawings/" + drawing.getId(), null, json -> {
            // Runs in the step that handles the server's answer, after the DELETE request.
            drawing.delete();
            return drawing;
        }, callback::onResult);
    }
}
