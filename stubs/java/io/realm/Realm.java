/*
 * Keeps each configured path's data only in static maps in memory, shared by every thread that
 * opens the path, so nothing is written to disk and nothing outlives the process, unlike Realm,
 * which stores the data in a file at that path.
 */
package io.realm;

import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.Row;
import io.realm.internal.Table;

import java.io.Closeable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Stand-in for the object store (its native store can't run on a JVM): a small working store in memory, one per
 * configured path. Objects are made inside a write transaction, found with where(...) queries and deleted through
 * RealmResults.clear(). Classes with a generated proxy (io.realm.NAMERealmProxy) keep their fields in a Table that
 * the proxy's initTable/validateTable set up; the objects of other classes are kept as they are.
 * getDefaultInstance gives each thread one instance per path, counted: close() ends it when every opener has closed.
 */
public class Realm implements Closeable {
    private static RealmConfiguration defaultConfiguration;
    private static final Map<String, Store> stores = new HashMap<>();
    private static final ThreadLocal<Map<String, Realm>> threadInstances = new ThreadLocal<Map<String, Realm>>() {
        @Override
        protected Map<String, Realm> initialValue() {
            return new HashMap<>();
        }
    };

    /** One class's place in the store: its proxy's table, or the list of its objects. */
    private static final class Schema {
        ColumnInfo columnInfo;
        Table table;
        Constructor<?> proxyConstructor;
        final List<RealmObject> objects = new ArrayList<>();
    }

    private static final class Store {
        final Map<String, Table> tables = new HashMap<>();
        final Map<Class<?>, Schema> schemas = new HashMap<>();
        final ReentrantLock writeLock = new ReentrantLock();
    }

    private final String path;
    private final Store store;
    private int openCount;

    private Realm(String path, Store store) {
        this.path = path;
        this.store = store;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        Store store;
        synchronized (Realm.class) {
            configuration = defaultConfiguration;
            if (configuration == null) {
                throw new NullPointerException("No default RealmConfiguration was set (setDefaultConfiguration)");
            }
            store = stores.get(configuration.getPath());
            if (store == null) {
                store = new Store();
                stores.put(configuration.getPath(), store);
            }
        }
        Map<String, Realm> instances = threadInstances.get();
        Realm realm = instances.get(configuration.getPath());
        if (realm == null) {
            realm = new Realm(configuration.getPath(), store);
            instances.put(configuration.getPath(), realm);
        }
        realm.openCount++;
        return realm;
    }

    public String getPath() {
        return path;
    }

    @Override
    public void close() {
        if (openCount > 0 && --openCount == 0) {
            if (store.writeLock.isHeldByCurrentThread()) {
                store.writeLock.unlock();
            }
            threadInstances.get().remove(path);
        }
    }

    boolean isClosed() {
        return openCount == 0;
    }

    /**
     * Checks only that this instance is still open, not that the calling thread is the one that
     * opened it, unlike Realm, which throws when an instance is used from another thread.
     */
    public void checkIfValid() {
        if (isClosed()) {
            throw new IllegalStateException("This Realm instance has already been closed");
        }
    }

    /** Waits while another thread writes. */
    public void beginTransaction() {
        checkIfValid();
        if (store.writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Nested transactions are not allowed");
        }
        store.writeLock.lock();
    }

    public void commitTransaction() {
        checkIfValid();
        if (!store.writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("No transaction to commit");
        }
        // Only releases the write lock: nothing is saved and no change listener is told, unlike
        // Realm, which writes the change out and notifies its listeners on commit.
        store.writeLock.unlock();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        return new RealmQuery<>(this, clazz);
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        checkInTransaction();
        synchronized (store) {
            Schema schema = schema(clazz);
            if (schema.table != null) {
                return proxy(clazz, schema, schema.table.getUncheckedRow(schema.table.addEmptyRow()));
            }
            // A class without a generated proxy is kept here as a plain object, unlike Realm,
            // which rejects a class that is not part of its schema.
            try {
                Constructor<E> constructor = clazz.getDeclaredConstructor();
                constructor.setAccessible(true);
                E object = constructor.newInstance();
                object.realm = this;
                schema.objects.add(object);
                return object;
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(clazz + " can't be made", e);
            }
        }
    }

    /** An object whose primary key has that value (a class with a proxy: the proxy's copy code calls this). */
    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        // Nothing checks whether another object already holds this key value, unlike Realm, which
        // rejects a duplicate primary key.
        E object = createObject(clazz);
        long column = getTable(clazz).getPrimaryKey();
        if (primaryKeyValue instanceof Number) {
            object.row.setLong(column, ((Number) primaryKeyValue).longValue());
        } else {
            object.row.setString(column, (String) primaryKeyValue);
        }
        return object;
    }

    /** The proxy's table; null for a class without a proxy. */
    public Table getTable(Class<? extends RealmObject> clazz) {
        synchronized (store) {
            return schema(clazz).table;
        }
    }

    /** The proxy's column indices; null for a class without a proxy. */
    public ColumnInfo getColumnInfo(Class<? extends RealmObject> clazz) {
        synchronized (store) {
            return schema(clazz).columnInfo;
        }
    }

    /** The class's objects now in the store, in the order they were made. */
    <E extends RealmObject> List<E> objects(Class<E> clazz) {
        synchronized (store) {
            Schema schema = schema(clazz);
            List<E> objects = new ArrayList<>();
            if (schema.table != null) {
                for (long i = 0; i < schema.table.size(); i++) {
                    objects.add(proxy(clazz, schema, schema.table.getUncheckedRow(i)));
                }
            } else {
                for (RealmObject object : schema.objects) {
                    objects.add(clazz.cast(object));
                }
            }
            return objects;
        }
    }

    /** The value of the object's field of that name (an Integer or Long for a number). */
    Object value(RealmObject object, String fieldName) {
        if (object.row != null) {
            Long column;
            synchronized (store) {
                column = schema(object.getClass().getSuperclass()).columnInfo.getIndicesMap().get(fieldName);
            }
            if (column == null) {
                throw new IllegalArgumentException("Field '" + fieldName + "' does not exist");
            }
            return object.row.get(column);
        }
        for (Field field : fields(object.getClass())) {
            if (field.getName().equals(fieldName)) {
                try {
                    return field.get(object);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException("Field '" + fieldName + "' does not exist");
    }

    void delete(RealmObject object) {
        checkInTransaction();
        synchronized (store) {
            if (object.row != null) {
                long index = object.row.getIndex();
                if (index != -1) {
                    object.row.getTable().remove(index);
                }
            } else {
                List<RealmObject> objects = schema(object.getClass()).objects;
                for (int i = 0; i < objects.size(); i++) {
                    if (objects.get(i) == object) {
                        objects.remove(i);
                        break;
                    }
                }
            }
        }
    }

    boolean isStored(RealmObject object) {
        synchronized (store) {
            for (RealmObject stored : schema(object.getClass()).objects) {
                if (stored == object) {
                    return true;
                }
            }
            return false;
        }
    }

    private void checkInTransaction() {
        checkIfValid();
        if (!store.writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction");
        }
    }

    /** The class's schema, set up on first use; a proxy's table through its initTable and validateTable. */
    private Schema schema(Class<?> clazz) {
        Schema schema = store.schemas.get(clazz);
        if (schema != null) {
            return schema;
        }
        schema = new Schema();
        Class<?> proxyClass;
        try {
            proxyClass = Class.forName("io.realm." + clazz.getSimpleName() + "RealmProxy", true,
                    Realm.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            proxyClass = null;
        }
        if (proxyClass != null) {
            ImplicitTransaction transaction = new ImplicitTransaction(path, store.tables);
            try {
                schema.table = (Table) proxyClass.getMethod("initTable", ImplicitTransaction.class)
                        .invoke(null, transaction);
                schema.columnInfo = (ColumnInfo) proxyClass.getMethod("validateTable", ImplicitTransaction.class)
                        .invoke(null, transaction);
                schema.proxyConstructor = proxyClass.getDeclaredConstructor(ColumnInfo.class);
                schema.proxyConstructor.setAccessible(true);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException) {
                    throw (RuntimeException) e.getCause();
                }
                throw new IllegalStateException("proxy of " + clazz + " doesn't work", e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("proxy of " + clazz + " doesn't work", e);
            }
        }
        store.schemas.put(clazz, schema);
        return schema;
    }

    private <E extends RealmObject> E proxy(Class<E> clazz, Schema schema, Row row) {
        try {
            E object = clazz.cast(schema.proxyConstructor.newInstance(schema.columnInfo));
            object.realm = this;
            object.row = row;
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("proxy of " + clazz + " can't be made", e);
        }
    }

    /** The instance fields of the class and its superclasses up to RealmObject, accessible. */
    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }
}
