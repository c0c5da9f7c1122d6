package com.qualadex.android;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseHelper;
import com.qualadex.android.provider.DatabaseProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes the seed database (README) that DatabaseHelper copies on a fresh install, src/main/assets/databases/data.db:
 * the app's own first content sync, run through its sync service against the backend stand-in with no user signed in,
 * on a database that DatabaseHelper creates from empty (not from the seed it replaces); then a copy without user rows.
 * The sync history's times (the server's clock) are set to 0, so that the same content makes the same file and an
 * install's first sync downloads the content whole, as without a seed. Not part of `mvn test` (its name matches no
 * surefire include); run it with `mvn -B -q test -Pseed`.
 */
@RunWith(RobolectricTestRunner.class)
public class SeedDatabase {

    private static final File SEED = new File("src/main/assets/" + DatabaseHelper.ASSETS_DATABASES, DatabaseHelper.DB_NAME);

    @Test
    public void seed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // DatabaseHelper copies the seed only where there is no database file: an empty one is created from scratch
        context.deleteDatabase(DatabaseHelper.DB_NAME);
        File file = context.getDatabasePath(DatabaseHelper.DB_NAME);
        file.getParentFile().mkdirs();
        if (!file.createNewFile()) {
            throw new AssertionError("no empty database at " + file);
        }
        Robolectric.setupContentProvider(DatabaseProvider.class, DatabaseContract.CONTENT_AUTHORITY);
        AppHost.backend();
        AppHost.sync(context);

        SQLiteDatabase database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        for (String table : userTables(database)) {
            database.execSQL("DELETE FROM " + table);
        }
        database.execSQL("UPDATE sync_history SET updated_at=0");
        // VACUUM INTO writes only a new file: a compact copy, the same for the same rows
        SEED.delete();
        SEED.getParentFile().mkdirs();
        database.execSQL("VACUUM INTO ?", new Object[] {SEED.getAbsolutePath()});
        database.close();
        System.out.println("wrote " + SEED + " (" + SEED.length() + " bytes)");
    }

    /** The user table and the tables of users' rows (those with a user id). */
    private static List<String> userTables(SQLiteDatabase database) {
        List<String> tables = new ArrayList<>();
        tables.add(DatabaseHelper.Tables.USER);
        try (Cursor cursor = database.rawQuery("SELECT m.name FROM sqlite_master m, pragma_table_info(m.name) c"
                + " WHERE m.type='table' AND c.name IN ('user_id', 'hlt_user_id')", null)) {
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        }
        return tables;
    }
}
