// Stand-in for the Realm database library (io.realm), not the real library: an in-memory store.
package io.realm;

import java.util.AbstractList;
import java.util.List;

/**
 * Stand-in for Realm's query results (not the real library): a read-only list of managed objects
 * taken when the query ran. It does not follow later changes, except that
 * {@link #deleteAllFromRealm} empties it.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final RealmStore store;
    private final Class<E> clazz;
    private final List<E> rows;

    RealmResults(RealmStore store, Class<E> clazz, List<E> rows) {
        this.store = store;
        this.clazz = clazz;
        this.rows = rows;
    }

    @Override
    public E get(int index) {
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }

    /** Returns these objects sorted by a field; nulls come first in ascending order. */
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        store.checkField(clazz, fieldName);
        return new RealmResults<>(store, clazz, store.sort(rows, fieldName, sortOrder));
    }

    /**
     * Deletes these objects from the store (inside a transaction) and empties this list. Returns
     * whether anything was deleted.
     */
    public boolean deleteAllFromRealm() {
        store.checkInTransaction();
        int removed = store.remove(rows);
        rows.clear();
        return removed > 0;
    }
}
