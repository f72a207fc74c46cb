package io.realm.internal;

/**
 * Stand-in for the object store's row: the values of one object in a Table, by column index.
 */
public class Row {
    private final Table table;
    private final Object[] cells;

    Row(Table table, Object[] cells) {
        this.table = table;
        this.cells = cells;
    }

    public Table getTable() {
        return table;
    }

    /** The row's index in its table, -1 once it is removed. */
    public long getIndex() {
        return table.indexOf(this);
    }

    public boolean isAttached() {
        return getIndex() != -1;
    }

    public long getLong(long columnIndex) {
        Object value = get(columnIndex);
        return value == null ? 0L : (Long) value;
    }

    public void setLong(long columnIndex, long value) {
        set(columnIndex, ColumnType.INTEGER, value);
    }

    public String getString(long columnIndex) {
        return (String) get(columnIndex);
    }

    public void setString(long columnIndex, String value) {
        set(columnIndex, ColumnType.STRING, value);
    }

    public void setNull(long columnIndex) {
        if (!table.isColumnNullable(columnIndex)) {
            throw new IllegalArgumentException(table.getColumnName(columnIndex) + " takes no null");
        }
        set(columnIndex, table.getColumnType(columnIndex), null);
    }

    /** The value in that column (a Long or a String), whatever its type. */
    public Object get(long columnIndex) {
        checkAttached();
        return cells[(int) columnIndex];
    }

    private void set(long columnIndex, ColumnType type, Object value) {
        checkAttached();
        if (table.getColumnType(columnIndex) != type) {
            throw new IllegalArgumentException(table.getColumnName(columnIndex) + " is not of type " + type);
        }
        cells[(int) columnIndex] = value;
    }

    private void checkAttached() {
        if (!isAttached()) {
            throw new IllegalStateException("The object was deleted from the Realm");
        }
    }
}
