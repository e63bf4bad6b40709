package com.alrivel.doweing.model;

/**
 * A model object kept in the local store.
 */
public abstract class BaseModel {

    /**
     * Re-reads the stored state. Objects kept in the store as themselves are always current, so
     * only record-backed entities have work to do here.
     */
    public void refresh() {
    }
}
