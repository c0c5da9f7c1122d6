package com.qualadex.android.provider;

import android.content.UriMatcher;
import android.net.Uri;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.qualadex.android.Debug;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Matches content URIs of {@link DatabaseProvider} to their {@link DatabaseUriEnum}.
 */
public class DatabaseProviderUriMatcher {

    /**
     * Wrapped matcher, one entry per {@link DatabaseUriEnum} with its code.
     */
    private final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Enum constants by their code.
     */
    private final SparseArray<DatabaseUriEnum> mEnumsMap = new SparseArray<>();

    /**
     * Registers every {@link DatabaseUriEnum} path under {@link DatabaseContract#CONTENT_AUTHORITY}.
     */
    public DatabaseProviderUriMatcher() {
        Debug.v();
        DatabaseUriEnum[] uris = DatabaseUriEnum.values();

        // UriMatcher takes the first registered child that fits a path segment and never backtracks,
        // so at every level literal segments have to be registered before "#" and "*" ones.
        Arrays.sort(uris, new Comparator<DatabaseUriEnum>() {
            @Override
            public int compare(DatabaseUriEnum first, DatabaseUriEnum second) {
                String[] firstSegments = first.path.split("/");
                String[] secondSegments = second.path.split("/");
                int length = Math.min(firstSegments.length, secondSegments.length);
                for (int i = 0; i < length; i++) {
                    int difference = getSegmentRank(firstSegments[i]) - getSegmentRank(secondSegments[i]);
                    if (difference != 0) {
                        return difference;
                    }
                }
                return firstSegments.length - secondSegments.length;
            }
        });

        for (DatabaseUriEnum uri : uris) {
            mUriMatcher.addURI(DatabaseContract.CONTENT_AUTHORITY, uri.path, uri.code);
            mEnumsMap.put(uri.code, uri);
        }
    }

    /**
     * Rank of a path pattern segment: literal text first, then numbers, then any text.
     */
    private static int getSegmentRank(String segment) {
        if ("*".equals(segment)) {
            return 2;
        }
        if ("#".equals(segment)) {
            return 1;
        }
        return 0;
    }

    /**
     * @param uri content URI
     * @return the matching enum constant
     * @throws UnsupportedOperationException when no constant matches the URI
     */
    public DatabaseUriEnum matchUri(Uri uri) {
        final int code = mUriMatcher.match(uri);
        DatabaseUriEnum databaseUriEnum = matchCode(code);
        if (databaseUriEnum == null) {
            throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        return databaseUriEnum;
    }

    /**
     * @param code matcher code of an enum constant
     * @return the enum constant with that code, or {@code null} if there is none
     */
    @Nullable
    public DatabaseUriEnum matchCode(int code) {
        return mEnumsMap.get(code);
    }
}
