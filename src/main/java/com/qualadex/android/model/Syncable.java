package com.qualadex.android.model;

/**
 * An asset users can attach states to (bookmarks, notes, highlights): it is identified by its id and
 * its asset type.
 */
public interface Syncable {

    /**
     * @return the asset id.
     */
    int getId();

    /**
     * @return the asset type (e.g. {@code "Topic"}), or null when the class declares none.
     */
    String getType();

    /**
     * @return true when the asset was deleted on the server.
     */
    boolean isDeleted();

    /**
     * @return true when the user can highlight the asset's content.
     */
    boolean isHighlightable();
}
