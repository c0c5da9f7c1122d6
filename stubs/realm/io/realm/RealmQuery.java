// Stand-in for Realm Java (io.realm:realm-android-library): see Realm in this folder.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

/**
 * A query over one model class of a Realm. Field names may be dotted paths through objects and
 * lists ({@code "realm_strings.value"}): a path matches when any value it reaches matches.
 *
 * @param <E> the model class
 */
public class RealmQuery<E> {

    private final Realm mRealm;
    private final Class<E> mClass;
    private final List<Predicate<Object>> mConditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> cls) {
        mRealm = realm;
        mClass = cls;
    }

    /**
     * Rows whose field equals a string.
     */
    public RealmQuery<E> equalTo(String fieldName, String value) {
        return where(fieldName, v -> v == null ? value == null : v.equals(value));
    }

    /**
     * Rows whose field equals a number.
     */
    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return where(fieldName, v -> v instanceof Number && ((Number) v).longValue() == value);
    }

    /**
     * Rows whose field equals a boolean.
     */
    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return where(fieldName, value::equals);
    }

    /**
     * Rows whose string field contains a text.
     */
    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        String needle = value == null ? "" : value;
        boolean insensitive = casing == Case.INSENSITIVE;
        return where(fieldName, v -> v instanceof String && (insensitive
                ? ((String) v).toLowerCase(Locale.ROOT).contains(needle.toLowerCase(Locale.ROOT))
                : ((String) v).contains(needle)));
    }

    /**
     * The number of rows that match.
     */
    public long count() {
        return rows().size();
    }

    /**
     * The first row that matches, or null.
     */
    public E findFirst() {
        List<E> rows = rows();
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * The first row that matches, delivered to its change listeners; when none matches, an
     * empty object that is never delivered.
     */
    public E findFirstAsync() {
        E row = findFirst();
        if (row == null) {
            try {
                return mClass.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        if (row instanceof RealmObject) {
            ((RealmObject) row).mPendingLoad = true;
        }
        return row;
    }

    /**
     * Every row that matches.
     */
    public RealmResults<E> findAll() {
        return new RealmResults<>(rows());
    }

    /**
     * Every row that matches: the query completes at once.
     */
    public RealmResults<E> findAllAsync() {
        return findAll();
    }

    private RealmQuery<E> where(String path, Predicate<Object> test) {
        mConditions.add(row -> anyValue(row, path.split("\\."), 0, test));
        return this;
    }

    private List<E> rows() {
        List<E> found = new ArrayList<>();
        for (E row : mRealm.table(mClass)) {
            boolean matches = true;
            for (Predicate<Object> condition : mConditions) {
                matches &= condition.test(row);
            }
            if (matches) {
                found.add(row);
            }
        }
        return found;
    }

    private static boolean anyValue(Object object, String[] path, int index, Predicate<Object> test) {
        if (object instanceof Collection) {
            for (Object element : (Collection<?>) object) {
                if (anyValue(element, path, index, test)) {
                    return true;
                }
            }
            return false;
        }
        if (index == path.length) {
            return test.test(object);
        }
        return object != null && anyValue(valueOf(object, path[index]), path, index + 1, test);
    }

    /**
     * The value of a field of a row.
     */
    static Object valueOf(Object row, String fieldName) {
        for (Class<?> c = row.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(row);
            } catch (NoSuchFieldException e) {
                // declared higher up
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("No field '" + fieldName + "' in " + row.getClass().getSimpleName());
    }
}
