package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;
import com.qualadex.android.Debug;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

/**
 * A highlighted piece of text ({@code highlights} row) in a highlightable section of a resource
 * (topic, monograph, ...). The web page's {@code highlighter.js} describes a highlight as a JSON object
 * {@code {"highlight_text": "...", "occurrence": 0, "section_id": 12}} (plus {@code "error_code"}
 * when a highlight could not be created: 100 when the selection spans several sections).
 * Removing a highlight marks it {@code deleted} so that the deletion is synced.
 */
@Api(path = "highlights")
public class HighlightState extends BaseState {

    private static final String JSON_HIGHLIGHT_TEXT = "highlight_text";
    private static final String JSON_OCCURRENCE = "occurrence";
    private static final String JSON_SECTION_ID = "section_id";
    private static final String JSON_ERROR_CODE = "error_code";

    public static final Parcelable.Creator<HighlightState> CREATOR = new Parcelable.Creator<HighlightState>() {
        @Override
        public HighlightState createFromParcel(Parcel in) {
            return new HighlightState(in);
        }

        @Override
        public HighlightState[] newArray(int size) {
            return new HighlightState[size];
        }
    };

    @Expose
    private String highlight_text;
    @Expose
    private int occurrence;
    @Expose
    private int section_id;
    @Expose
    private int resource_id;
    @Expose
    private String resource_type;
    /** Error reported by highlighter.js, 0 when none; never stored. */
    private int jsErrorCode;

    public HighlightState() {
    }

    public HighlightState(@NonNull Cursor cursor) {
        super(cursor);

        int index;
        if ((index = cursor.getColumnIndex("highlight_text")) != -1) {
            highlight_text = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("occurrence")) != -1) {
            occurrence = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("section_id")) != -1) {
            section_id = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("resource_id")) != -1) {
            resource_id = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("resource_type")) != -1) {
            resource_type = cursor.getString(index);
        }
    }

    public HighlightState(@NonNull Parcel in) {
        super(in);
        highlight_text = in.readString();
        occurrence = in.readInt();
        section_id = in.readInt();
        resource_id = in.readInt();
        resource_type = in.readString();
        jsErrorCode = in.readInt();
    }

    /**
     * Creates a highlight from the value returned by highlighter.js (a JSON object, or a JSON string
     * holding one, as {@code evaluateJavascript} hands it back).
     *
     * @return the highlight, or null when the value is not a highlight.
     */
    @Nullable
    public static HighlightState fromHighlighterJson(@Nullable String json) {
        Debug.v(json);

        HighlightState highlightState = null;
        try {
            JsonElement element = JsonParser.parseString(json);
            if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
                element = JsonParser.parseString(element.getAsString());
            }
            if (element.isJsonObject()) {
                JsonObject object = element.getAsJsonObject();
                highlightState = new HighlightState();
                if (object.has(JSON_HIGHLIGHT_TEXT) && !object.get(JSON_HIGHLIGHT_TEXT).isJsonNull()) {
                    highlightState.highlight_text = object.get(JSON_HIGHLIGHT_TEXT).getAsString();
                }
                if (object.has(JSON_OCCURRENCE)) {
                    highlightState.occurrence = object.get(JSON_OCCURRENCE).getAsInt();
                }
                if (object.has(JSON_SECTION_ID)) {
                    highlightState.section_id = object.get(JSON_SECTION_ID).getAsInt();
                }
                if (object.has(JSON_ERROR_CODE)) {
                    highlightState.jsErrorCode = object.get(JSON_ERROR_CODE).getAsInt();
                }
            }
        } catch (Exception e) {
            Debug.e(e);
        }
        return highlightState;
    }

    /**
     * Converts highlights to the JSON array highlighter.js restores them from.
     */
    @NonNull
    public static String toHighlighterJson(@NonNull ArrayList<HighlightState> highlightStates) {
        JsonArray array = new JsonArray();
        for (HighlightState highlightState : highlightStates) {
            JsonObject object = new JsonObject();
            object.addProperty(JSON_HIGHLIGHT_TEXT, highlightState.highlight_text);
            object.addProperty(JSON_OCCURRENCE, highlightState.occurrence);
            object.addProperty(JSON_SECTION_ID, highlightState.section_id);
            array.add(object);
        }
        return array.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(highlight_text);
        dest.writeInt(occurrence);
        dest.writeInt(section_id);
        dest.writeInt(resource_id);
        dest.writeString(resource_type);
        dest.writeInt(jsErrorCode);
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("highlight_text", highlight_text);
        values.put("occurrence", occurrence);
        values.put("section_id", section_id);
        values.put("resource_id", resource_id);
        values.put("resource_type", resource_type);
        values.put(MOBILE_CREATED_AT, mobile_created_at);
        values.put(DELETED, deleted);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Highlights.CONTENT_URI;
    }

    public String getHighlightText() {
        return highlight_text;
    }

    /**
     * @return the error highlighter.js reported while creating the highlight, 0 when none.
     */
    public int getJsErrorCode() {
        return jsErrorCode;
    }

    public int getSectionId() {
        return section_id;
    }

    public void setResourceId(int resourceId) {
        this.resource_id = resourceId;
    }

    public void setResourceType(String resourceType) {
        this.resource_type = resourceType;
    }
}
