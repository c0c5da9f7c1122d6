// Stand-in for Realm Java (io.realm:realm-android-library): see Realm in this folder.
package io.realm;

/**
 * Told when a Realm object has been loaded or has changed.
 *
 * @param <T> the object's type
 */
public interface RealmChangeListener<T> {

    /**
     * Called on the looper thread that registered the listener.
     */
    void onChange(T t);
}
