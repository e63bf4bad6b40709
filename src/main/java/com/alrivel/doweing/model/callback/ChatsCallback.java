/*
 * G lets the caller choose how the group is represented; it arrives together with the chat list
 * and the error.
 */
package com.alrivel.doweing.model.callback;

import com.alrivel.doweing.error.ApiError;
import com.alrivel.doweing.model.Chat;

import java.util.ArrayList;

/**
 * The chats of a group loaded from the server, or the error.
 */
public interface ChatsCallback<G> {
    void onResult(ApiError error, G group, ArrayList<Chat> items);
}
