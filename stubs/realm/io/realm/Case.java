// Stand-in for Realm Java (io.realm:realm-android-library): see Realm in this folder.
package io.realm;

/**
 * Case sensitivity of a string query.
 */
public enum Case {
    SENSITIVE,
    INSENSITIVE
}
