// Stand-in for the Realm database library (io.realm), not the real library: an in-memory store.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for Realm (not the real library, whose native part does not load on a JVM): an
 * in-memory store that keeps RealmObject subclasses by class and {@code @PrimaryKey}, shared by
 * every instance and thread. Queries return the stored ("managed") objects themselves, so setters
 * called on them change the stored data; {@link #copyFromRealm} gives detached copies. Writes need
 * a transaction, which holds a lock so two writers never interleave, and a failed transaction is
 * rolled back. Data lives as long as the process (or Robolectric sandbox).
 */
public class Realm {

    private static final ExecutorService ASYNC_WRITER = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "realm-async-transaction");
        thread.setDaemon(true);
        return thread;
    });
    private static RealmConfiguration defaultConfiguration;

    private final RealmStore store = RealmStore.INSTANCE;
    /** Whether this instance began the write transaction its thread is in. */
    private boolean inTransaction;

    private Realm() {
    }

    /** Sets Realm up for the app; the default configuration is used unless one is set. */
    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        // The context is only checked here; Realm uses it to place its files.
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    /** Opens an instance on the shared store; {@link #init} must have run. */
    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call Realm.init(Context) before this method.");
        }
        // Each call gives a new instance usable on any thread, where Realm reuses a counted one
        // per thread and confines it there.
        return new Realm();
    }

    /** Starts a query over the stored objects of a class. */
    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        // Setters on the objects found change the store even outside a transaction, where Realm
        // throws.
        return new RealmQuery<>(store, clazz);
    }

    /** Starts a write transaction, waiting while another thread is writing. */
    public void beginTransaction() {
        store.begin();
        inTransaction = true;
    }

    public void commitTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("No write transaction was begun on this Realm.");
        }
        inTransaction = false;
        store.commit();
    }

    /** Runs the transaction; if it throws, its changes are rolled back and the error rethrown. */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (RuntimeException | Error e) {
            if (inTransaction) {
                inTransaction = false;
                store.rollback();
            }
            throw e;
        }
    }

    /**
     * Runs the transaction on a background thread with its own instance, then calls onSuccess, or
     * onError with the failure (the transaction rolled back), on this thread's Looper.
     */
    public void executeTransactionAsync(final Transaction transaction,
            final Transaction.OnSuccess onSuccess, final Transaction.OnError onError) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        Looper looper = Looper.myLooper();
        if ((onSuccess != null || onError != null) && looper == null) {
            throw new IllegalStateException("Async transaction callbacks need a Looper thread.");
        }
        final Handler handler = looper == null ? null : new Handler(looper);
        ASYNC_WRITER.execute(() -> {
            Realm realm = new Realm();
            try {
                realm.executeTransaction(transaction);
                if (onSuccess != null) {
                    handler.post(onSuccess::onSuccess);
                }
            } catch (final Throwable e) {
                if (onError != null) {
                    handler.post(() -> onError.onError(e));
                }
            } finally {
                realm.close();
            }
        });
    }

    /**
     * Stores a copy of an unmanaged object and returns the managed copy. Throws if an object with
     * the same primary key is stored.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        checkNotNull(object);
        return store.put(object, false);
    }

    /**
     * Stores the object's values under its primary key, replacing the values of an object already
     * stored there, and returns the managed object. A managed object is returned as it is.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkNotNull(object);
        return store.put(object, true);
    }

    /** Returns a detached copy that later changes to the store do not affect. */
    public <E extends RealmObject> E copyFromRealm(E object) {
        checkNotNull(object);
        return store.detach(object);
    }

    /** Returns detached copies of all the objects, in order. */
    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        if (objects == null) {
            throw new IllegalArgumentException("Null objects cannot be copied from Realm.");
        }
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            copies.add(copyFromRealm(object));
        }
        return copies;
    }

    /** Closes this instance; a write transaction it left open is rolled back. */
    public void close() {
        if (inTransaction) {
            inTransaction = false;
            store.rollback();
        }
    }

    private static void checkNotNull(Object object) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into or from Realm.");
        }
    }

    /** Work done inside a write transaction. */
    public interface Transaction {

        void execute(Realm realm);

        /** Called on the caller's Looper after an async transaction committed. */
        interface OnSuccess {
            void onSuccess();
        }

        /** Called on the caller's Looper with the failure of an async transaction. */
        interface OnError {
            void onError(Throwable error);
        }
    }
}
