package com.qualadex.android.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.qualadex.android.UserHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The content provider, through the content resolver as the app calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseProviderTest {

    private ContentResolver mResolver;

    @Before
    public void setUp() {
        UserHelper.setActiveUser(RuntimeEnvironment.getApplication(), 7);
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void insertQueryUpdateAndDeleteReachTheRow() {
        ContentValues answer = new ContentValues();
        answer.put("id", 5);
        answer.put("text", "Aspirin");
        answer.put("flashcard_id", 1);
        Uri uri = mResolver.insert(DatabaseContract.Answers.CONTENT_URI, answer);
        assertEquals(DatabaseContract.Answers.buildAnswerUri("5"), uri);
        assertEquals("Aspirin", text(mResolver.query(uri, new String[] {"text"}, null, null, null)));

        ContentValues change = new ContentValues();
        change.put("text", "Heparin");
        assertEquals(1, mResolver.update(uri, change, null, null));
        assertEquals("Heparin", text(mResolver.query(DatabaseContract.Answers.CONTENT_URI, new String[] {"text"},
                "flashcard_id=?", new String[] {"1"}, null)));

        assertEquals(1, mResolver.delete(uri, null, null));
        try (Cursor cursor = mResolver.query(uri, null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
    }

    @Test
    public void statesAreKeptPerUser() {
        ContentValues state = new ContentValues();
        state.put("category_status_id", 1);
        state.put("category_id", 3);
        state.put("number", 2);
        mResolver.insert(DatabaseContract.CategoryStates.CONTENT_URI, state);

        Uri byCategory = DatabaseContract.CategoryStates.buildCategoryStateCategoryIdUri("3");
        try (Cursor cursor = mResolver.query(byCategory, new String[] {"user_id", "number"}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(7, cursor.getInt(0));
            assertEquals(2, cursor.getInt(1));
        }
        try (Cursor cursor = mResolver.query(DatabaseContractHelper.addOverrideUserId(byCategory, "8"), null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
    }

    @Test
    public void batchInsertsAreJoinedByTheExpandedUri() throws Exception {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(insert(DatabaseContract.CategoryTypes.CONTENT_URI, "id", 1, "name", "Mnemonics"));
        operations.add(insert(DatabaseContract.Categories.CONTENT_URI, "id", 10, "name", "Cardiology",
                "category_type_id", 1, "published", 1));
        operations.add(insert(DatabaseContract.Mnemonics.CONTENT_URI, "id", 20, "title", "MONA"));
        operations.add(insert(DatabaseContract.CategoriesMnemonics.CONTENT_URI, "category_id", 10, "mnemonic_id", 20));
        ContentProviderResult[] results = mResolver.applyBatch(DatabaseContract.CONTENT_AUTHORITY, operations);
        assertEquals(4, results.length);

        try (Cursor cursor = mResolver.query(DatabaseContract.CategoriesMnemonics.CONTENT_URI,
                new String[] {"categories.name", "mnemonics.title", "category_types.name"}, "mnemonic_id=20", null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("Cardiology", cursor.getString(0));
            assertEquals("MONA", cursor.getString(1));
            assertEquals("Mnemonics", cursor.getString(2));
            assertFalse(cursor.moveToNext());
        }
    }

    @Test
    public void aUriThatMatchesNothingIsRefused() {
        Uri unknown = Uri.parse("content://" + DatabaseContract.CONTENT_AUTHORITY + "/nothing");
        assertThrows(UnsupportedOperationException.class, () -> mResolver.query(unknown, null, null, null, null));
        assertThrows(UnsupportedOperationException.class, () -> mResolver.insert(unknown, new ContentValues()));
    }

    private static ContentProviderOperation insert(Uri uri, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return ContentProviderOperation.newInsert(uri).withValues(values).build();
    }

    private static String text(Cursor cursor) {
        try (cursor) {
            assertTrue(cursor.moveToFirst());
            return cursor.getString(0);
        }
    }
}
