// Stand-in for Realm Java (io.realm:realm-android-library): see Realm in this folder.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class of the stored models. An object that an asynchronous query returned is delivered to
 * its change listeners once, on the looper that registers them, as Realm delivers a finished
 * asynchronous load.
 */
public abstract class RealmObject implements RealmModel {

    private transient List<RealmChangeListener<?>> mListeners;

    /**
     * Set on the object an asynchronous query returned until its load has been delivered.
     */
    transient boolean mPendingLoad;

    /**
     * Registers a listener; delivers a pending asynchronous load to it.
     */
    @SuppressWarnings("unchecked")
    public final <E extends RealmModel> void addChangeListener(RealmChangeListener<E> listener) {
        if (mListeners == null) {
            mListeners = new ArrayList<>();
        }
        mListeners.add(listener);
        if (mPendingLoad) {
            mPendingLoad = false;
            new Handler(Looper.myLooper()).post(() -> {
                if (mListeners.contains(listener)) {
                    listener.onChange((E) this);
                }
            });
        }
    }

    /**
     * Unregisters a listener.
     */
    public final <E extends RealmModel> void removeChangeListener(RealmChangeListener<E> listener) {
        if (mListeners != null) {
            mListeners.remove(listener);
        }
    }
}
