/*
 * Holds the single signed-in user for the process. Every method is synchronized on the one
 * instance, so TaskThreads calling getCurrentUserId see the latest sign-in.
 */
package com.alrivel.doweing.model;

import org.json.JSONObject;

import sdk.api.GroupServer;

/**
 * The signed-in user.
 */
public class SessionManager {

    private static SessionManager instance;

    private User currentUser;

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    /**
     * Signs in as the user of this name: the sign-in stand-in makes a local user, with no password.
     */
    public synchronized User signIn(String name) {
        // The server's answer goes through User.fromJson, which reuses the stored user with the
        // same id rather than making a second one.
        JSONObject json = GroupServer.getInstance().signIn(name);
        currentUser = User.fromJson(json);
        return currentUser;
    }

    public synchronized User getCurrentUser() {
        return currentUser;
    }

    /**
     * Null while nobody is signed in.
     */
    public synchronized Long getCurrentUserId() {
        return currentUser != null ? currentUser.getId() : null;
    }
}
