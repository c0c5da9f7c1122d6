/*
 * Caches six topics-migration flags, read from product variables, in a lazily created singleton. A
 * caller gets the instance, calls init with a Context to load each flag through AssetHelper, and
 * then queries the getters. Until init runs, every flag reads false; the same holds after destroy
 * drops the instance and a new one is created.
 */
package com.qualadex.android;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

/**
 * Singleton that holds the prod var flags
 * for the topics migration.
 */
public final class TopicsMigrationHelper {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile TopicsMigrationHelper sInstance;

    /**
     * Only clears the reference. A later getInstance builds a fresh instance whose flags stay
     * false until init is called again.
     */
    public static void destroy() {
        Debug.v();
        sInstance = null;
    }

    public static TopicsMigrationHelper getInstance() {
        Debug.v();
        if (sInstance == null) {
            synchronized (TopicsMigrationHelper.class) {
                if (sInstance == null) {
                    sInstance = new TopicsMigrationHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Cached flag values, written only by init and returned unchanged by the getters.
     */
    private boolean topics_disable_mnemonics_destinations;
    private boolean topics_disable_web_pages_destinations;
    private boolean topics_disable_web_page_overlay;
    private boolean topics_disable_exam_strategies_destinations;
    private boolean topics_disable_study_strategies_destinations;
    private boolean topics_disable_mnemonic_flashcard_associations;

    private TopicsMigrationHelper() {
        Debug.v();
    }

    /**
     * Reads one flag, using the string resource as its key, and defaults to false when the
     * variable is absent.
     */
    private boolean initVar(@NonNull Context context, @StringRes int var) {
        String key = context.getString(var);
        boolean isEnabled = AssetHelper.loadProductVar(context, key, false);
        Debug.v("%s: %b", key, isEnabled);
        return isEnabled;
    }

    /**
     * Reads through the application context. Values are copied once, so later changes to the
     * product variables are not seen until init runs again.
     */
    public void init(@NonNull Context context) {
        Debug.v();
        final Context applicationContext = context.getApplicationContext();
        topics_disable_mnemonics_destinations = initVar(applicationContext, R.string.topics_disable_mnemonics_destinations);
        topics_disable_web_pages_destinations = initVar(applicationContext, R.string.topics_disable_web_pages_destinations);
        topics_disable_web_page_overlay = initVar(applicationContext, R.string.topics_disable_web_page_overlay);
        topics_disable_exam_strategies_destinations = initVar(applicationContext, R.string.topics_disable_exam_strategies_destinations);
        topics_disable_study_strategies_destinations = initVar(applicationContext, R.string.topics_disable_study_strategies_destinations);
        topics_disable_mnemonic_flashcard_associations = initVar(applicationContext, R.string.topics_disable_mnemonic_flashcard_associations);
    }

    public boolean isTopicsDisableExamStrategiesDestinations() {
        return topics_disable_exam_strategies_destinations;
    }

    public boolean isTopicsDisableMnemonicFlashcardAssociations() {
        return topics_disable_mnemonic_flashcard_associations;
    }

    public boolean isTopicsDisableMnemonicsDestinations() {
        return topics_disable_mnemonics_destinations;
    }

    public boolean isTopicsDisableStudyStrategiesDestinations() {
        return topics_disable_study_strategies_destinations;
    }

    public boolean isTopicsDisableWebPageOverlay() {
        return topics_disable_web_page_overlay;
    }

    public boolean isTopicsDisableWebPagesDestinations() {
        return topics_disable_web_pages_destinations;
    }

}
