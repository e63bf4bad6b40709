/*
 * Keeps a record of type R together with the key that finds it, and has the subclass read its
 * fields from the record again through bind after every change. execute looks the record up by
 * keyField and key inside a transaction. It stores the held record when nothing is found, applies
 * the update to the stored copy, keeps that copy and binds it. delete and refresh use the same
 * lookup.
 */
package com.alrivel.doweing.model;

import io.realm.Realm;

/**
 * Wraps a stored record: every update runs in a transaction on the stored copy (storing the record
 * first when it is new) and then binds the record's fields again.
 */
public abstract class RealmEntity<R> extends BaseModel {

    private final Class<R> recordClass;
    private final String keyField;
    private final long key;
    private R record;

    RealmEntity(Class<R> recordClass, String keyField, long key, R record) {
        this.recordClass = recordClass;
        this.keyField = keyField;
        this.key = key;
        this.record = record;
        // bind is called from this constructor, so a subclass's bind runs before the subclass's
        // own field initialisers and constructor body.
        bind(record, null);
    }

    abstract void bind(R record, Object[] params);

    private R find(Realm realm) {
        // Only the first match is used; null means nothing is stored under the key yet.
        return realm.where(recordClass).equalTo(keyField, key).findFirst();
    }

    /**
     * A null update only stores and re-binds the record.
     */
    void execute(final RecordUpdate<R> update) {
        RealmProvider.getRealm().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                R stored = find(realm);
                if (stored == null) {
                    stored = realm.copyToRealmOrUpdate(record);
                }
                if (update != null) {
                    update.apply(realm, stored);
                }
                record = stored;
            }
        });
        // bind runs after the transaction has finished, on the stored copy kept inside it.
        bind(record, null);
    }

    public void delete() {
        RealmProvider.getRealm().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                R stored = find(realm);
                if (stored != null) {
                    realm.delete(stored);
                }
            }
        });
    }

    @Override
    public void refresh() {
        R stored = find(RealmProvider.getRealm());
        if (stored != null) {
            record = stored;
            bind(stored, null);
        }
    }

    Object toRecord(Realm realm) {
        return record;
    }

    R getRecord() {
        return record;
    }
}
