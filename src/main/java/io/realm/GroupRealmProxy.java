/*
 * Maps the Group model onto a Realm table named "class_Group" with five columns, so each property
 * is read from and written to a table row rather than a Java field. initTable creates that table
 * with groupId as an indexed primary key, and validateTable checks that an existing file has
 * exactly that schema and returns a GroupColumnInfo of resolved column indexes. The constructor
 * takes that column info, and every accessor uses it together with the inherited realm and row,
 * which callers must assign before any accessor runs. Static helpers build or refresh managed
 * Group objects from a JSONObject, a streaming JsonReader or an unmanaged Group, and copyOrUpdate
 * chooses between update and copy by looking up the primary key.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.naver.android.ndrive.database.Group;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupRealmProxy extends Group
    implements RealmObjectProxy
{

    /**
     * Only keeps the column indexes; the inherited realm and row stay unset until the caller
     * assigns them, as the lookups further down do right after construction. The cast throws
     * ClassCastException if a ColumnInfo of another subtype is passed.
     */
    GroupRealmProxy(ColumnInfo columnInfo)
    {
        this.columnInfo = (GroupColumnInfo)columnInfo;
    }

    /**
     * Every accessor first calls realm.checkIfValid, so a proxy whose Realm is no longer usable
     * fails before it touches the row. The column stores a long, and the narrowing cast keeps only
     * its low 32 bits.
     */
    @Override
    public int getGroupId()
    {
        realm.checkIfValid();
        return (int)row.getLong(columnInfo.groupIdIndex);
    }

    /**
     * Writes the primary-key column of the current row directly, and the int is widened to long
     * for storage.
     */
    @Override
    public void setGroupId(int value)
    {
        realm.checkIfValid();
        row.setLong(columnInfo.groupIdIndex, value);
    }

    @Override
    public int getUpdateCount()
    {
        realm.checkIfValid();
        return (int)row.getLong(columnInfo.updateCountIndex);
    }

    @Override
    public void setUpdateCount(int value)
    {
        realm.checkIfValid();
        row.setLong(columnInfo.updateCountIndex, value);
    }

    @Override
    public int getSkinType()
    {
        realm.checkIfValid();
        return (int)row.getLong(columnInfo.skinTypeIndex);
    }

    @Override
    public void setSkinType(int value)
    {
        realm.checkIfValid();
        row.setLong(columnInfo.skinTypeIndex, value);
    }

    @Override
    public String getGroupName()
    {
        realm.checkIfValid();
        return row.getString(columnInfo.groupNameIndex);
    }

    /**
     * The groupName column is created nullable, so null is stored with setNull rather than passed
     * to setString.
     */
    @Override
    public void setGroupName(String value)
    {
        realm.checkIfValid();
        if(value == null)
            row.setNull(columnInfo.groupNameIndex);
        else
            row.setString(columnInfo.groupNameIndex, value);
    }

    @Override
    public String getCoverUrl()
    {
        realm.checkIfValid();
        return row.getString(columnInfo.coverUrlIndex);
    }

    /**
     * Same null handling as setGroupName, because coverUrl is also created as a nullable string
     * column.
     */
    @Override
    public void setCoverUrl(String value)
    {
        realm.checkIfValid();
        if(value == null)
            row.setNull(columnInfo.coverUrlIndex);
        else
            row.setString(columnInfo.coverUrlIndex, value);
    }

    /**
     * Only a fresh file gets columns added, in the order groupId, updateCount, skinType,
     * groupName, coverUrl; the third argument is nullability, so only the two string columns
     * accept null. The search index is added before groupId is made the primary key. An existing
     * table is returned unchanged, and checking it is left to validateTable.
     */
    public static Table initTable(ImplicitTransaction transaction)
    {
        Table table;
        if(!transaction.hasTable("class_Group"))
        {
            table = transaction.getTable("class_Group");
            table.addColumn(ColumnType.INTEGER, "groupId", false);
            table.addColumn(ColumnType.INTEGER, "updateCount", false);
            table.addColumn(ColumnType.INTEGER, "skinType", false);
            table.addColumn(ColumnType.STRING, "groupName", true);
            table.addColumn(ColumnType.STRING, "coverUrl", true);
            table.addSearchIndex(table.getColumnIndex("groupId"));
            table.setPrimaryKey("groupId");
        } else
        {
            table = transaction.getTable("class_Group");
        }
        return table;
    }

    /**
     * The checks run in a fixed order and stop at the first mismatch with a
     * RealmMigrationNeededException that carries the file path. The column count must be exactly
     * 5, so an extra column fails as well as a missing one. Integer columns must be non-nullable
     * and string columns nullable, and groupId must also be both the primary key and indexed.
     */
    public static GroupColumnInfo validateTable(ImplicitTransaction transaction)
    {
        if(!transaction.hasTable("class_Group"))
            throw new RealmMigrationNeededException(transaction.getPath(), "The Group class is missing from the schema for this Realm.");
        Table table = transaction.getTable("class_Group");
        if(table.getColumnCount() != 5L)
            throw new RealmMigrationNeededException(transaction.getPath(), (new StringBuilder()).append("Field count does not match - expected 5 but was ").append(table.getColumnCount()).toString());
        Map<String, ColumnType> columnTypes = new HashMap<>();
        // Reading exactly five columns is safe here because the count check above has already
        // passed.
        for(long i = 0L; i < 5L; i++)
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));

        // The column info is built before the per-field checks, so the nullability checks below
        // can address columns through its resolved indexes.
        GroupColumnInfo groupColumnInfo = new GroupColumnInfo(transaction.getPath(), table);
        if(!columnTypes.containsKey("groupId"))
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'groupId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        if(columnTypes.get("groupId") != ColumnType.INTEGER)
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'groupId' in existing Realm file.");
        if(table.isColumnNullable(groupColumnInfo.groupIdIndex))
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'groupId' does support null values in the existing Realm file. Use corresponding boxed type for field 'groupId' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        // The primary key is compared as a column index, so it passes only when the key is the
        // column named groupId.
        if(table.getPrimaryKey() != table.getColumnIndex("groupId"))
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'groupId' in existing Realm file. Add @PrimaryKey.");
        if(!table.hasSearchIndex(table.getColumnIndex("groupId")))
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'groupId' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        if(!columnTypes.containsKey("updateCount"))
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'updateCount' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        if(columnTypes.get("updateCount") != ColumnType.INTEGER)
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'updateCount' in existing Realm file.");
        if(table.isColumnNullable(groupColumnInfo.updateCountIndex))
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'updateCount' does support null values in the existing Realm file. Use corresponding boxed type for field 'updateCount' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        if(!columnTypes.containsKey("skinType"))
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'skinType' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        if(columnTypes.get("skinType") != ColumnType.INTEGER)
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'skinType' in existing Realm file.");
        if(table.isColumnNullable(groupColumnInfo.skinTypeIndex))
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'skinType' does support null values in the existing Realm file. Use corresponding boxed type for field 'skinType' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        if(!columnTypes.containsKey("groupName"))
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'groupName' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        if(columnTypes.get("groupName") != ColumnType.STRING)
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'groupName' in existing Realm file.");
        if(!table.isColumnNullable(groupColumnInfo.groupNameIndex))
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'groupName' is required. Either set @Required to field 'groupName' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        if(!columnTypes.containsKey("coverUrl"))
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'coverUrl' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        if(columnTypes.get("coverUrl") != ColumnType.STRING)
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'coverUrl' in existing Realm file.");
        if(!table.isColumnNullable(groupColumnInfo.coverUrlIndex))
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'coverUrl' is required. Either set @Required to field 'coverUrl' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        else
            return groupColumnInfo;
    }

    public static String getTableName()
    {
        return "class_Group";
    }

    public static List<String> getFieldNames()
    {
        return FIELD_NAMES;
    }

    /**
     * With update true and a non-null groupId, the existing row whose primary key matches is
     * wrapped in a new proxy, and findFirstLong returning -1 means there is no such row. For
     * example, {"groupId":7,"groupName":null} with row 7 present rewrites groupId to 7, clears
     * groupName and leaves the other three columns as they were. Keys missing from the JSON are
     * never touched, and a null int field throws IllegalArgumentException only after the object
     * already exists.
     */
    public static Group createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException
    {
        Group group = null;
        if(update)
        {
            Table table = realm.getTable(Group.class);
            long pkColumnIndex = table.getPrimaryKey();
            if(!json.isNull("groupId"))
            {
                long rowIndex = table.findFirstLong(pkColumnIndex, json.getLong("groupId"));
                if(rowIndex != -1L)
                {
                    group = new GroupRealmProxy(realm.getColumnInfo(Group.class));
                    group.realm = realm;
                    group.row = table.getUncheckedRow(rowIndex);
                }
            }
        }
        // Reached when update is false, when groupId is null or absent, or when no row matched;
        // the new object is created without a primary-key value.
        if(group == null)
            group = realm.createObject(Group.class);
        if(json.has("groupId"))
        {
            if(json.isNull("groupId"))
                throw new IllegalArgumentException("Trying to set non-nullable field groupId to null.");
            group.setGroupId(json.getInt("groupId"));
        }
        if(json.has("updateCount"))
        {
            if(json.isNull("updateCount"))
                throw new IllegalArgumentException("Trying to set non-nullable field updateCount to null.");
            group.setUpdateCount(json.getInt("updateCount"));
        }
        if(json.has("skinType"))
        {
            if(json.isNull("skinType"))
                throw new IllegalArgumentException("Trying to set non-nullable field skinType to null.");
            group.setSkinType(json.getInt("skinType"));
        }
        if(json.has("groupName"))
        {
            if(json.isNull("groupName"))
                group.setGroupName(null);
            else
                group.setGroupName(json.getString("groupName"));
        }
        if(json.has("coverUrl"))
        {
            if(json.isNull("coverUrl"))
                group.setCoverUrl(null);
            else
                group.setCoverUrl(json.getString("coverUrl"));
        }
        return group;
    }

    /**
     * Always creates a new object before reading any token and never looks up an existing row by
     * groupId. Fields are applied in the order the stream supplies them, and endObject must
     * balance the beginObject above.
     */
    public static Group createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException
    {
        Group group = realm.createObject(Group.class);
        reader.beginObject();
        while(reader.hasNext())
        {
            boolean handled = false;
            String name = reader.nextName();
            if(name.equals("groupId"))
            {
                // The null token is consumed before the throw, but the object created above has
                // already been added.
                if(reader.peek() == JsonToken.NULL)
                {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field groupId to null.");
                }
                group.setGroupId(reader.nextInt());
                handled = true;
            } else
            if(name.equals("updateCount"))
            {
                if(reader.peek() == JsonToken.NULL)
                {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field updateCount to null.");
                }
                group.setUpdateCount(reader.nextInt());
                handled = true;
            } else
            if(name.equals("skinType"))
            {
                if(reader.peek() == JsonToken.NULL)
                {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field skinType to null.");
                }
                group.setSkinType(reader.nextInt());
                handled = true;
            } else
            if(name.equals("groupName"))
            {
                if(reader.peek() == JsonToken.NULL)
                {
                    reader.skipValue();
                    group.setGroupName(null);
                    handled = true;
                } else
                {
                    group.setGroupName(reader.nextString());
                    handled = true;
                }
            } else
            if(name.equals("coverUrl"))
            {
                if(reader.peek() == JsonToken.NULL)
                {
                    reader.skipValue();
                    group.setCoverUrl(null);
                    handled = true;
                } else
                {
                    group.setCoverUrl(reader.nextString());
                    handled = true;
                }
            }
            // Unknown names must have their value skipped, or the next nextName call would land on
            // a value instead of a name.
            if(!handled)
                reader.skipValue();
        }

        reader.endObject();
        return group;
    }

    /**
     * An object already managed by a Realm with the same path is returned as is. With update true,
     * a row matching its groupId is wrapped, cached against the source object and overwritten by
     * update. Without a match canUpdate falls back to false and a new row is made by copy.
     */
    public static Group copyOrUpdate(Realm realm, Group object, boolean update, Map<RealmObject, RealmObjectProxy> cache)
    {
        GroupRealmProxy realmObject = null;
        // A null realm marks an unmanaged object, which always goes on to be copied.
        if(object.realm != null && object.realm.getPath().equals(realm.getPath()))
            return object;
        boolean canUpdate = update;
        if(canUpdate)
        {
            Table table = realm.getTable(Group.class);
            long pkColumnIndex = table.getPrimaryKey();
            long rowIndex = table.findFirstLong(pkColumnIndex, object.getGroupId());
            if(rowIndex != -1L)
            {
                realmObject = new GroupRealmProxy(realm.getColumnInfo(Group.class));
                realmObject.realm = realm;
                realmObject.row = table.getUncheckedRow(rowIndex);
                cache.put(object, realmObject);
            } else
            {
                canUpdate = false;
            }
        }
        if(canUpdate)
            return update(realm, realmObject, object, cache);
        else
            return copy(realm, object, update, cache);
    }

    /**
     * The object is created with its groupId as the primary-key value and put in the cache before
     * its fields are set. The setGroupId call then writes the same value again, followed by the
     * other four fields.
     */
    public static Group copy(Realm realm, Group newObject, boolean update, Map<RealmObject, RealmObjectProxy> cache)
    {
        Group realmObject = realm.createObject(Group.class, Integer.valueOf(newObject.getGroupId()));
        cache.put(newObject, (RealmObjectProxy)realmObject);
        realmObject.setGroupId(newObject.getGroupId());
        realmObject.setUpdateCount(newObject.getUpdateCount());
        realmObject.setSkinType(newObject.getSkinType());
        realmObject.setGroupName(newObject.getGroupName());
        realmObject.setCoverUrl(newObject.getCoverUrl());
        return realmObject;
    }

    /**
     * groupId is not copied because the row was found by that value, so it already matches; the
     * other four columns are overwritten, including with null strings.
     */
    static Group update(Realm realm, Group realmObject, Group newObject, Map<RealmObject, RealmObjectProxy> cache)
    {
        realmObject.setUpdateCount(newObject.getUpdateCount());
        realmObject.setSkinType(newObject.getSkinType());
        realmObject.setGroupName(newObject.getGroupName());
        realmObject.setCoverUrl(newObject.getCoverUrl());
        return realmObject;
    }

    /**
     * Produces text such as Group =
     * [{groupId:7},{updateCount:0},{skinType:1},{groupName:null},{coverUrl:null}], and it reads no
     * column when the object is invalid.
     */
    @Override
    public String toString()
    {
        if(!isValid())
            return "Invalid object";
        StringBuilder stringbuilder = (new StringBuilder()).append("Group = [");
        stringbuilder.append("{groupId:");
        stringbuilder.append(getGroupId());
        stringbuilder.append("}");
        stringbuilder.append(",");
        stringbuilder.append("{updateCount:");
        stringbuilder.append(getUpdateCount());
        stringbuilder.append("}");
        stringbuilder.append(",");
        stringbuilder.append("{skinType:");
        stringbuilder.append(getSkinType());
        stringbuilder.append("}");
        stringbuilder.append(",");
        stringbuilder.append("{groupName:");
        stringbuilder.append(getGroupName() == null ? "null" : getGroupName());
        stringbuilder.append("}");
        stringbuilder.append(",");
        stringbuilder.append("{coverUrl:");
        stringbuilder.append(getCoverUrl() != null ? getCoverUrl() : "null");
        stringbuilder.append("}");
        stringbuilder.append("]");
        return stringbuilder.toString();
    }

    /**
     * The hash comes from the Realm path, table name and row index rather than from field values,
     * so two proxies over the same row hash alike even if their data changes. The seed 527 is 17
     * times 31, and null strings count as 0.
     */
    @Override
    public int hashCode()
    {
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();
        int hash;
        int result;
        if(realmName != null)
            hash = realmName.hashCode();
        else
            hash = 0;
        result = hash + 527;
        if(tableName != null)
            hash = tableName.hashCode();
        else
            hash = 0;
        // The row index's high 32 bits are XORed into its low bits before the cast to int, so for
        // index 5 the term is simply 5.
        return (result * 31 + hash) * 31 + (int)(rowIndex ^ rowIndex >>> 32);
    }

    /**
     * Equality means the same row in the same table of the same Realm file, not equal field
     * values. Requiring the exact same class means an unmanaged Group never equals a proxy.
     */
    @Override
    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        if(obj == null || getClass() != obj.getClass())
            return false;
        GroupRealmProxy other = (GroupRealmProxy)obj;
        String path = realm.getPath();
        String otherPath = other.realm.getPath();
        if(path != null ? !path.equals(otherPath) : otherPath != null)
            return false;
        String tableName = row.getTable().getName();
        String otherTableName = other.row.getTable().getName();
        if(tableName != null ? !tableName.equals(otherTableName) : otherTableName != null)
            return false;
        return row.getIndex() == other.row.getIndex();
    }

    /**
     * Holds the column names in table order; getFieldNames hands out this same list.
     */
    private static final List<String> FIELD_NAMES;
    /**
     * Set once in the constructor, and the source of every column index the accessors use.
     */
    private final GroupColumnInfo columnInfo;

    /**
     * The list is wrapped as unmodifiable, so callers of getFieldNames cannot add or remove names.
     */
    static 
    {
        List<String> fieldNames = new ArrayList<>();
        fieldNames.add("groupId");
        fieldNames.add("updateCount");
        fieldNames.add("skinType");
        fieldNames.add("groupName");
        fieldNames.add("coverUrl");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Holds the column indexes resolved for one table by name, so accessors do not depend on the
     * order of columns in the file.
     */
    static final class GroupColumnInfo extends ColumnInfo
    {

        GroupColumnInfo(String path, Table table)
        {
            // Each index is stored both in its own field and under its name in the map that is
            // handed to the base class through setIndicesMap.
            Map<String, Long> indicesMap = new HashMap<>(5);
            groupIdIndex = getValidColumnIndex(path, table, "Group", "groupId");
            indicesMap.put("groupId", groupIdIndex);
            updateCountIndex = getValidColumnIndex(path, table, "Group", "updateCount");
            indicesMap.put("updateCount", updateCountIndex);
            skinTypeIndex = getValidColumnIndex(path, table, "Group", "skinType");
            indicesMap.put("skinType", skinTypeIndex);
            groupNameIndex = getValidColumnIndex(path, table, "Group", "groupName");
            indicesMap.put("groupName", groupNameIndex);
            coverUrlIndex = getValidColumnIndex(path, table, "Group", "coverUrl");
            indicesMap.put("coverUrl", coverUrlIndex);
            setIndicesMap(indicesMap);
        }

        /**
         * Indexes are longs because the Table API addresses columns by long, and they are final
         * since a table's layout is fixed once validated.
         */
        public final long groupIdIndex;
        public final long updateCountIndex;
        public final long skinTypeIndex;
        public final long groupNameIndex;
        public final long coverUrlIndex;
    }

}
