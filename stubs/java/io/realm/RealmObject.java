// Stand-in for the Realm database library (io.realm), not the real library: an in-memory store.
package io.realm;

/**
 * Stand-in for Realm's model base class (not the real library). Subclasses are plain objects; the
 * in-memory store of {@link Realm} keeps them by class and {@code @PrimaryKey}.
 */
public abstract class RealmObject {
}
