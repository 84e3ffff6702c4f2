// Stand-in for the Realm database library (io.realm), not the real library: an in-memory store.
package io.realm;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Predicate;

/**
 * Part of the Realm stand-in (not the real library): the single in-memory database behind every
 * {@link Realm}. It keeps one table per model class, mapping the {@code @PrimaryKey} value to the
 * managed object, in insertion order. Reads and writes of the tables are synchronized on the
 * store; a write transaction also holds a lock, so two writers never interleave, and keeps a
 * snapshot so a failed transaction can be rolled back.
 */
final class RealmStore {

    static final RealmStore INSTANCE = new RealmStore();

    private final Map<Class<?>, LinkedHashMap<Object, RealmObject>> tables = new HashMap<>();
    private final Map<Class<?>, Schema> schemas = new HashMap<>();
    private final ReentrantLock writeLock = new ReentrantLock();
    /** Tables and field values as they were when the current transaction began. */
    private Map<Class<?>, LinkedHashMap<Object, RealmObject>> savedTables;
    private IdentityHashMap<RealmObject, Object[]> savedValues;

    private RealmStore() {
    }

    /** Starts a write transaction on this thread, waiting for any other writer to finish. */
    void begin() {
        if (writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("This thread is already in a write transaction.");
        }
        writeLock.lock();
        synchronized (this) {
            savedTables = new HashMap<>();
            savedValues = new IdentityHashMap<>();
            for (Map.Entry<Class<?>, LinkedHashMap<Object, RealmObject>> e : tables.entrySet()) {
                savedTables.put(e.getKey(), new LinkedHashMap<>(e.getValue()));
                for (RealmObject object : e.getValue().values()) {
                    savedValues.put(object, schema(object.getClass()).values(object));
                }
            }
        }
    }

    /** Ends the current transaction, keeping its changes. */
    void commit() {
        checkInTransaction();
        synchronized (this) {
            savedTables = null;
            savedValues = null;
        }
        writeLock.unlock();
    }

    /** Ends the current transaction, restoring the tables and objects to their state at begin. */
    void rollback() {
        checkInTransaction();
        synchronized (this) {
            tables.clear();
            tables.putAll(savedTables);
            for (Map.Entry<RealmObject, Object[]> e : savedValues.entrySet()) {
                schema(e.getKey().getClass()).setValues(e.getKey(), e.getValue());
            }
            savedTables = null;
            savedValues = null;
        }
        writeLock.unlock();
    }

    /** Throws unless the calling thread is inside a write transaction. */
    void checkInTransaction() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException(
                    "Changing Realm data can only be done from inside a transaction.");
        }
    }

    /** Returns the managed objects of a class that match the filter, in table order. */
    synchronized <E extends RealmObject> List<E> select(Class<E> clazz, Predicate<E> filter) {
        List<E> rows = new ArrayList<>();
        for (RealmObject object : table(clazz).values()) {
            E row = clazz.cast(object);
            if (filter.test(row)) {
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * Stores an object. A managed object is returned as it is. Otherwise an object already stored
     * under the same primary key takes the given object's values (or, if {@code update} is false,
     * an exception is thrown); a new key stores a copy. Returns the managed object.
     */
    synchronized <E extends RealmObject> E put(E object, boolean update) {
        checkInTransaction();
        Schema schema = schema(object.getClass());
        Object key = schema.key(object);
        LinkedHashMap<Object, RealmObject> table = table(object.getClass());
        RealmObject existing = table.get(key);
        if (existing == object) {
            return object;
        }
        if (existing != null) {
            if (!update) {
                throw new IllegalArgumentException("Primary key value already exists: " + key);
            }
            schema.setValues(existing, schema.values(object));
            @SuppressWarnings("unchecked")
            E managed = (E) existing;
            return managed;
        }
        E copy = schema.copy(object);
        table.put(key, copy);
        return copy;
    }

    /** Removes the given objects if they are still stored; returns how many were removed. */
    synchronized int remove(List<? extends RealmObject> objects) {
        checkInTransaction();
        int removed = 0;
        for (RealmObject object : objects) {
            LinkedHashMap<Object, RealmObject> table = table(object.getClass());
            Object key = schema(object.getClass()).key(object);
            if (table.get(key) == object) {
                table.remove(key);
                removed++;
            }
        }
        return removed;
    }

    /** Returns a detached copy of an object, read while no writer changes the tables. */
    synchronized <E extends RealmObject> E detach(E object) {
        return schema(object.getClass()).copy(object);
    }

    /** Reads a field of a stored object by name. */
    synchronized Object get(RealmObject object, String fieldName) {
        return schema(object.getClass()).get(object, fieldName);
    }

    /** Returns the objects sorted by a field; nulls come first in ascending order. */
    synchronized <E extends RealmObject> List<E> sort(List<E> rows, String fieldName, Sort order) {
        List<E> sorted = new ArrayList<>(rows);
        Comparator<E> comparator = (a, b) -> {
            Object x = get(a, fieldName);
            Object y = get(b, fieldName);
            if (x == null || y == null) {
                return x == null ? (y == null ? 0 : -1) : 1;
            }
            return compare(x, y);
        };
        sorted.sort(order == Sort.DESCENDING ? comparator.reversed() : comparator);
        return sorted;
    }

    /** Throws unless the class has a stored field of this name. */
    synchronized void checkField(Class<?> clazz, String fieldName) {
        schema(clazz).field(fieldName);
    }

    private LinkedHashMap<Object, RealmObject> table(Class<?> clazz) {
        LinkedHashMap<Object, RealmObject> table = tables.get(clazz);
        if (table == null) {
            table = new LinkedHashMap<>();
            tables.put(clazz, table);
        }
        return table;
    }

    private Schema schema(Class<?> clazz) {
        Schema schema = schemas.get(clazz);
        if (schema == null) {
            schema = new Schema(clazz);
            schemas.put(clazz, schema);
        }
        return schema;
    }

    /** Normalizes a primary key or compared value: whole numbers of any width become a Long. */
    static Object normalize(Object value) {
        if (value instanceof Integer || value instanceof Long || value instanceof Short
                || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        return value;
    }

    /** Whether two stored values are equal; numbers compare by value, whatever their type. */
    static boolean equal(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Number && b instanceof Number) {
            return compare(a, b) == 0;
        }
        return a.equals(b);
    }

    /** Orders two non-null values of the same kind (numbers, dates, strings, booleans). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            Object x = normalize(a);
            Object y = normalize(b);
            if (x instanceof Long && y instanceof Long) {
                return Long.compare((Long) x, (Long) y);
            }
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Date && b instanceof Date) {
            return Long.compare(((Date) a).getTime(), ((Date) b).getTime());
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        throw new IllegalArgumentException("Cannot compare " + a.getClass().getSimpleName()
                + " with " + b.getClass().getSimpleName() + ".");
    }

    /** The stored fields of a model class: declared fields not static, transient or @Ignore. */
    private static final class Schema {
        private final Class<?> clazz;
        private final List<Field> fields = new ArrayList<>();
        private final Map<String, Field> byName = new HashMap<>();
        private Field primaryKey;

        Schema(Class<?> clazz) {
            this.clazz = clazz;
            for (Class<?> c = clazz; c != RealmObject.class && c != Object.class;
                    c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                            || field.isAnnotationPresent(Ignore.class) || field.isSynthetic()) {
                        continue;
                    }
                    field.setAccessible(true);
                    fields.add(field);
                    byName.put(field.getName(), field);
                    if (field.isAnnotationPresent(PrimaryKey.class)) {
                        primaryKey = field;
                    }
                }
            }
            // Every model class must have a @PrimaryKey field here, or it cannot be stored at all.
            // Realm itself also stores classes without a primary key.
            if (primaryKey == null) {
                throw new IllegalArgumentException(clazz.getName() + " has no @PrimaryKey field.");
            }
        }

        Field field(String name) {
            Field field = byName.get(name);
            if (field == null) {
                throw new IllegalArgumentException(
                        "Invalid field name '" + name + "' in " + clazz.getSimpleName() + ".");
            }
            return field;
        }

        Object get(Object object, String name) {
            try {
                return field(name).get(object);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        Object key(Object object) {
            try {
                return normalize(primaryKey.get(object));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        /** Copies of all stored field values; mutable values (dates) are copied too. */
        Object[] values(Object object) {
            Object[] values = new Object[fields.size()];
            try {
                for (int i = 0; i < values.length; i++) {
                    Object value = fields.get(i).get(object);
                    values[i] = value instanceof Date ? new Date(((Date) value).getTime()) : value;
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            return values;
        }

        void setValues(Object object, Object[] values) {
            try {
                for (int i = 0; i < values.length; i++) {
                    fields.get(i).set(object, values[i]);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        /** A new, unmanaged instance holding copies of the object's stored values. */
        <E> E copy(E object) {
            try {
                Constructor<?> constructor = clazz.getDeclaredConstructor();
                constructor.setAccessible(true);
                @SuppressWarnings("unchecked")
                E copy = (E) constructor.newInstance();
                setValues(copy, values(object));
                return copy;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot copy " + clazz.getName(), e);
            }
        }
    }
}
