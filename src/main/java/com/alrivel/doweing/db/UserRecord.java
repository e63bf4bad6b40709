/*
 * Realm record holding only a user id, its primary key, fixed at construction.
 */
package com.alrivel.doweing.db;

import io.realm.annotations.PrimaryKey;

/**
 * A stored reference to a user.
 */
public class UserRecord {

    @PrimaryKey
    private long id;

    public UserRecord(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
