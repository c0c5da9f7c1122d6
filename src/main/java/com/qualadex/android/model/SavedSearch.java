package com.qualadex.android.model;

import androidx.annotation.NonNull;

import java.util.Objects;

/**
 * A search result the user opened, kept in the recent searches list (stored as JSON in the shared
 * preferences): the asset id and destination, its display name, its category and an extra string
 * (e.g. a topic's subtopic path). {@code owned} is recomputed when the list is loaded.
 */
public class SavedSearch {

    public int id;
    public String name;
    public String assetDestination;
    public int categoryId;
    public String extraString;
    public boolean owned;

    public SavedSearch(int id) {
        this.id = id;
    }

    public SavedSearch(int id, String name, String assetDestination) {
        this.id = id;
        this.name = name;
        this.assetDestination = assetDestination;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SavedSearch that = (SavedSearch) o;
        return id == that.id && categoryId == that.categoryId && Objects.equals(assetDestination, that.assetDestination);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, categoryId, assetDestination);
    }

    @NonNull
    @Override
    public String toString() {
        return "SavedSearch{id=" + id + ", name=" + name + ", assetDestination=" + assetDestination + ", categoryId=" + categoryId + "}";
    }
}
