package io.realm.internal;

/**
 * Stand-in for the object store's mark of a generated proxy class: a RealmObject whose fields live in a table row.
 */
public interface RealmObjectProxy {
}
