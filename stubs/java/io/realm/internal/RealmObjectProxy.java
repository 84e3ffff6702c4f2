// Stand-in for the Realm database library (io.realm), not the real library: an in-memory store.
package io.realm.internal;

/**
 * Stand-in for the interface Realm's generated proxies implement (not the real library). The
 * in-memory store keeps plain instances of the model classes, so nothing implements it; it exists
 * because AttendanceRecord's constructor checks for it.
 */
public interface RealmObjectProxy {

    /** Gives a proxy its Realm context before any accessor runs. */
    void realm$injectObjectContext();
}
