package io.realm.internal;

import io.realm.exceptions.RealmMigrationNeededException;

import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for the object store's column indices of one class: a proxy's subclass finds them by field name.
 */
public abstract class ColumnInfo {
    private Map<String, Long> indicesMap = Collections.emptyMap();

    protected final long getValidColumnIndex(String realmPath, Table table, String className, String columnName) {
        long index = table.getColumnIndex(columnName);
        if (index == -1) {
            throw new RealmMigrationNeededException(realmPath,
                    "Field '" + columnName + "' not found for type " + className);
        }
        return index;
    }

    protected final void setIndicesMap(Map<String, Long> indicesMap) {
        this.indicesMap = Collections.unmodifiableMap(indicesMap);
    }

    /** Column index by field name. */
    public Map<String, Long> getIndicesMap() {
        return indicesMap;
    }
}
