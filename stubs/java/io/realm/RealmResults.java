package io.realm;

import java.util.AbstractList;

/**
 * Stand-in for the object store's query results: a live list, the query's matches at the time of each read;
 * clear() deletes them from the store.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final Realm realm;
    private final RealmQuery<E> query;
    private final String sortField;
    private final boolean ascending;

    RealmResults(Realm realm, RealmQuery<E> query, String sortField, boolean ascending) {
        this.realm = realm;
        this.query = query;
        this.sortField = sortField;
        this.ascending = ascending;
    }

    @Override
    public E get(int location) {
        return query.run(sortField, ascending).get(location);
    }

    @Override
    public int size() {
        return query.run(sortField, ascending).size();
    }

    /** Deletes every match from the store (inside a write transaction). */
    @Override
    public void clear() {
        for (E object : query.run(sortField, ascending)) {
            realm.delete(object);
        }
    }
}
