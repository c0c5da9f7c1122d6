package com.qualadex.android.loader;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.ModuleSectionAsset;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.sync.SyncContentAdapter;
import com.qualadex.backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * The learning module screen's loader gives the module with its sections and their content.
 */
@RunWith(RobolectricTestRunner.class)
public class LearningModuleLoaderTest {

    @Test
    public void loadsTheModuleWithItsSections() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Backend.start().reset();
        Executors.newSingleThreadExecutor().submit(() -> {
            Bundle extras = new Bundle();
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            new SyncContentAdapter(context, true).onPerformSync(null, extras, DatabaseContract.CONTENT_AUTHORITY, null, new SyncResult());
        }).get();

        LearningModuleAsset module = Executors.newSingleThreadExecutor().submit(new LearningModuleLoader(context, 1)::loadInBackground).get();
        assertEquals("Cardiac essentials", module.getTitle());
        List<String> sections = new ArrayList<>();
        for (ModuleSectionAsset section : module.getModuleSectionAssets()) {
            sections.add(section.getTitle() + ":" + section.getSectionAssets().size());
        }
        assertEquals(List.of("Introduction:2", "Heart failure:1"), sections);
    }
}
