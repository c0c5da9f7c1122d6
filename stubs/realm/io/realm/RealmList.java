// Stand-in for Realm Java (io.realm:realm-android-library): see Realm in this folder.
package io.realm;

import java.util.ArrayList;

/**
 * A to-many relation of a Realm object: here a plain list.
 *
 * @param <E> the element type
 */
public class RealmList<E> extends ArrayList<E> {

    /**
     * An empty, unmanaged list.
     */
    public RealmList() {
    }
}
