package io.realm.internal;

/**
 * Stand-in for the object store's column types (those that the app's proxies use).
 */
public enum ColumnType {
    INTEGER,
    STRING
}
