/*
 * Realm record holding only a group id, its primary key, fixed at construction.
 */
package com.alrivel.doweing.db;

import io.realm.annotations.PrimaryKey;

/**
 * A stored reference to a group.
 */
public class GroupRecord {

    @PrimaryKey
    private long id;

    public GroupRecord(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
