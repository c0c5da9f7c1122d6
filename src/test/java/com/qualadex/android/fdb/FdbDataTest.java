package com.qualadex.android.fdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.qualadex.android.fdb.model.DrugSearch;
import com.qualadex.android.fdb.model.GenericDrug;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

/**
 * The drug database opens from its asset and answers the drug list's searches and the drug screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FdbDataTest {

    @Test
    public void searchesNamesAndLoadsTheDrug() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Executors.newSingleThreadExecutor().submit(() -> FdbData.getInstance().initialize(context)).get();

        // An empty search lists the generic names only, sorted; a word finds the drug by any of its names.
        assertEquals(List.of("acetaminophen", "ibuprofen"), names(FdbData.getInstance().searchDrug("")));
        RealmResults<DrugSearch> motrin = FdbData.getInstance().searchDrug("MOTR");
        assertEquals(List.of("Advil", "Motrin", "ibuprofen"), names(motrin));
        assertTrue(names(FdbData.getInstance().searchDrug("zzz")).isEmpty());
        assertTrue(new File(context.getFilesDir(), FdbData.FDB_REALM).exists());

        // The drug screen's record is delivered to its listener once loaded.
        GenericDrug drug = FdbData.getInstance().getDrug(motrin.get(0).generic_drug_id);
        List<GenericDrug> delivered = new ArrayList<>();
        drug.addChangeListener((RealmChangeListener<GenericDrug>) delivered::add);
        ShadowLooper.idleMainLooper();
        assertEquals(1, delivered.size());
        assertEquals("Ibuprofen Oral Tablet", delivered.get(0).monograph_desc);
        assertEquals("oral", delivered.get(0).routes.get(0).route.short_description);
    }

    private static List<String> names(List<DrugSearch> results) {
        List<String> names = new ArrayList<>();
        for (DrugSearch result : results) {
            names.add(result.name);
        }
        return names;
    }
}
