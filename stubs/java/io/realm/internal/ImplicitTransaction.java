package io.realm.internal;

import java.util.Map;

/**
 * Stand-in for the object store's access to the tables of one store (at its path), as the proxies' schema code uses it.
 */
public class ImplicitTransaction {
    private final String path;
    private final Map<String, Table> tables;

    public ImplicitTransaction(String path, Map<String, Table> tables) {
        this.path = path;
        this.tables = tables;
    }

    public boolean hasTable(String name) {
        return tables.containsKey(name);
    }

    /** The table of that name; a new empty one if there is none. */
    public Table getTable(String name) {
        Table table = tables.get(name);
        if (table == null) {
            table = new Table(name);
            tables.put(name, table);
        }
        return table;
    }

    public String getPath() {
        return path;
    }
}
