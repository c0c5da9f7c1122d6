// Stand-in for Realm Java (io.realm:realm-android-library): see Realm in this folder.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The rows a query found, in the store's order.
 *
 * @param <E> the model class
 */
public class RealmResults<E> extends ArrayList<E> {

    RealmResults(Collection<E> rows) {
        super(rows);
    }

    /**
     * The same rows in ascending order of a field (nulls first).
     */
    @SuppressWarnings("unchecked")
    public RealmResults<E> sort(String fieldName) {
        RealmResults<E> sorted = new RealmResults<>(this);
        sorted.sort((a, b) -> {
            Object x = RealmQuery.valueOf(a, fieldName);
            Object y = RealmQuery.valueOf(b, fieldName);
            if (x == null || y == null) {
                return x == null ? (y == null ? 0 : -1) : 1;
            }
            return ((Comparable<Object>) x).compareTo(y);
        });
        return sorted;
    }
}
