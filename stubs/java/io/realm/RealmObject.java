package io.realm;

import io.realm.internal.Row;

/**
 * Stand-in for the object store's base class of stored objects. An object made by Realm.createObject is in the store:
 * a generated proxy (io.realm.NAMERealmProxy) keeps its fields in a table row; an object of a class that has no proxy
 * is itself kept in the store.
 */
public abstract class RealmObject {
    /** The Realm that made or found the object; null for an object made with new. */
    protected Realm realm;
    /** The row of a proxy; null otherwise. */
    protected Row row;

    /** The object is in the store and its Realm is open. */
    public boolean isValid() {
        if (realm == null || realm.isClosed()) {
            return false;
        }
        return row != null ? row.isAttached() : realm.isStored(this);
    }
}
