/*
 * Rebuilds the drug database on the device from a remote API. createDatabase deletes the local
 * file, empties Realm, then walks a fixed list of model classes, each of which downloads its own
 * rows through downloadModel and saves them. After the downloads it derives the DrugSearch table
 * from the stored GenericDrug names. downloadModel maps a class to an endpoint through its @Api
 * path and parses the response with Gson, returning null on any failure; all of this runs
 * synchronously and must stay off the main thread.
 */
package com.qualadex.android.fdb;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.qualadex.android.Debug;
import com.qualadex.android.Utils;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.fdb.model.Classification;
import com.qualadex.android.fdb.model.CounselingMessage;
import com.qualadex.android.fdb.model.DispensableGeneric;
import com.qualadex.android.fdb.model.DrugDiseaseContraindication;
import com.qualadex.android.fdb.model.DrugDrugInteraction;
import com.qualadex.android.fdb.model.DrugSearch;
import com.qualadex.android.fdb.model.GenericDrug;
import com.qualadex.android.fdb.model.LabelWarningDrugLink;
import com.qualadex.android.fdb.model.PatientEducationMonograph;
import com.qualadex.android.fdb.model.PrecautionsGeriatric;
import com.qualadex.android.fdb.model.PrecautionsLactation;
import com.qualadex.android.fdb.model.PrecautionsPregnancy;
import com.qualadex.android.fdb.model.RealmString;
import com.qualadex.android.fdb.model.Route;
import com.qualadex.android.fdb.model.SideEffectLink;
import com.qualadex.android.network.NetworkClient;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Helper utils for fdb related logic.
 */
public final class FdbUtils {

    private static final String FDB_API_BASE_URL = "https://fdb-service.example/v1/apps/1/";

    /**
     * Download order for createDatabase; each class is instantiated and cast to
     * RealmModelDownloader, and GenericDrug comes last, right before the search table is built
     * from it.
     */
    private static List<Class<? extends RealmObject>> sResources = new ArrayList<>();

    /**
     * Static initializer.
     */
    static {
        sResources.add(Route.class);
        sResources.add(PrecautionsGeriatric.class);
        sResources.add(Classification.class);
        sResources.add(DispensableGeneric.class);
        sResources.add(SideEffectLink.class);
        sResources.add(CounselingMessage.class);
        sResources.add(LabelWarningDrugLink.class);
        sResources.add(DrugDiseaseContraindication.class);
        sResources.add(PrecautionsLactation.class);
        sResources.add(PrecautionsPregnancy.class);
        sResources.add(DrugDrugInteraction.class);
        sResources.add(PatientEducationMonograph.class);
        sResources.add(GenericDrug.class);
    }

    @WorkerThread
    public static void createDatabase(@NonNull Context context) {
        Debug.v();
        long start = System.currentTimeMillis();
        Utils.checkOnWorkerThread();

        // Use application context.
        context = context.getApplicationContext();

        // Removing the file means the Realm opened below starts empty on disk; deleteAll then also
        // clears anything left if the delete failed.
        File file = new File(context.getFilesDir(), FdbData.FDB_REALM);
        boolean exists = file.exists();
        boolean deleted = file.delete();
        Debug.v("Data file exits: %b, delete: %b", exists, deleted);

        // Initialize Realm.
        Realm.init(context);
        // This becomes the process-wide default configuration; deleteRealmIfMigrationNeeded
        // discards an existing file whose schema does not match rather than failing to open it.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                .name(FdbData.FDB_REALM)
                .modules(new FdbData.FdbDataModel())
                .schemaVersion(5598L)
                .deleteRealmIfMigrationNeeded()
                .build());

        // Get the default Realm instance.
        Realm realm = Realm.getDefaultInstance();
        try {
            // Clears every stored object in one transaction before any download begins.
            realm.executeTransaction(Realm::deleteAll);

            // Process all resource classes.
            for (Class<? extends RealmObject> cls : sResources) {
                try {
                    // newInstance needs a public no-argument constructor; a class that cannot be
                    // built or cast fails here and is only logged by the catch below, so the loop
                    // moves on to the next class.
                    RealmModelDownloader resource = (RealmModelDownloader) cls.newInstance();
                    resource.downloadAndSaveModel(context, realm);

                    // Basic sanity check after processing the resource.
                    Debug.v("Resource %d %s", realm.where(cls).count(), cls.getSimpleName());
                    // A count of zero means the download or save produced nothing, for example
                    // when downloadModel returned null; it is logged, not thrown.
                    if (realm.where(cls).count() == 0) {
                        Debug.e("content_sync_error ERROR Resource %s was not downloaded", cls.getSimpleName());
                    }
                } catch (Exception e) {
                    Debug.e("content_sync_error ERROR Resource %s, exception: %s", cls.getSimpleName(), e);
                }
            }
            Debug.v("Database created time: %dms", (System.currentTimeMillis() - start));

            Debug.v("Building search table");
            // Each generic drug gets one DrugSearch row per generic or brand name, and each row
            // links to all of that drug's names, so a search on any one name finds every row of
            // the drug.
            RealmResults<GenericDrug> genericDrugs = realm.where(GenericDrug.class).findAll();
            int i = 0;
            int size = genericDrugs.size();
            for (GenericDrug genericDrug : genericDrugs) {
                i++;

                // Logs progress at every 100th drug, for example 100, 200 and 300 of 1234.
                if (i % 100 == 0) {
                    Debug.v("completed %d of %d", i, size);
                }

                // Unmanaged list holding the generic names first, then the brand names; every row
                // created for this drug shares it.
                RealmList<RealmString> realmStrings = new RealmList<>();
                realmStrings.addAll(genericDrug.genericNames);
                realmStrings.addAll(genericDrug.brandNames);

                for (RealmString realmString : realmStrings) {
                    // One transaction per name. Example: a drug with generic name A and brand name
                    // B creates row A (is_generic true) and row B (is_generic false), each linking
                    // both names. If a later drug also lists B, the existing row B keeps the first
                    // drug's id and has the later drug's names appended.
                    realm.executeTransaction(r -> {
                        DrugSearch drugSearch = r.where(DrugSearch.class)
                                .equalTo("name", realmString.value)
                                .findFirst();

                        if (drugSearch != null) {
                            drugSearch.realm_strings.addAll(realmStrings);
                        } else {
                            drugSearch = new DrugSearch();
                            drugSearch.generic_drug_id = genericDrug.id;
                            drugSearch.name = realmString.value;
                            // True only when this name came from the drug's generic names list.
                            drugSearch.is_generic = genericDrug.genericNames.contains(realmString);
                            drugSearch.realm_strings = realmStrings;
                            r.copyToRealm(drugSearch);
                        }
                    });
                }
            }

            Debug.v("Total time: %dms", (System.currentTimeMillis() - start));
        } finally {
            // Closes the default instance even when a step above throws.
            realm.close();
        }
    }

    /**
     * Downloads the specified model from an API endpoint.
     *
     * @param context Context.
     * @param <T>     Model.
     * @param cls     Class of the model being downloaded.
     * @return The list of downloaded models or null in case of error.
     */
    @SuppressWarnings("ConstantConditions")
    @Nullable
    public static <T extends RealmModelDownloader> List<T> downloadModel(@NonNull Context context, @NonNull Class<T> cls) {
        Debug.v("Model: %s", cls);
        List<T> models = null;
        try {
            // A class without @Api leaves api null; the resulting exception is caught below, so
            // the method returns null.
            Api api = cls.getAnnotation(Api.class);
            String path = api.path();

            String content = new NetworkClient.Builder(context)
                    .setUrl(FDB_API_BASE_URL + path)
                    .buildAndRunSynchronously().content;

            // The response must be a JSON object holding the rows in an array under a key equal to
            // the path; for example, the path classifications expects {"classifications": [...]}.
            JsonObject root = JsonParser.parseString(content).getAsJsonObject();

            JsonArray jsonArray = root.getAsJsonArray(path);

            // Builds the runtime type List of cls so that Gson creates instances of the requested
            // model rather than generic maps.
            Type concreteList = TypeToken.getParameterized(List.class, cls).getType();
            models = new Gson().fromJson(jsonArray, concreteList);
        } catch (Exception e) {
            // Network, parsing and mapping errors all end here and leave models null.
            Debug.v("Exception: %s", e);
        }
        return models;
    }
}
