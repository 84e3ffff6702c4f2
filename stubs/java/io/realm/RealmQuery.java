// Stand-in for the Realm database library (io.realm), not the real library: an in-memory store.
package io.realm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

/**
 * Stand-in for Realm's query (not the real library): conditions on stored fields, all of which an
 * object must meet, evaluated against the in-memory store when a find method runs. Whole numbers
 * compare by value whatever their boxed type; a null field only equals null and is never less or
 * greater than a value.
 */
public class RealmQuery<E extends RealmObject> {

    private final RealmStore store;
    private final Class<E> clazz;
    private final List<Predicate<E>> conditions = new ArrayList<>();

    RealmQuery(RealmStore store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Date value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return add(fieldName, field -> !RealmStore.equal(field, value));
    }

    public RealmQuery<E> lessThan(String fieldName, Date value) {
        checkNotNull(value);
        return add(fieldName, field -> field != null && RealmStore.compare(field, value) < 0);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, Date value) {
        checkNotNull(value);
        return add(fieldName, field -> field != null && RealmStore.compare(field, value) >= 0);
    }

    /** Returns the first matching managed object in storage order, or null. */
    public E findFirst() {
        List<E> rows = store.select(clazz, this::matches);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Returns the matching managed objects in storage order. */
    public RealmResults<E> findAll() {
        return new RealmResults<>(store, clazz, store.select(clazz, this::matches));
    }

    public long count() {
        return store.select(clazz, this::matches).size();
    }

    private RealmQuery<E> equal(String fieldName, Object value) {
        return add(fieldName, field -> RealmStore.equal(field, value));
    }

    private RealmQuery<E> add(final String fieldName, final Predicate<Object> test) {
        store.checkField(clazz, fieldName);
        conditions.add(object -> test.test(store.get(object, fieldName)));
        return this;
    }

    private static void checkNotNull(Object value) {
        if (value == null) {
            throw new IllegalArgumentException("Non-null value required.");
        }
    }

    private boolean matches(E object) {
        for (Predicate<E> condition : conditions) {
            if (!condition.test(object)) {
                return false;
            }
        }
        return true;
    }
}
