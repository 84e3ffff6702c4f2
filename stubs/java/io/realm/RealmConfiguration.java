// Stand-in for the Realm database library (io.realm), not the real library: an in-memory store.
package io.realm;

/**
 * Stand-in for Realm's configuration (not the real library). The in-memory store has a single
 * database and no options, so a configuration only marks that Realm has been set up.
 */
public final class RealmConfiguration {

    private RealmConfiguration() {
    }

    /** Builds a configuration. */
    public static final class Builder {

        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}
