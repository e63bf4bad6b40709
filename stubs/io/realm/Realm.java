// Stand-in for Realm (Realm's native library cannot run on a JVM): keeps the stored objects of each
// class in memory for the life of the process, keyed by their @PrimaryKey field.
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Objects;

public class Realm {

    static final Object LOCK = new Object();

    private static final Realm instance = new Realm();

    private final ArrayList<Object> objects = new ArrayList<>();

    /**
     * One instance for the whole process, unlike Realm's per-thread instances, which must be
     * closed.
     */
    public static Realm getDefaultInstance() {
        return instance;
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    /**
     * Changes made before a throw stay, unlike Realm, which cancels the transaction.
     */
    public void executeTransaction(Transaction transaction) {
        synchronized (LOCK) {
            transaction.execute(this);
        }
    }

    public <E> RealmQuery<E> where(Class<E> type) {
        ArrayList<E> found = new ArrayList<>();
        synchronized (LOCK) {
            for (Object o : objects) {
                if (type.isInstance(o)) {
                    found.add(type.cast(o));
                }
            }
        }
        return new RealmQuery<>(found);
    }

    /**
     * Stores the object, replacing the stored object of the same class with the same key.
     */
    public <E> E copyToRealmOrUpdate(E object) {
        // Keeps and returns the given object itself, even outside a transaction, unlike Realm,
        // which returns a managed copy and throws outside one.
        synchronized (LOCK) {
            Field key = key(object.getClass());
            Object value = read(object, key.getName());
            for (int i = 0; i < objects.size(); i++) {
                Object o = objects.get(i);
                if (o == object) {
                    return object;
                }
                if (o.getClass() == object.getClass() && Objects.equals(read(o, key.getName()), value)) {
                    objects.set(i, object);
                    return object;
                }
            }
            objects.add(object);
            return object;
        }
    }

    public void delete(Object object) {
        synchronized (LOCK) {
            for (int i = 0; i < objects.size(); i++) {
                if (objects.get(i) == object) {
                    objects.remove(i);
                    return;
                }
            }
        }
    }

    private static Field key(Class<?> type) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(PrimaryKey.class)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        throw new IllegalArgumentException(type.getName() + " has no @PrimaryKey");
    }

    static Object read(Object item, String name) {
        try {
            return RealmQuery.field(item.getClass(), name).get(item);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
