package com.alrivel.doweing.model.callback;

import com.alrivel.doweing.model.Chat;

import java.util.ArrayList;

/**
 * The chats loaded for an object (a group).
 */
public interface ChatsCallback<G> extends ItemCallback<G, ArrayList<Chat>> {
}
