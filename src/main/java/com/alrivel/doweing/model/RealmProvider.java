/*
 * Hands out Realm's default instance, which every model lookup and write here uses.
 */
package com.alrivel.doweing.model;

import io.realm.Realm;

/**
 * The local store.
 */
public class RealmProvider {

    public static Realm getRealm() {
        return Realm.getDefaultInstance();
    }
}
