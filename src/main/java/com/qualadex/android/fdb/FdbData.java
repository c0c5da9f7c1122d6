/*
 * Holds one process-wide Realm configuration for the bundled drug database and hands out Realm
 * instances and queries built on it. initialize must run first, on a worker thread: it initializes
 * Realm, deletes the local fdb.realm file whenever the stored upgrade marker differs from the
 * current version, and builds mConfiguration, seeding from a packaged asset of the same name when
 * one exists. getDrug, getRealmInstance and searchDrug each open a Realm from that shared
 * configuration, so they rely on initialize having set it.
 */
package com.qualadex.android.fdb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.preference.PreferenceManager;

import com.qualadex.android.Debug;
import com.qualadex.android.Utils;
import com.qualadex.android.fdb.model.Classification;
import com.qualadex.android.fdb.model.CounselingMessage;
import com.qualadex.android.fdb.model.DispensableGeneric;
import com.qualadex.android.fdb.model.DrugDiseaseContraindication;
import com.qualadex.android.fdb.model.DrugDrugInteraction;
import com.qualadex.android.fdb.model.DrugSearch;
import com.qualadex.android.fdb.model.GenericDrug;
import com.qualadex.android.fdb.model.GenericDrugRoute;
import com.qualadex.android.fdb.model.LabelWarningDrugLink;
import com.qualadex.android.fdb.model.PatientEducationMonograph;
import com.qualadex.android.fdb.model.PatientEducationMonographSection;
import com.qualadex.android.fdb.model.PrecautionsGeriatric;
import com.qualadex.android.fdb.model.PrecautionsLactation;
import com.qualadex.android.fdb.model.PrecautionsPregnancy;
import com.qualadex.android.fdb.model.RealmString;
import com.qualadex.android.fdb.model.Route;
import com.qualadex.android.fdb.model.SideEffectLink;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.annotations.RealmModule;

import java.io.File;

/**
 * Singleton used to provide realm related objects to the application.
 */
public class FdbData {

    /**
     * Constants.
     */
    private static final String FDB_DATA_VERSION_UPGRADE_KEY = "fdb_data_version_upgrade_key";
    /**
     * File name shared by the on-device Realm file, the optional packaged asset and the
     * configuration; FdbUtils.createDatabase writes to the same name, so the two must stay in
     * step.
     */
    public static final String FDB_REALM = "fdb.realm";

    /**
     * Realm module class.
     */
    @RealmModule(classes = {
            Classification.class,
            CounselingMessage.class,
            DispensableGeneric.class,
            DrugDiseaseContraindication.class,
            DrugDrugInteraction.class,
            DrugSearch.class,
            GenericDrug.class,
            GenericDrugRoute.class,
            LabelWarningDrugLink.class,
            PatientEducationMonograph.class,
            PatientEducationMonographSection.class,
            PrecautionsGeriatric.class,
            PrecautionsLactation.class,
            PrecautionsPregnancy.class,
            RealmString.class,
            Route.class,
            SideEffectLink.class,
    })
    public static class FdbDataModel {
    }

    /**
     * Storage instance.
     */
    private static FdbData instance = null;

    /**
     * Realm configuration.
     */
    private RealmConfiguration mConfiguration;

    /**
     * Private constructor.
     */
    private FdbData() {
        Debug.v();
    }

    /**
     * Retrieve FdbData instance.
     *
     * @return FdbData instance.
     */
    public synchronized static FdbData getInstance() {
        // Lazily creates the single instance; the method is synchronized so two threads calling at
        // once cannot each build one.
        if (instance == null) {
            instance = new FdbData();
        }
        return instance;
    }

    @NonNull
    public GenericDrug getDrug(long id) {
        // Opens a Realm from mConfiguration, which stays null until initialize has run.
        Realm realm = Realm.getInstance(mConfiguration);

        // findFirstAsync returns at once with an object that Realm fills in later, so callers must
        // check that it is loaded, or listen for changes, before reading its fields.
        GenericDrug genericDrug = realm.where(GenericDrug.class).equalTo("id", id).findFirstAsync();
        return genericDrug;
    }

    public Realm getRealmInstance() {
        return Realm.getInstance(mConfiguration);
    }

    /**
     * Initializes Realm and builds the configuration used for the fdb realm file.
     *
     * @param context Context.
     */
    @SuppressLint("CommitPrefEdits")
    @WorkerThread
    public void initialize(@NonNull Context context) {
        Debug.v();
        long start = System.currentTimeMillis();
        Utils.checkOnWorkerThread();

        // Use application context.
        context = context.getApplicationContext();

        // Initialize Realm.
        Realm.init(context);

        Debug.v("Checking for upgrade.");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // -1 is the default when no marker was stored, so a first launch always counts as an
        // upgrade. Example: stored -1 and current 5598 differ, so the file is deleted and 5598 is
        // stored; on the next launch both are 5598 and the file is kept.
        final long oldVersion = preferences.getLong(FDB_DATA_VERSION_UPGRADE_KEY, -1);
        // The same number serves as the stored upgrade marker and as the Realm schema version
        // below, and createDatabase uses it as its schema version too, so all of them must change
        // together.
        final long newVersion = 5598L;
        Debug.v("oldVersion: %d, newVersion: %d", oldVersion, newVersion);
        if (oldVersion != newVersion) {
            File file = new File(context.getFilesDir(), FDB_REALM);
            boolean exists = file.exists();
            boolean deleted = file.delete();
            Debug.v("Data file exits: %b, delete: %b", exists, deleted);
            // commit writes synchronously, so the marker is on disk before the configuration is
            // built; it is stored even when the delete returned false.
            preferences.edit().putLong(FDB_DATA_VERSION_UPGRADE_KEY, newVersion).commit();
        }

        // Check to see if the asset file exists. We won't reference asset file, instead it is
        // referenced automatically by assetFile().
        Debug.v("Setting up realm file from assets.");
        boolean hasAssetFile;
        try {
            // Only probes whether the asset can be opened; any failure, such as a missing asset,
            // leaves hasAssetFile false.
            context.getAssets().open(FDB_REALM);
            hasAssetFile = true;
        } catch (Exception e) {
            hasAssetFile = false;
        }

        Debug.v("Seed file provided: %b", hasAssetFile);

        // Configure Realm for the application.
        RealmConfiguration.Builder builder = new RealmConfiguration.Builder();
        builder.name(FDB_REALM)
                .modules(new FdbDataModel())
                .schemaVersion(newVersion);
        if (hasAssetFile) {
            // With an asset file, Realm copies the packaged database into place when no local file
            // exists, which is why the upgrade step deletes the old file first.
            builder.assetFile(FDB_REALM);
        }
        mConfiguration = builder.build();


        Debug.v("Time: %dms", System.currentTimeMillis() - start);
    }

    /**
     * Returns DrugSearch rows where any linked realm_strings value contains the text, ignoring
     * case, sorted by name. Example: a row whose list holds "Xylomab" matches the search "xylo".
     */
    public RealmResults<DrugSearch> searchDrug(String search) {
        Realm realm = Realm.getInstance(mConfiguration);

        RealmQuery<DrugSearch> query = realm.where(DrugSearch.class);
        query.contains("realm_strings.value", search, Case.INSENSITIVE);
        // For empty or null text the results are further limited to rows flagged is_generic.
        if (TextUtils.isEmpty(search)) {
            query.equalTo("is_generic", true);
        }

        // findAllAsync returns results that load in the background; sort yields a new view of them
        // ordered by name.
        return query.findAllAsync().sort("name");
    }
}
