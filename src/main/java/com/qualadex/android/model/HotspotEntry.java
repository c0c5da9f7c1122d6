package com.qualadex.android.model;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

/**
 * The point a user tapped on a Hotspot question's image, in the image's own pixels. Stored as the
 * flashcard state's raw answer data ({@link #toString()}: {@code {"x":120,"y":48}}).
 */
public class HotspotEntry {

    private int x;
    private int y;

    public HotspotEntry(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /**
     * @return true when the point lies inside the hotspot's correct area.
     */
    public boolean isAnsweredCorrectly(@NonNull HotspotAsset hotspotAsset) {
        return x >= Math.min(hotspotAsset.getX1(), hotspotAsset.getX2()) && x <= Math.max(hotspotAsset.getX1(), hotspotAsset.getX2())
                && y >= Math.min(hotspotAsset.getY1(), hotspotAsset.getY2()) && y <= Math.max(hotspotAsset.getY1(), hotspotAsset.getY2());
    }

    @NonNull
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
