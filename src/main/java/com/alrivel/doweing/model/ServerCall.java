/*
 * Runs one group-server request on its own TaskThread and turns the answer's JSON into a result
 * with a Reader. The error and the result then go to a Done on the main thread. start is the only
 * way in. one and list build Readers that unwrap the answer's data field around a per-item Reader.
 * On error the result is null; on success the error is null, and the result is whatever the Reader
 * returned.
 */
package com.alrivel.doweing.model;

import com.alrivel.doweing.error.ApiError;

import data.http.api.client.response.ApiResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sdk.api.GroupServer;

import java.util.ArrayList;

/**
 * One call to the group server on a TaskThread: the answer's data is read into model objects on
 * that thread, and the result is handed to the main thread.
 */
class ServerCall<T> extends BackgroundTask {

    interface Reader<T> {
        T read(JSONObject json) throws JSONException;
    }

    interface Done<T> {
        void onDone(ApiError error, T result);
    }

    private final String method;
    private final String path;
    private final JSONObject body;
    private final Reader<T> reader;
    private final Done<T> done;

    private ServerCall(String method, String path, JSONObject body, Reader<T> reader, Done<T> done) {
        this.method = method;
        this.path = path;
        this.body = body;
        this.reader = reader;
        this.done = done;
    }

    static <T> void start(String method, String path, JSONObject body, Reader<T> reader, Done<T> done) {
        new TaskThread(new ServerCall<>(method, path, body, reader, done)).start();
    }

    /**
     * Reads the object the server answered with.
     */
    static <T> Reader<T> one(final Reader<T> item) {
        // Throws JSONException, which run turns into an error, when data is missing or is not an
        // object.
        return answer -> item.read(answer.getJSONObject("data"));
    }

    /**
     * Reads the list the server answered with, item by item.
     */
    static <T> Reader<ArrayList<T>> list(final Reader<T> item) {
        return answer -> {
            JSONArray array = answer.getJSONArray("data");
            ArrayList<T> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // One bad item fails the whole list: the exception leaves the loop and no partial
                // list is returned.
                list.add(item.read(array.getJSONObject(i)));
            }
            return list;
        };
    }

    @Override
    public void run() {
        Long userId = SessionManager.getInstance().getCurrentUserId();
        // Without a signed-in user the request goes out with user id 0.
        ApiResult answer = GroupServer.getInstance().request(userId != null ? userId : 0, method, path, body);
        ApiError error = answer.code != 0 ? ApiError.fromResponse(answer) : null;
        T result = null;
        if (error == null) {
            try {
                result = reader.read(answer.json);
            } catch (JSONException e) {
                // A reading failure is reported as code 400 with the exception's message, so
                // callers handle it like a server error.
                error = ApiError.fromResponse(new ApiResult(400, e.getMessage(), null));
            }
        }
        final ApiError finalError = error;
        final T finalResult = result;
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                done.onDone(finalError, finalResult);
            }
        });
    }
}
