// Stand-in for Realm Java (io.realm:realm-android-library): see Realm in this folder.
package io.realm;

/**
 * Marker of the classes that a Realm stores.
 */
public interface RealmModel {
}
