package io.realm.internal;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the object store's table: named, typed columns and rows of values, in memory.
 */
public class Table {
    private final String name;
    private final List<String> columnNames = new ArrayList<>();
    private final List<ColumnType> columnTypes = new ArrayList<>();
    private final List<Boolean> columnNullable = new ArrayList<>();
    private final Set<Long> searchIndexes = new HashSet<>();
    private long primaryKey = -1;
    private final List<Row> rows = new ArrayList<>();

    Table(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public long addColumn(ColumnType type, String columnName, boolean isNullable) {
        if (!rows.isEmpty()) {
            throw new IllegalStateException("columns are added before rows");
        }
        columnNames.add(columnName);
        columnTypes.add(type);
        columnNullable.add(isNullable);
        return columnNames.size() - 1;
    }

    public long getColumnCount() {
        return columnNames.size();
    }

    public String getColumnName(long columnIndex) {
        return columnNames.get((int) columnIndex);
    }

    /** -1 when the table has no such column. */
    public long getColumnIndex(String columnName) {
        return columnNames.indexOf(columnName);
    }

    public ColumnType getColumnType(long columnIndex) {
        return columnTypes.get((int) columnIndex);
    }

    public boolean isColumnNullable(long columnIndex) {
        return columnNullable.get((int) columnIndex);
    }

    public void addSearchIndex(long columnIndex) {
        searchIndexes.add(columnIndex);
    }

    public boolean hasSearchIndex(long columnIndex) {
        return searchIndexes.contains(columnIndex);
    }

    public void setPrimaryKey(String columnName) {
        long index = getColumnIndex(columnName);
        if (index == -1) {
            throw new IllegalArgumentException("no column " + columnName + " in " + name);
        }
        primaryKey = index;
    }

    /** The primary key's column index, -1 when it has none. */
    public long getPrimaryKey() {
        return primaryKey;
    }

    /** The index of the first row holding the value in that column, -1 when none does. */
    public long findFirstLong(long columnIndex, long value) {
        for (int i = 0; i < rows.size(); i++) {
            Object cell = rows.get(i).get(columnIndex);
            if (cell != null && (Long) cell == value) {
                return i;
            }
        }
        return -1;
    }

    public long size() {
        return rows.size();
    }

    public Row getUncheckedRow(long rowIndex) {
        return rows.get((int) rowIndex);
    }

    /** Adds a row of defaults (0 in a column that takes no null, else null); returns its index. */
    public long addEmptyRow() {
        Object[] cells = new Object[columnNames.size()];
        for (int i = 0; i < cells.length; i++) {
            if (!columnNullable.get(i) && columnTypes.get(i) == ColumnType.INTEGER) {
                cells[i] = 0L;
            }
        }
        rows.add(new Row(this, cells));
        return rows.size() - 1;
    }

    /** Removes the row; the rows after it move up by one, and objects on it are no longer valid. */
    public void remove(long rowIndex) {
        rows.remove((int) rowIndex);
    }

    long indexOf(Row row) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) == row) {
                return i;
            }
        }
        return -1;
    }
}
