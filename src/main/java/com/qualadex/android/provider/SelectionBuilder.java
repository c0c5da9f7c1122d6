package com.qualadex.android.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.qualadex.android.Debug;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Helper for building selections (table, WHERE clause, GROUP BY and projection mapping) that are
 * then run as a query, an update or a delete.
 * <p>
 * Every {@link #where} clause is wrapped in parentheses and joined to the others with AND.
 */
class SelectionBuilder {

    /**
     * Table or join clause the statement runs on.
     */
    private String mTable = null;

    /**
     * Arguments for the {@code ?} placeholders of {@link #mTable}; they precede the WHERE arguments.
     */
    private final ArrayList<String> mTableArgs = new ArrayList<>();

    /**
     * Projection column → replacement clause.
     */
    private final Map<String, String> mProjectionMap = new HashMap<>();

    private final StringBuilder mSelection = new StringBuilder();
    private final ArrayList<String> mSelectionArgs = new ArrayList<>();
    private String mGroupBy = null;

    /**
     * Sets the table (or join clause) to run on.
     *
     * @param table     table name or join clause, may contain {@code ?} placeholders
     * @param tableArgs values for the placeholders of the table clause
     */
    public SelectionBuilder table(String table, String... tableArgs) {
        mTable = table;
        mTableArgs.clear();
        if (tableArgs != null) {
            Collections.addAll(mTableArgs, tableArgs);
        }
        return this;
    }

    /**
     * Appends a clause to the WHERE selection, joined with AND. An empty clause is ignored.
     *
     * @param selection     clause, may contain {@code ?} placeholders
     * @param selectionArgs values for the placeholders
     */
    public SelectionBuilder where(String selection, String... selectionArgs) {
        if (TextUtils.isEmpty(selection)) {
            if (selectionArgs != null && selectionArgs.length > 0) {
                throw new IllegalArgumentException("Valid selection required when including arguments");
            }
            return this;
        }
        if (mSelection.length() > 0) {
            mSelection.append(" AND ");
        }
        mSelection.append("(").append(selection).append(")");
        if (selectionArgs != null) {
            Collections.addAll(mSelectionArgs, selectionArgs);
        }
        return this;
    }

    /**
     * Sets the GROUP BY clause of queries.
     */
    public SelectionBuilder groupBy(String groupBy) {
        mGroupBy = groupBy;
        return this;
    }

    /**
     * Qualifies a requested projection column with a table, e.g. {@code number} → {@code category_states.number}.
     */
    public SelectionBuilder mapToTable(String column, String table) {
        mProjectionMap.put(column, table + "." + column);
        return this;
    }

    /**
     * Maps a requested projection alias to a column of a table, e.g.
     * {@code images_url} → {@code images.url AS images_url}.
     */
    public SelectionBuilder mapTo(String table, String column, String alias) {
        mProjectionMap.put(alias, table + "." + column + " AS " + alias);
        return this;
    }

    /**
     * @return the WHERE clause built so far
     */
    private String getSelection() {
        return mSelection.toString();
    }

    /**
     * @return the table arguments followed by the WHERE arguments, in statement order
     */
    private String[] getSelectionArgs() {
        ArrayList<String> args = new ArrayList<>(mTableArgs);
        args.addAll(mSelectionArgs);
        return args.toArray(new String[0]);
    }

    private void assertTable() {
        if (mTable == null) {
            throw new IllegalStateException("Table not specified");
        }
    }

    private void mapColumns(String[] columns) {
        for (int i = 0; i < columns.length; i++) {
            final String target = mProjectionMap.get(columns[i]);
            if (target != null) {
                columns[i] = target;
            }
        }
    }

    /**
     * Runs a query with the current selection.
     *
     * @param db       database
     * @param distinct whether rows must be unique
     * @param columns  projection, mapped through {@link #mapToTable} / {@link #mapTo}; {@code null} for all
     * @param orderBy  ORDER BY clause, may be {@code null}
     * @param limit    LIMIT clause, may be {@code null}
     */
    public Cursor query(SQLiteDatabase db, boolean distinct, String[] columns, String orderBy, String limit) {
        assertTable();
        if (columns != null) {
            columns = columns.clone();
            mapColumns(columns);
        }
        Debug.v("table: %s, selection: %s", mTable, mSelection);
        return db.query(distinct, mTable, columns, getSelection(), getSelectionArgs(), mGroupBy, null, orderBy, limit);
    }

    /**
     * Updates the selected rows.
     *
     * @return number of rows updated
     */
    public int update(SQLiteDatabase db, ContentValues values) {
        assertTable();
        Debug.v("table: %s, selection: %s", mTable, mSelection);
        return db.update(mTable, values, getSelection(), getSelectionArgs());
    }

    /**
     * Deletes the selected rows.
     *
     * @return number of rows deleted
     */
    public int delete(SQLiteDatabase db) {
        assertTable();
        Debug.v("table: %s, selection: %s", mTable, mSelection);
        return db.delete(mTable, getSelection(), getSelectionArgs());
    }
}
