/*
 * Lets a caller change a stored record while RealmEntity.execute holds a transaction open.
 */
package com.alrivel.doweing.model;

import io.realm.Realm;

/**
 * One step of a write transaction on a stored record.
 */
public interface RecordUpdate<R> {
    void apply(Realm realm, R record);
}
