/*
 * Conditions and their field names are kept in two parallel lists, with equal indices, by add. run
 * is called by findFirst, count and each read of a RealmResults, and scans all stored objects of
 * the class on every call. An object matches only if every condition holds for realm.value of its
 * field; with no conditions, every object matches.
 */
package io.realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the object store's query: conditions on the fields of one class's stored objects, all of which must
 * hold. Its results are live: RealmResults runs the query again on each read.
 */
public class RealmQuery<E extends RealmObject> {

    private interface Condition {
        boolean holds(Object value);
    }

    private final Realm realm;
    private final Class<E> clazz;
    private final List<String> fieldNames = new ArrayList<>();
    private final List<Condition> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, final String value) {
        return add(fieldName, new Condition() {
            @Override
            public boolean holds(Object fieldValue) {
                return value == null ? fieldValue == null : value.equals(fieldValue);
            }
        });
    }

    public RealmQuery<E> notEqualTo(String fieldName, final long value) {
        return add(fieldName, new Condition() {
            @Override
            public boolean holds(Object fieldValue) {
                return fieldValue == null || ((Number) fieldValue).longValue() != value;
            }
        });
    }

    public RealmQuery<E> greaterThan(String fieldName, final long value) {
        return add(fieldName, new Condition() {
            @Override
            public boolean holds(Object fieldValue) {
                return fieldValue != null && ((Number) fieldValue).longValue() > value;
            }
        });
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, this, null, true);
    }

    public RealmResults<E> findAllSorted(String fieldName) {
        return findAllSorted(fieldName, true);
    }

    public RealmResults<E> findAllSorted(String fieldName, boolean sortAscending) {
        return new RealmResults<>(realm, this, fieldName, sortAscending);
    }

    /** The first match, or null. */
    public E findFirst() {
        List<E> matches = run(null, true);
        return matches.isEmpty() ? null : matches.get(0);
    }

    public long count() {
        return run(null, true).size();
    }

    /** The stored objects that match now, sorted by the field if one is given (null values first). */
    List<E> run(final String sortField, final boolean ascending) {
        realm.checkIfValid();
        List<E> matches = new ArrayList<>();
        for (E object : realm.objects(clazz)) {
            boolean holds = true;
            for (int i = 0; i < conditions.size() && holds; i++) {
                holds = conditions.get(i).holds(realm.value(object, fieldNames.get(i)));
            }
            if (holds) {
                matches.add(object);
            }
        }
        if (sortField != null) {
            Collections.sort(matches, new Comparator<E>() {
                @Override
                @SuppressWarnings("unchecked")
                public int compare(E a, E b) {
                    Comparable<Object> x = (Comparable<Object>) realm.value(a, sortField);
                    Comparable<Object> y = (Comparable<Object>) realm.value(b, sortField);
                    int order = x == null ? (y == null ? 0 : -1) : y == null ? 1 : x.compareTo(y);
                    return ascending ? order : -order;
                }
            });
        }
        return matches;
    }

    private RealmQuery<E> add(String fieldName, Condition condition) {
        fieldNames.add(fieldName);
        conditions.add(condition);
        return this;
    }
}
