// Stand-in for the Realm database library (io.realm), not the real library: an in-memory store.
package io.realm;

/** Stand-in for Realm's sort order (not the real library), used by {@link RealmResults#sort}. */
public enum Sort {
    /**
     * Unlike Realm's Sort, these constants carry no boolean value and there is no getValue().
     */
    ASCENDING,
    DESCENDING
}
