// Stand-in for Realm's RealmQuery (Realm cannot run on a JVM): filters a snapshot of stored objects
// by the value of a named field.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E> {

    private final ArrayList<E> items;
    private final ArrayList<Predicate<Object>> conditions = new ArrayList<>();
    private final ArrayList<String> fields = new ArrayList<>();

    RealmQuery(Collection<E> items) {
        synchronized (Realm.LOCK) {
            // The objects are copied when the query is made, so later changes are not seen, unlike
            // Realm, which searches at findAll and gives live results.
            this.items = new ArrayList<>(items);
        }
    }

    private RealmQuery<E> add(String field, Predicate<Object> condition) {
        fields.add(field);
        conditions.add(condition);
        return this;
    }

    public RealmQuery<E> equalTo(String field, Object value) {
        return add(field, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> notEqualTo(String field, Object value) {
        return add(field, v -> !Objects.equals(v, value));
    }

    public RealmQuery<E> greaterThanOrEqualTo(String field, long value) {
        return add(field, v -> v != null && ((Number) v).longValue() >= value);
    }

    public RealmQuery<E> lessThanOrEqualTo(String field, long value) {
        return add(field, v -> v != null && ((Number) v).longValue() <= value);
    }

    public RealmQuery<E> contains(String field, String value, Case casing) {
        return add(field, v -> v != null && (casing == Case.INSENSITIVE
                ? v.toString().toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT))
                : v.toString().contains(value)));
    }

    public RealmResults<E> findAll() {
        ArrayList<E> found = new ArrayList<>();
        for (E item : items) {
            if (matches(item)) {
                found.add(item);
            }
        }
        return new RealmResults<>(found);
    }

    public E findFirst() {
        for (E item : items) {
            if (matches(item)) {
                return item;
            }
        }
        return null;
    }

    private boolean matches(E item) {
        for (int i = 0; i < conditions.size(); i++) {
            if (!conditions.get(i).test(Realm.read(item, fields.get(i)))) {
                return false;
            }
        }
        return true;
    }

    static Field field(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("no field " + name + " in " + type.getName());
    }
}
