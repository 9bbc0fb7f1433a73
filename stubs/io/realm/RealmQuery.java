// Stand-in for Realm's io.realm.RealmQuery (Realm needs Android's native libraries, so it cannot
// run here). Conditions are ANDed and compared with equals() on the model's fields.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Field> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();
    private Field sortField;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return condition(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return condition(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return condition(fieldName, value);
    }

    /**
     * Ascending order of the field's values.
     */
    public RealmQuery<E> sort(String fieldName) {
        sortField = field(fieldName);
        return this;
    }

    public RealmResults<E> findAll() {
        List<E> items = new ArrayList<>();
        for (E row : rows()) {
            items.add(realm.copy(row));
        }
        return new RealmResults<>(realm, items);
    }

    public E findFirst() {
        List<E> rows = rows();
        return rows.isEmpty() ? null : realm.copy(rows.get(0));
    }

    public long count() {
        return rows().size();
    }

    private RealmQuery<E> condition(String fieldName, Object value) {
        fields.add(field(fieldName));
        values.add(value);
        return this;
    }

    private Field field(String fieldName) {
        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException ex) {
            throw new IllegalArgumentException("Invalid field name: '" + fieldName + "' in " + clazz.getSimpleName());
        }
    }

    /**
     * The stored rows that match, in sort order. Stored rows are never changed in place, so they
     * can be read here after the store's lock is released; callers get copies of them.
     */
    private List<E> rows() {
        List<E> rows = new ArrayList<>();
        for (E row : realm.rows(clazz)) {
            boolean matches = true;
            for (int i = 0; i < fields.size() && matches; i++) {
                matches = Objects.equals(value(fields.get(i), row), values.get(i));
            }
            if (matches) {
                rows.add(row);
            }
        }
        if (sortField != null) {
            Collections.sort(rows, new Comparator<E>() {
                @Override
                @SuppressWarnings("unchecked")
                public int compare(E a, E b) {
                    return ((Comparable<Object>) value(sortField, a)).compareTo(value(sortField, b));
                }
            });
        }
        return rows;
    }

    private static Object value(Field field, Object row) {
        try {
            return field.get(row);
        } catch (IllegalAccessException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
