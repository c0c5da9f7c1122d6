package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

/**
 * A category of the product: a quiz, a flashcard deck, a topic or monograph category, nested through
 * {@code parent_category_id} and typed by {@link CategoryTypeAsset}. Rows loaded with the user's category state
 * carry it in the {@code category_state_*} columns.
 * Synced from the {@code categories} endpoint into the {@code categories} table.
 */
@Api(path = "categories")
@AssetType(type = "Category")
public class CategoryAsset extends BaseAsset {

    /**
     * Alias of {@code category_states.category_status_id} in category rows joined with the user's state.
     */
    public static final String CATEGORY_STATE_STATUS_ID = "category_state_status_id";

    /**
     * Alias of {@code category_states.number} in category rows joined with the user's state.
     */
    public static final String CATEGORY_STATE_NUMBER = "category_state_number";

    /**
     * Alias of {@code category_states.longest_streak} in category rows joined with the user's state.
     */
    public static final String CATEGORY_STATE_LONGEST_STREAK = "category_state_longest_streak";

    /**
     * Column holding the navigation destination of the category's navigation item.
     */
    public static final String NAVIGATION_DESTINATION = "navigation_destination";

    public static final Parcelable.Creator<CategoryAsset> CREATOR = new Parcelable.Creator<CategoryAsset>() {
        @Override
        public CategoryAsset createFromParcel(Parcel source) {
            return new CategoryAsset(source);
        }

        @Override
        public CategoryAsset[] newArray(int size) {
            return new CategoryAsset[size];
        }
    };

    @Expose
    private String name;
    @Expose
    private int number;
    @Expose
    private int parent_category_id;
    @Expose
    private int category_type_id;
    @Expose
    private boolean randomize_answers;
    @Expose
    private boolean scratchpad_enabled;
    @Expose
    private String large_image_url;
    @Expose
    private String small_image_url;
    @Expose
    private boolean published = true;

    /**
     * (Not serialized) The user's category status id ({@code category_state_status_id} column).
     */
    public int category_state_status_id;

    /**
     * (Not serialized) The number of the user's current question in the category ({@code category_state_number} column).
     */
    public int category_state_number;

    /**
     * (Not serialized) The user's longest streak in the category ({@code category_state_longest_streak} column).
     */
    public int category_state_longest_streak;

    /**
     * (Not serialized) Where the category leads, from its navigation item ({@code navigation_destination} column).
     */
    private String navigationDestination;

    /**
     * (Not serialized) The category's type, when loaded.
     */
    private CategoryTypeAsset categoryType;

    /**
     * (Not serialized) The user's state of the category, when loaded.
     */
    private CategoryState categoryState;

    /**
     * Creates an empty category (used by Gson, and as a holder of a category id and/or type id).
     */
    public CategoryAsset() {
        super();
    }

    /**
     * Reads the asset from the current row of a cursor; columns missing from the row are left unset.
     *
     * @param cursor positioned on the row to read.
     */
    public CategoryAsset(@NonNull Cursor cursor) {
        super(cursor);

        int index;
        if ((index = cursor.getColumnIndex("name")) != -1) {
            name = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("number")) != -1) {
            number = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("parent_category_id")) != -1) {
            parent_category_id = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("category_type_id")) != -1) {
            category_type_id = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("randomize_answers")) != -1) {
            randomize_answers = cursor.getInt(index) != 0;
        }
        if ((index = cursor.getColumnIndex("scratchpad_enabled")) != -1) {
            scratchpad_enabled = cursor.getInt(index) != 0;
        }
        if ((index = cursor.getColumnIndex("large_image_url")) != -1) {
            large_image_url = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("small_image_url")) != -1) {
            small_image_url = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("published")) != -1) {
            published = cursor.getInt(index) != 0;
        }
        if ((index = cursor.getColumnIndex(CATEGORY_STATE_STATUS_ID)) != -1) {
            category_state_status_id = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex(CATEGORY_STATE_NUMBER)) != -1) {
            category_state_number = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex(CATEGORY_STATE_LONGEST_STREAK)) != -1) {
            category_state_longest_streak = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex(NAVIGATION_DESTINATION)) != -1) {
            navigationDestination = cursor.getString(index);
        }
    }

    /**
     * Copies another category, including its loaded type, state and navigation destination.
     *
     * @param other the category to copy.
     */
    public CategoryAsset(@NonNull CategoryAsset other) {
        super();
        this.id = other.id;
        this.deleted = other.deleted;
        this.name = other.name;
        this.number = other.number;
        this.parent_category_id = other.parent_category_id;
        this.category_type_id = other.category_type_id;
        this.randomize_answers = other.randomize_answers;
        this.scratchpad_enabled = other.scratchpad_enabled;
        this.large_image_url = other.large_image_url;
        this.small_image_url = other.small_image_url;
        this.published = other.published;
        this.category_state_status_id = other.category_state_status_id;
        this.category_state_number = other.category_state_number;
        this.category_state_longest_streak = other.category_state_longest_streak;
        this.navigationDestination = other.navigationDestination;
        this.categoryType = other.categoryType;
        this.categoryState = other.categoryState;
    }

    /**
     * Reads the asset written by {@link #writeToParcel(Parcel, int)}.
     *
     * @param in parcel to read from.
     */
    public CategoryAsset(@NonNull Parcel in) {
        super(in);
        name = in.readString();
        number = in.readInt();
        parent_category_id = in.readInt();
        category_type_id = in.readInt();
        randomize_answers = in.readByte() != 0;
        scratchpad_enabled = in.readByte() != 0;
        large_image_url = in.readString();
        small_image_url = in.readString();
        published = in.readByte() != 0;
        category_state_status_id = in.readInt();
        category_state_number = in.readInt();
        category_state_longest_streak = in.readInt();
        navigationDestination = in.readString();
        categoryType = in.readParcelable(CategoryTypeAsset.class.getClassLoader());
        categoryState = in.readParcelable(CategoryState.class.getClassLoader());
    }

    @NonNull
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation
                .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());
        return operations;
    }

    @NonNull
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation
                .newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());
        return operations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public ContentValues getContentValues() {
        final ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("number", number);
        values.put("parent_category_id", parent_category_id);
        values.put("category_type_id", category_type_id);
        values.put("randomize_answers", randomize_answers);
        values.put("scratchpad_enabled", scratchpad_enabled);
        values.put("large_image_url", large_image_url);
        values.put("small_image_url", small_image_url);
        values.put("published", published);
        return values;
    }

    @NonNull
    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Categories.CONTENT_URI;
    }

    /**
     * @return the category name.
     */
    public String getName() {
        return name;
    }

    /**
     * @return the id of the parent category, 0 for a root category.
     */
    public int getParentCategoryId() {
        return parent_category_id;
    }

    /**
     * @return the id of the category's type.
     */
    public int getCategoryTypeId() {
        return category_type_id;
    }

    /**
     * @param categoryTypeId the id of the category's type.
     */
    public void setCategoryTypeId(int categoryTypeId) {
        this.category_type_id = categoryTypeId;
    }

    /**
     * @return whether the scratchpad is offered on the category's flashcards.
     */
    public boolean isScratchpadEnabled() {
        return scratchpad_enabled;
    }

    /**
     * @return the URL of the large category image.
     */
    public String getLargeImageUrl() {
        return large_image_url;
    }

    /**
     * @return the URL of the small category image.
     */
    public String getSmallImageUrl() {
        return small_image_url;
    }

    /**
     * @return the user's state of the category, or null when not loaded.
     */
    @Nullable
    public CategoryState getCategoryState() {
        return categoryState;
    }

    /**
     * @param categoryState the user's state of the category.
     */
    public void setCategoryState(@Nullable CategoryState categoryState) {
        this.categoryState = categoryState;
    }

    /**
     * @return the category's type, or null when not loaded.
     */
    @Nullable
    public CategoryTypeAsset getCategoryType() {
        return categoryType;
    }

    /**
     * @param categoryType the category's type.
     */
    public void setCategoryType(@Nullable CategoryTypeAsset categoryType) {
        this.categoryType = categoryType;
    }

    /**
     * @return where the category leads (a navigation destination), or null.
     */
    @Nullable
    public String getNavigationDestination() {
        return navigationDestination;
    }

    /**
     * @param navigationDestination where the category leads (a navigation destination).
     */
    public void setNavigationDestination(@Nullable String navigationDestination) {
        this.navigationDestination = navigationDestination;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeInt(number);
        dest.writeInt(parent_category_id);
        dest.writeInt(category_type_id);
        dest.writeByte((byte) (randomize_answers ? 1 : 0));
        dest.writeByte((byte) (scratchpad_enabled ? 1 : 0));
        dest.writeString(large_image_url);
        dest.writeString(small_image_url);
        dest.writeByte((byte) (published ? 1 : 0));
        dest.writeInt(category_state_status_id);
        dest.writeInt(category_state_number);
        dest.writeInt(category_state_longest_streak);
        dest.writeString(navigationDestination);
        dest.writeParcelable(categoryType, flags);
        dest.writeParcelable(categoryState, flags);
    }
}
