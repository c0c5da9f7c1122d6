package com.qualadex.android;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.model.AnnotationAsset;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AppAsset;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.AssetAssociation;
import com.qualadex.android.model.AssetAssociationState;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.AttachmentState;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.BaseState;
import com.qualadex.android.model.BookmarkState;
import com.qualadex.android.model.CardAsset;
import com.qualadex.android.model.CaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.CategoryStatus;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.CertificationAsset;
import com.qualadex.android.model.CertificationFlashcardAsset;
import com.qualadex.android.model.ClassificationAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.ExamStrategyAsset;
import com.qualadex.android.model.ExhibitAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.GroupingAssetAssociation;
import com.qualadex.android.model.HighlightState;
import com.qualadex.android.model.HotspotAsset;
import com.qualadex.android.model.ImageAsset;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.MnemonicAsset;
import com.qualadex.android.model.MnemonicSubtopicAsset;
import com.qualadex.android.model.ModuleSectionAsset;
import com.qualadex.android.model.MonographAsset;
import com.qualadex.android.model.MonographDrugName;
import com.qualadex.android.model.NavigationGroupAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.NoteState;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.QuestionsAnsweredCountState;
import com.qualadex.android.model.StudyStrategyAsset;
import com.qualadex.android.model.SyncHistoryItem;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.TopicState;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserCertificationAsset;
import com.qualadex.android.model.UserProfileConfigurationAsset;
import com.qualadex.android.model.UserProfileStateEntry;
import com.qualadex.android.model.UserQuizAsset;
import com.qualadex.android.model.UserState;
import com.qualadex.android.model.WebPageAsset;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;
import com.qualadex.android.provider.DatabaseHelper;
import com.qualadex.android.provider.DatabaseUriEnum;

import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Static data-access layer of the app: loads the model assets and the user's states from
 * {@link com.qualadex.android.provider.DatabaseProvider} and saves the states back, always through the
 * {@link ContentResolver} and the URIs of {@link DatabaseContract}.
 * <p>
 * Rows that belong to a user (states, receipts, ...) are read for the active user unless a {@link UserAsset}
 * is given, in which case the URI carries that user's id as override
 * ({@link DatabaseContractHelper#addOverrideUserId(Uri, String)}).
 */
public final class AssetHelper {

    /** Content type names used in the bookmarks, notes and highlights tables. */
    private static final String TYPE_CATEGORY = "Category";

    /** Asset association state written when an association has been completed. */
    private static final String ASSET_ASSOCIATION_STATE_COMPLETED = "completed";

    /** Asset association state written when an association was opened (the learning module resumes from the last one). */
    private static final String ASSET_ASSOCIATION_STATE_RESUMABLE = "viewed";

    /** Purchase receipts still running: started and not expired ({@code expires_at} 0 never expires). */
    private static final String SELECTION_RECEIPT_ACTIVE = "purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=0 OR purchase_receipts.expires_at>?)";

    private AssetHelper() {
    }

    // ============================================================
    // Query helpers
    // ============================================================

    /**
     * Reads one model object from the current row of a cursor.
     */
    private interface CursorReader<T> {
        T read(@NonNull Cursor cursor);
    }

    /**
     * Builds the URI of a {@link DatabaseUriEnum} under {@link DatabaseContract#BASE_CONTENT_URI}; each
     * {@code #} or {@code *} segment of its path is replaced by the next argument.
     */
    @NonNull
    private static Uri buildUri(@NonNull DatabaseUriEnum uriEnum, Object... args) {
        Uri.Builder builder = DatabaseContract.BASE_CONTENT_URI.buildUpon();
        int argIndex = 0;
        for (String segment : uriEnum.path.split("/")) {
            if ("#".equals(segment) || "*".equals(segment)) {
                builder.appendPath(String.valueOf(args[argIndex++]));
            } else {
                builder.appendPath(segment);
            }
        }
        return builder.build();
    }

    /**
     * Makes the URI read or write the rows of the given user instead of the active one.
     */
    @NonNull
    private static Uri forUser(@NonNull Uri uri, @Nullable UserAsset userAsset) {
        if (userAsset == null) {
            return uri;
        }
        return DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId()));
    }

    @NonNull
    private static <T> ArrayList<T> queryList(@NonNull ContentResolver resolver, @NonNull Uri uri, @Nullable String[] projection,
            @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder,
            @NonNull CursorReader<T> reader) {
        ArrayList<T> list = new ArrayList<>();
        Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    list.add(reader.read(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        return list;
    }

    @Nullable
    private static <T> T queryFirst(@NonNull ContentResolver resolver, @NonNull Uri uri, @Nullable String[] projection,
            @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder,
            @NonNull CursorReader<T> reader) {
        T result = null;
        Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    result = reader.read(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Collects the integer values of one column (skipping NULLs).
     */
    @NonNull
    private static HashSet<Integer> queryIds(@NonNull ContentResolver resolver, @NonNull Uri uri, @NonNull String column,
            @Nullable String selection, @Nullable String[] selectionArgs) {
        HashSet<Integer> ids = new HashSet<>();
        Cursor cursor = resolver.query(uri, new String[]{column}, selection, selectionArgs, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    if (!cursor.isNull(0)) {
                        ids.add(cursor.getInt(0));
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return ids;
    }

    /**
     * @return {@code "column IN (1,2,3)"}, or null when there are no ids to filter on.
     */
    @Nullable
    private static String inSelection(@NonNull String column, @Nullable Collection<Integer> ids) {
        if (ids == null || ids.isEmpty()) {
            return null;
        }
        return column + " IN (" + TextUtils.join(",", ids) + ")";
    }

    @NonNull
    private static String[] activeReceiptArgs() {
        String now = String.valueOf(System.currentTimeMillis());
        return new String[]{now, now};
    }

    /**
     * Joins non-null selections with AND.
     */
    @Nullable
    private static String and(String... selections) {
        StringBuilder builder = new StringBuilder();
        for (String selection : selections) {
            if (!TextUtils.isEmpty(selection)) {
                if (builder.length() > 0) {
                    builder.append(" AND ");
                }
                builder.append('(').append(selection).append(')');
            }
        }
        return builder.length() > 0 ? builder.toString() : null;
    }

    /**
     * Returns the type name of a syncable asset as stored in bookmarks, notes and highlights.
     */
    @Nullable
    private static String typeOf(@Nullable Syncable syncable) {
        return syncable != null ? syncable.getType() : null;
    }

    // ============================================================
    // App, user and product vars
    // ============================================================

    /**
     * Loads the app row.
     *
     * @param resolver content resolver
     * @param appId    the app's id
     * @return the app, or null when it is not synced yet.
     */
    @Nullable
    public static AppAsset loadAppAsset(@NonNull ContentResolver resolver, int appId) {
        Debug.v("appId: %d", appId);
        return queryFirst(resolver, DatabaseContract.App.CONTENT_URI, AppAsset.PROJECTION, "app.id=?",
                new String[]{String.valueOf(appId)}, null, AppAsset::new);
    }

    /**
     * Loads a user.
     *
     * @param context context
     * @param userId  the user's id
     * @return the user, or null when no such user is stored.
     */
    @Nullable
    public static UserAsset loadUser(@NonNull Context context, int userId) {
        Debug.v("userId: %d", userId);
        if (userId == 0) {
            return null;
        }
        return queryFirst(context.getContentResolver(), DatabaseContract.User.CONTENT_URI, null, "id=?",
                new String[]{String.valueOf(userId)}, null, UserAsset::new);
    }

    /**
     * Stores (inserts or replaces) a user.
     */
    public static void saveUser(@NonNull Context context, @NonNull UserAsset userAsset) {
        Debug.v("userId: %d", userAsset.getId());
        context.getContentResolver().insert(DatabaseContract.User.CONTENT_URI, userAsset.getContentValues());
    }

    /**
     * Reads the value of a product var (key of {@code product_var_types}, value in {@code product_vars}).
     *
     * @return the value, or null when the product var does not exist.
     */
    @Nullable
    private static String loadProductVarValue(@NonNull Context context, @Nullable String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return queryFirst(context.getContentResolver(), DatabaseContract.ProductVarTypes.buildProductVarDirUri(key),
                new String[]{"product_vars.value"}, null, null, null, cursor -> cursor.getString(0));
    }

    /**
     * Loads a text product var.
     *
     * @param key          product var key
     * @param defaultValue value returned when the product var is absent
     */
    @Nullable
    public static String loadProductVar(@NonNull Context context, @Nullable String key, @Nullable String defaultValue) {
        Debug.v("key: %s", key);
        String value = loadProductVarValue(context, key);
        return value != null ? value : defaultValue;
    }

    /**
     * Loads a boolean product var ({@code true}/{@code 1} are true).
     *
     * @param key          product var key
     * @param defaultValue value returned when the product var is absent
     */
    public static boolean loadProductVar(@NonNull Context context, @Nullable String key, boolean defaultValue) {
        Debug.v("key: %s", key);
        String value = loadProductVarValue(context, key);
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        return "1".equals(value.trim()) || Boolean.parseBoolean(value.trim());
    }

    /**
     * Loads an integer product var.
     *
     * @param key          product var key
     * @param defaultValue value returned when the product var is absent or not a number
     */
    public static int loadProductVar(@NonNull Context context, @Nullable String key, int defaultValue) {
        Debug.v("key: %s", key);
        String value = loadProductVarValue(context, key);
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            Debug.w(e);
            return defaultValue;
        }
    }

    /**
     * Loads a decimal product var.
     *
     * @param key          product var key
     * @param defaultValue value returned when the product var is absent or not a number
     */
    public static float loadProductVar(@NonNull Context context, @Nullable String key, float defaultValue) {
        Debug.v("key: %s", key);
        String value = loadProductVarValue(context, key);
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            Debug.w(e);
            return defaultValue;
        }
    }

    /**
     * Loads the sync bookkeeping of an asset class ({@code sync_history} row keyed by the class name).
     *
     * @return the row, or a new item (never synced) when the class has none.
     */
    @NonNull
    public static SyncHistoryItem loadSyncHistoryItem(@NonNull ContentResolver resolver, @NonNull Class<? extends Syncable> assetClass) {
        Debug.v("assetClass: %s", assetClass.getSimpleName());
        SyncHistoryItem item = queryFirst(resolver, DatabaseContract.SyncHistory.buildSyncHistoryAssetUri(assetClass.getSimpleName()),
                null, null, null, null, SyncHistoryItem::new);
        if (item == null) {
            item = new SyncHistoryItem();
            item.asset_uri = assetClass.getSimpleName();
        }
        return item;
    }

    /**
     * Loads the sync bookkeeping of the given asset classes, priority items first (in the order of the classes).
     */
    @NonNull
    public static ArrayList<SyncHistoryItem> loadSyncHistoryItems(@NonNull ContentResolver resolver,
            @NonNull ArrayList<Class<? extends Syncable>> assetClasses) {
        Debug.v("assetClasses: %d", assetClasses.size());
        ArrayList<SyncHistoryItem> priorityItems = new ArrayList<>();
        ArrayList<SyncHistoryItem> otherItems = new ArrayList<>();
        for (Class<? extends Syncable> assetClass : assetClasses) {
            SyncHistoryItem item = loadSyncHistoryItem(resolver, assetClass);
            if (item.priority) {
                priorityItems.add(item);
            } else {
                otherItems.add(item);
            }
        }
        priorityItems.addAll(otherItems);
        return priorityItems;
    }

    // ============================================================
    // States: saving
    // ============================================================

    /**
     * Stores (inserts or replaces) a state of the active user; the provider adds the user id.
     */
    public static void saveState(@NonNull Context context, @NonNull BaseState state) {
        Debug.v("state: %s", state.getClass().getSimpleName());
        context.getContentResolver().insert(state.getDatabaseUri(), state.getContentValues());
    }

    /**
     * Stores (inserts or replaces) a state of the given user.
     */
    public static void saveState(@NonNull Context context, @Nullable UserAsset userAsset, @NonNull BaseState state) {
        Debug.v("state: %s", state.getClass().getSimpleName());
        context.getContentResolver().insert(forUser(state.getDatabaseUri(), userAsset), state.getContentValues());
    }

    /**
     * Stores a purchase receipt of the active user.
     */
    public static void saveState(@NonNull Context context, @NonNull PurchaseReceiptAsset purchaseReceiptAsset) {
        Debug.v("purchaseOrderId: %d", purchaseReceiptAsset.getPurchaseOrderId());
        saveState(context, (BaseState) purchaseReceiptAsset);
    }

    /**
     * Stores a user profile entry of the active user.
     */
    public static void saveState(@NonNull Context context, @NonNull UserProfileStateEntry userProfileStateEntry) {
        Debug.v("key: %s", userProfileStateEntry.getKey());
        saveState(context, (BaseState) userProfileStateEntry);
    }

    /**
     * Stores a note of the active user.
     */
    public static void saveState(@NonNull Context context, @NonNull NoteState noteState) {
        Debug.v("notableId: %d", noteState.getNotableId());
        saveState(context, (BaseState) noteState);
    }

    /**
     * Stores a custom quiz of the active user with its flashcards: the quiz row is updated when it already
     * exists (by local id) and inserted otherwise; then its {@code user_quizzes_flashcards} rows are written.
     */
    public static void saveState(@NonNull Context context, @NonNull UserQuizAsset userQuizAsset) {
        Debug.v("categoryId: %d", userQuizAsset.getCategoryId());
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = userQuizAsset.getContentValues();

        int localId = userQuizAsset.getId();
        int updated = 0;
        if (localId != 0) {
            updated = resolver.update(DatabaseContract.UserQuiz.buildUserQuizUri(String.valueOf(localId)), values, null, null);
        }
        if (updated == 0) {
            resolver.insert(userQuizAsset.getDatabaseUri(), values);
        }
        if (localId == 0) {
            // Look the local id up by the quiz's category, which is unique per user
            Integer id = queryFirst(resolver, userQuizAsset.getDatabaseUri(), new String[]{UserQuizAsset.LOCAL_ID},
                    "category_id=?", new String[]{String.valueOf(userQuizAsset.getCategoryId())}, null,
                    cursor -> cursor.getInt(0));
            localId = id != null ? id : 0;
        }

        int[] flashcardIds = userQuizAsset.getFlashcardIds();
        if (localId != 0 && flashcardIds != null) {
            resolver.delete(DatabaseContract.UserQuizzesFlashcards.CONTENT_URI, DatabaseHelper.UserQuizzesFlashcards.USER_QUIZ_ID + "=?",
                    new String[]{String.valueOf(localId)});
            for (int flashcardId : flashcardIds) {
                ContentValues flashcardValues = new ContentValues();
                flashcardValues.put(DatabaseHelper.UserQuizzesFlashcards.USER_QUIZ_ID, localId);
                flashcardValues.put(DatabaseHelper.UserQuizzesFlashcards.FLASHCARD_ID, flashcardId);
                resolver.insert(DatabaseContract.UserQuizzesFlashcards.CONTENT_URI, flashcardValues);
            }
        }
    }

    /**
     * Creates a note on an asset (in the context of another asset, e.g. its category); it is not saved yet.
     */
    @NonNull
    public static NoteState createNoteState(@NonNull Syncable notableAsset, @Nullable Syncable contextAsset, @Nullable String content) {
        Debug.v("notableId: %d", notableAsset.getId());
        long now = System.currentTimeMillis();
        NoteState noteState = new NoteState();
        noteState.setNotableId(notableAsset.getId());
        noteState.setNotableType(notableAsset.getType());
        noteState.setContextId(contextAsset != null ? contextAsset.getId() : 0);
        noteState.setContextType(contextAsset != null ? contextAsset.getType() : "");
        noteState.setContent(content);
        noteState.setCreatedAt(now);
        noteState.setUpdatedAt(now);
        noteState.setMobileCreatedAt(now);
        return noteState;
    }

    // ============================================================
    // States: loading for sync
    // ============================================================

    @NonNull
    private static String unsyncedSelection(boolean unsyncedOnly) {
        return unsyncedOnly ? "synced=0" : "1";
    }

    /**
     * Loads the asset association states of a user.
     *
     * @param unsyncedOnly only the states not synced yet
     */
    @NonNull
    public static ArrayList<AssetAssociationState> loadAssetAssociationStates(@NonNull ContentResolver resolver,
            @Nullable UserAsset userAsset, boolean unsyncedOnly) {
        Debug.v("unsyncedOnly: %b", unsyncedOnly);
        return queryList(resolver, forUser(DatabaseContract.AssetAssociationStates.CONTENT_URI, userAsset), null,
                unsyncedSelection(unsyncedOnly), null, null, AssetAssociationState::new);
    }

    /**
     * Loads the attachment states (playback positions) of a user.
     *
     * @param unsyncedOnly only the states not synced yet
     */
    @NonNull
    public static ArrayList<AttachmentState> loadAttachmentStates(@NonNull ContentResolver resolver,
            @Nullable UserAsset userAsset, boolean unsyncedOnly) {
        Debug.v("unsyncedOnly: %b", unsyncedOnly);
        return queryList(resolver, forUser(DatabaseContract.AttachmentStates.CONTENT_URI, userAsset), null,
                unsyncedSelection(unsyncedOnly), null, null, AttachmentState::new);
    }

    /**
     * Loads the bookmarks (including the removed ones) of a user.
     *
     * @param unsyncedOnly only the bookmarks not synced yet
     */
    @NonNull
    public static ArrayList<BookmarkState> loadBookmarkStates(@NonNull ContentResolver resolver,
            @Nullable UserAsset userAsset, boolean unsyncedOnly) {
        Debug.v("unsyncedOnly: %b", unsyncedOnly);
        return queryList(resolver, forUser(DatabaseContract.Bookmarks.CONTENT_URI, userAsset), null,
                unsyncedSelection(unsyncedOnly), null, null, BookmarkState::new);
    }

    /**
     * Loads the category states of a user.
     *
     * @param unsyncedOnly only the states not synced yet
     */
    @NonNull
    public static ArrayList<CategoryState> loadCategoryStates(@NonNull ContentResolver resolver,
            @Nullable UserAsset userAsset, boolean unsyncedOnly) {
        Debug.v("unsyncedOnly: %b", unsyncedOnly);
        return queryList(resolver, forUser(DatabaseContract.CategoryStates.CONTENT_URI, userAsset), CategoryState.PROJECTION,
                unsyncedOnly ? "category_states.synced=0" : null, null, null, CategoryState::new);
    }

    /**
     * Projection of flashcard states with the ids of their selected answers ({@code answer_ids}).
     */
    @NonNull
    private static String[] flashcardStateProjection() {
        String[] projection = new String[FlashcardState.PROJECTION.length + 1];
        System.arraycopy(FlashcardState.PROJECTION, 0, projection, 0, FlashcardState.PROJECTION.length);
        projection[projection.length - 1] = "(SELECT GROUP_CONCAT(flashcard_states_answers.answer_id) FROM flashcard_states_answers"
                + " WHERE flashcard_states_answers.flashcard_state_id=flashcard_states._id) AS answer_ids";
        return projection;
    }

    /**
     * Loads the flashcard states of a user.
     *
     * @param unsyncedOnly only the states not synced yet
     * @param resetOnly    only the states that were reset (reset after their last answer)
     */
    @NonNull
    public static ArrayList<FlashcardState> loadFlashcardStates(@NonNull ContentResolver resolver, @Nullable UserAsset userAsset,
            boolean unsyncedOnly, boolean resetOnly) {
        Debug.v("unsyncedOnly: %b, resetOnly: %b", unsyncedOnly, resetOnly);
        String selection = and(unsyncedOnly ? "flashcard_states.synced=0" : null,
                resetOnly ? "flashcard_states.last_reset_at IS NOT NULL AND flashcard_states.last_reset_at>=flashcard_states.mobile_created_at" : null);
        return queryList(resolver, forUser(DatabaseContract.FlashcardStates.CONTENT_URI, userAsset), flashcardStateProjection(),
                selection, null, null, FlashcardState::new);
    }

    /**
     * Loads the flashcard states of a user with a drawing not uploaded yet that were reset before the given time
     * (their local drawings are to be deleted).
     */
    @NonNull
    public static ArrayList<FlashcardState> loadFlashcardStatesWithLocalImagesToReset(@NonNull ContentResolver resolver,
            @NonNull String userId, long resetBeforeTimestamp) {
        Debug.v("userId: %s, resetBefore: %d", userId, resetBeforeTimestamp);
        Uri uri = DatabaseContractHelper.addOverrideUserId(DatabaseContract.FlashcardStates.CONTENT_URI, userId);
        return queryList(resolver, uri, flashcardStateProjection(),
                "flashcard_states.image_to_upload=1 AND flashcard_states.mobile_created_at<?",
                new String[]{String.valueOf(resetBeforeTimestamp)}, null, FlashcardState::new);
    }

    /**
     * Loads the highlights (including the removed ones) of a user.
     *
     * @param unsyncedOnly only the highlights not synced yet
     */
    @NonNull
    public static ArrayList<HighlightState> loadHighlightStates(@NonNull ContentResolver resolver,
            @Nullable UserAsset userAsset, boolean unsyncedOnly) {
        Debug.v("unsyncedOnly: %b", unsyncedOnly);
        return queryList(resolver, forUser(DatabaseContract.Highlights.CONTENT_URI, userAsset), null,
                unsyncedSelection(unsyncedOnly), null, null, HighlightState::new);
    }

    /**
     * Loads the notes (including the removed ones) of a user.
     *
     * @param unsyncedOnly only the notes not synced yet
     */
    @NonNull
    public static ArrayList<NoteState> loadNoteStates(@NonNull ContentResolver resolver,
            @Nullable UserAsset userAsset, boolean unsyncedOnly) {
        Debug.v("unsyncedOnly: %b", unsyncedOnly);
        return queryList(resolver, forUser(DatabaseContract.Notes.CONTENT_URI, userAsset), null,
                unsyncedSelection(unsyncedOnly), null, null, NoteState::new);
    }

    /**
     * Loads the purchase receipts of a user.
     *
     * @param unsyncedOnly only the receipts not synced yet
     */
    @NonNull
    public static ArrayList<PurchaseReceiptAsset> loadPurchaseReceipts(@NonNull ContentResolver resolver,
            @Nullable UserAsset userAsset, boolean unsyncedOnly) {
        Debug.v("unsyncedOnly: %b", unsyncedOnly);
        return queryList(resolver, forUser(DatabaseContract.PurchaseReceipts.CONTENT_URI, userAsset), null,
                unsyncedSelection(unsyncedOnly), null, null, PurchaseReceiptAsset::new);
    }

    /**
     * Loads the topic states of a user.
     *
     * @param unsyncedOnly only the states not synced yet
     */
    @NonNull
    public static ArrayList<TopicState> loadTopicStates(@NonNull ContentResolver resolver,
            @Nullable UserAsset userAsset, boolean unsyncedOnly) {
        Debug.v("unsyncedOnly: %b", unsyncedOnly);
        return queryList(resolver, forUser(DatabaseContract.TopicStates.CONTENT_URI, userAsset), null,
                unsyncedSelection(unsyncedOnly), null, null, TopicState::new);
    }

    /**
     * Loads the user states (longest streak) of a user.
     *
     * @param unsyncedOnly only the states not synced yet
     */
    @NonNull
    public static ArrayList<UserState> loadUserStates(@NonNull ContentResolver resolver,
            @Nullable UserAsset userAsset, boolean unsyncedOnly) {
        Debug.v("unsyncedOnly: %b", unsyncedOnly);
        return queryList(resolver, forUser(DatabaseContract.UserStates.CONTENT_URI, userAsset), null,
                unsyncedSelection(unsyncedOnly), null, null, UserState::new);
    }

    /**
     * Loads the user profile entries of the active user (with their configuration).
     */
    @NonNull
    public static ArrayList<UserProfileStateEntry> loadUserProfileStateEntries(@NonNull Context context) {
        Debug.v();
        return loadUserProfileStateEntries(context, null, false);
    }

    /**
     * Loads the user profile entries of a user (with their configuration).
     *
     * @param unsyncedOnly only the entries not synced yet
     */
    @NonNull
    public static ArrayList<UserProfileStateEntry> loadUserProfileStateEntries(@NonNull Context context,
            @Nullable UserAsset userAsset, boolean unsyncedOnly) {
        Debug.v("unsyncedOnly: %b", unsyncedOnly);
        return queryList(context.getContentResolver(), forUser(DatabaseContract.UserProfileStateEntries.CONTENT_URI, userAsset),
                UserProfileStateEntry.PROJECTION, unsyncedOnly ? "user_profile_states.synced=0" : null, null,
                "user_profile_configuration.sort_order", UserProfileStateEntry::new);
    }

    /**
     * Loads the active user's profile entry of a key.
     *
     * @return the entry, or null when the user has none.
     */
    @Nullable
    public static UserProfileStateEntry loadUserProfileStateEntry(@NonNull Context context, @NonNull String key) {
        Debug.v("key: %s", key);
        return queryFirst(context.getContentResolver(), DatabaseContract.UserProfileStateEntries.CONTENT_URI,
                UserProfileStateEntry.PROJECTION, "user_profile_states.key=?", new String[]{key}, null, UserProfileStateEntry::new);
    }

    /**
     * Loads a user profile entry by its local id.
     *
     * @return the entry, or null when it does not exist.
     */
    @Nullable
    public static UserProfileStateEntry loadUserProfileStateEntry(@NonNull Context context, int id) {
        Debug.v("id: %d", id);
        return queryFirst(context.getContentResolver(),
                DatabaseContract.UserProfileStateEntries.buildUserProfileStateEntryUri(String.valueOf(id)),
                UserProfileStateEntry.PROJECTION, null, null, null, UserProfileStateEntry::new);
    }

    /**
     * Loads the configuration of a user profile column for the active user's classification.
     */
    @Nullable
    public static UserProfileConfigurationAsset loadUserProfileConfigurationAsset(@NonNull Context context, @NonNull String columnName) {
        Debug.v("columnName: %s", columnName);
        return queryFirst(context.getContentResolver(),
                buildUri(DatabaseUriEnum.USER_PROFILE_CONFIGURATIONS_USER_PROFILE_COLUMN_NAME, columnName),
                new String[]{"user_profile_configuration.*"}, null, null, null, UserProfileConfigurationAsset::new);
    }

    // ============================================================
    // States of the user: streaks, categories, flashcards
    // ============================================================

    /**
     * Gets the longest streak of correct answers of a user (its user state, or the user's own value).
     *
     * @param userAsset the user, or null for the active user
     */
    public static int getLongestStreak(@NonNull Context context, @Nullable UserAsset userAsset) {
        Debug.v();
        int longestStreak = 0;
        for (UserState userState : loadUserStates(context.getContentResolver(), userAsset, false)) {
            longestStreak = Math.max(longestStreak, userState.getLongestStreak());
        }
        UserAsset user = userAsset != null ? userAsset : loadUser(context, UserHelper.getActiveUser(context));
        if (user != null) {
            longestStreak = Math.max(longestStreak, user.getLongestStreak());
        }
        return longestStreak;
    }

    /**
     * Stores a new longest streak for the active user.
     */
    public static void updateUserState(@NonNull Context context, int longestStreak) {
        Debug.v("longestStreak: %d", longestStreak);
        UserState userState = new UserState();
        userState.setLongestStreak(longestStreak);
        userState.setMobileCreatedAt(System.currentTimeMillis());
        userState.setSynced(false);
        saveState(context, userState);
    }

    /**
     * Loads the active user's state of a category.
     *
     * @return the state, or null when the category was never started.
     */
    @Nullable
    public static CategoryState loadCategoryState(@NonNull ContentResolver resolver, int categoryId) {
        Debug.v("categoryId: %d", categoryId);
        return queryFirst(resolver, DatabaseContract.CategoryStates.buildCategoryStateCategoryIdUri(String.valueOf(categoryId)),
                null, null, null, null, CategoryState::new);
    }

    /**
     * Creates a (not started) state of a category for the active user.
     *
     * @param save whether to store it right away
     */
    @NonNull
    public static CategoryState createCategoryState(@NonNull Context context, int categoryId, boolean save) {
        Debug.v("categoryId: %d, save: %b", categoryId, save);
        CategoryState categoryState = new CategoryState();
        categoryState.setCategoryId(categoryId);
        categoryState.setCategoryStatusId(CategoryStatus.getInstance(context).notStarted);
        categoryState.setMobileCreatedAt(System.currentTimeMillis());
        categoryState.setSynced(false);
        if (save) {
            saveState(context, categoryState);
        }
        return categoryState;
    }

    /**
     * Resets a category state: not started, position and streak back to 0.
     *
     * @param save whether to store the reset state
     */
    public static void resetCategoryState(@NonNull Context context, @NonNull CategoryState categoryState, boolean save) {
        Debug.v("categoryId: %d, save: %b", categoryState.getCategoryId(), save);
        categoryState.setCategoryStatusId(CategoryStatus.getInstance(context).notStarted);
        categoryState.setNumber(0);
        categoryState.setLongestStreak(0);
        categoryState.setMobileCreatedAt(System.currentTimeMillis());
        categoryState.setSynced(false);
        if (save) {
            saveState(context, categoryState);
        }
    }

    /**
     * Updates and stores a category state.
     *
     * @param categoryStatusId new status
     * @param number           new position in the quiz, or null to keep it
     * @param longestStreak    new streak, or null to keep it (a streak only grows)
     */
    public static void updateCategoryState(@NonNull Context context, @NonNull CategoryState categoryState, int categoryStatusId,
            @Nullable Integer number, @Nullable Integer longestStreak) {
        Debug.v("categoryId: %d, status: %d, number: %s, longestStreak: %s", categoryState.getCategoryId(), categoryStatusId, number, longestStreak);
        categoryState.setCategoryStatusId(categoryStatusId);
        if (number != null) {
            categoryState.setNumber(number);
        }
        if (longestStreak != null && longestStreak > categoryState.getLongestStreak()) {
            categoryState.setLongestStreak(longestStreak);
        }
        categoryState.setMobileCreatedAt(System.currentTimeMillis());
        categoryState.setSynced(false);
        saveState(context, categoryState);
    }

    /**
     * Updates and stores the active user's state of a category, creating it when needed.
     *
     * @param categoryStatusId new status
     * @param number           new position in the quiz, or null to keep it
     * @param longestStreak    new streak, or null to keep it
     */
    public static void updateCategoryState(@NonNull Context context, @NonNull CategoryAsset categoryAsset, int categoryStatusId,
            @Nullable Integer number, @Nullable Integer longestStreak) {
        Debug.v("categoryId: %d", categoryAsset.getId());
        CategoryState categoryState = loadCategoryState(context.getContentResolver(), categoryAsset.getId());
        if (categoryState == null) {
            categoryState = createCategoryState(context, categoryAsset.getId(), false);
        }
        updateCategoryState(context, categoryState, categoryStatusId, number, longestStreak);
        categoryAsset.setCategoryState(categoryState);
    }

    /**
     * Creates an unanswered flashcard state (not stored) of a flashcard in a category.
     */
    @NonNull
    private static FlashcardState createFlashcardState(@NonNull Context context, int flashcardId, int categoryId) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"flashcard_id", "category_id", "flashcard_status_id"}, 1);
        cursor.addRow(new Object[]{flashcardId, categoryId, FlashcardStatus.getInstance(context).unanswered});
        cursor.moveToFirst();
        FlashcardState flashcardState = new FlashcardState(cursor);
        cursor.close();
        return flashcardState;
    }

    /**
     * Loads the active user's current (not reset) state of a flashcard in a category, with its answer ids.
     */
    @Nullable
    private static FlashcardState loadFlashcardState(@NonNull ContentResolver resolver, @Nullable UserAsset userAsset,
            int flashcardId, int categoryId) {
        String[] projection = {"flashcard_states.*", "images.url AS " + FlashcardState.IMAGES_URL,
                "(SELECT GROUP_CONCAT(flashcard_states_answers.answer_id) FROM flashcard_states_answers"
                        + " WHERE flashcard_states_answers.flashcard_state_id=flashcard_states._id) AS answer_ids"};
        Uri uri = forUser(buildUri(DatabaseUriEnum.FLASHCARD_STATE_FLASHCARD_ID_CATEGORY_ID, flashcardId, categoryId), userAsset);
        return queryFirst(resolver, uri, projection, null, null, null, FlashcardState::new);
    }

    /**
     * Loads a user's state of a (certification) flashcard in a category.
     *
     * @return the state, or an unanswered one (mobile_created_at 0, not stored) when the flashcard was not answered.
     */
    @NonNull
    public static BaseState loadFlashcardState(@NonNull Context context, @Nullable UserAsset userAsset, int flashcardId, int categoryId) {
        Debug.v("flashcardId: %d, categoryId: %d", flashcardId, categoryId);
        FlashcardState flashcardState = loadFlashcardState(context.getContentResolver(), userAsset, flashcardId, categoryId);
        return flashcardState != null ? flashcardState : createFlashcardState(context, flashcardId, categoryId);
    }

    /**
     * Records an answer (or a status change) of a flashcard: stores its flashcard state with the selected answers
     * and marks the state of its category as in progress. Null values keep the current ones.
     *
     * @param flashcardStatusId new status (red/yellow/green), or null to keep it
     * @param correct           whether the answer is correct
     * @param answerIds         ids of the selected answers
     * @param rawAnswerData     answer data of free-form questions
     * @param imageUrl          url of the drawing; a new drawing is marked to upload
     * @param timeInSeconds     time spent on the question
     */
    public static void updateFlashcardState(@NonNull Context context, @NonNull FlashcardAsset flashcardAsset,
            @Nullable Integer flashcardStatusId, @Nullable Boolean correct, @Nullable int[] answerIds, @Nullable String rawAnswerData,
            @Nullable String imageUrl, @Nullable Integer timeInSeconds) {
        Debug.v("flashcardId: %d, categoryId: %d, status: %s, correct: %s", flashcardAsset.getId(), flashcardAsset.getCategoryId(),
                flashcardStatusId, correct);
        ContentResolver resolver = context.getContentResolver();
        int flashcardId = flashcardAsset.getId();
        int categoryId = flashcardAsset.getCategoryId();

        FlashcardState current = loadFlashcardState(resolver, null, flashcardId, categoryId);
        if (current == null) {
            current = createFlashcardState(context, flashcardId, categoryId);
        }
        ContentValues values = current.getContentValues();
        values.remove(BaseState.ID);
        values.put("flashcard_id", flashcardId);
        values.put("category_id", categoryId);
        if (flashcardStatusId != null) {
            values.put("flashcard_status_id", flashcardStatusId);
        }
        if (correct != null) {
            values.put("correct", correct);
        }
        if (rawAnswerData != null) {
            values.put("raw_answer_data", rawAnswerData);
        }
        if (timeInSeconds != null) {
            values.put("time_in_seconds", timeInSeconds);
        }
        if (imageUrl != null && !imageUrl.equals(current.getImageUrl())) {
            values.put("image_to_upload", true);
        }
        values.put(BaseState.MOBILE_CREATED_AT, System.currentTimeMillis());
        values.put(BaseState.SYNCED, false);
        Uri stateUri = resolver.insert(DatabaseContract.FlashcardStates.CONTENT_URI, values);

        // The selected answers of the new state row
        int[] selectedAnswerIds = answerIds != null ? answerIds : current.getAnswerIds();
        if (stateUri != null && selectedAnswerIds.length > 0) {
            String flashcardStateId = stateUri.getLastPathSegment();
            for (int answerId : selectedAnswerIds) {
                ContentValues answerValues = new ContentValues();
                answerValues.put(DatabaseHelper.FlashcardStatesAnswers.FLASHCARD_STATE_ID, flashcardStateId);
                answerValues.put(DatabaseHelper.FlashcardStatesAnswers.ANSWER_ID, answerId);
                resolver.insert(buildUri(DatabaseUriEnum.FLASHCARD_STATES_ANSWERS), answerValues);
            }
        }

        FlashcardState flashcardState = loadFlashcardState(resolver, null, flashcardId, categoryId);
        if (flashcardState != null) {
            if (imageUrl != null) {
                flashcardState.setImageUrl(imageUrl);
            }
            flashcardAsset.setFlashcardState(flashcardState);
        }

        // The category is in progress once one of its flashcards is answered
        CategoryStatus categoryStatus = CategoryStatus.getInstance(context);
        CategoryState categoryState = loadCategoryState(resolver, categoryId);
        if (categoryState == null) {
            categoryState = createCategoryState(context, categoryId, false);
        }
        int categoryStatusId = categoryState.getCategoryStatusId() == categoryStatus.notStarted || categoryState.getCategoryStatusId() == 0
                ? categoryStatus.inProgress : categoryState.getCategoryStatusId();
        updateCategoryState(context, categoryState, categoryStatusId, null, null);
    }

    /**
     * Resets the state of a flashcard now.
     *
     * @param save   whether to mark the stored state as reset
     * @param reload whether to give the flashcard its current stored state afterwards (a blank one once reset)
     */
    public static void resetFlashcardState(@NonNull Context context, @NonNull FlashcardAsset flashcardAsset, boolean save, boolean reload) {
        resetFlashcardState(context, flashcardAsset, save, reload, System.currentTimeMillis());
    }

    /**
     * Resets the state of a flashcard: the stored state is marked reset at the given time (so it no longer
     * counts as the current state) and the flashcard gets a blank unanswered state.
     *
     * @param save    whether to mark the stored state as reset
     * @param reload  whether to give the flashcard its current stored state afterwards (a blank one once reset)
     * @param resetAt time of the reset in milliseconds
     */
    public static void resetFlashcardState(@NonNull Context context, @NonNull FlashcardAsset flashcardAsset, boolean save, boolean reload,
            long resetAt) {
        Debug.v("flashcardId: %d, save: %b, reload: %b", flashcardAsset.getId(), save, reload);
        ContentResolver resolver = context.getContentResolver();
        int flashcardId = flashcardAsset.getId();
        int categoryId = flashcardAsset.getCategoryId();
        if (save) {
            ContentValues values = new ContentValues();
            values.put("last_reset_at", resetAt);
            values.put(BaseState.SYNCED, false);
            resolver.update(buildUri(DatabaseUriEnum.FLASHCARD_STATE_FLASHCARD_ID_CATEGORY_ID, flashcardId, categoryId),
                    values, "mobile_created_at<=?", new String[]{String.valueOf(resetAt)});
        }
        FlashcardState flashcardState = reload ? loadFlashcardState(resolver, null, flashcardId, categoryId) : null;
        if (flashcardState == null) {
            flashcardState = createFlashcardState(context, flashcardId, categoryId);
        }
        flashcardAsset.setFlashcardState(flashcardState);
    }

    /**
     * Counts one more answered question for the active user on the given day.
     */
    public static void incrementQuestionsAnsweredCountState(@NonNull ContentResolver resolver, @NonNull Calendar calendar) {
        Debug.v();
        resolver.insert(buildUri(DatabaseUriEnum.QUESTIONS_ANSWERED_COUNT_STATES_DATE,
                QuestionsAnsweredCountState.getFormattedDate(calendar)), new ContentValues());
    }

    /**
     * Loads the number of questions a user answered on the given day.
     *
     * @param userAsset the user, or null for the active user
     * @return the count state, or null when no question was answered that day.
     */
    @Nullable
    public static QuestionsAnsweredCountState loadQuestionsAnsweredCountForDate(@NonNull ContentResolver resolver,
            @NonNull Calendar calendar, @Nullable UserAsset userAsset) {
        Debug.v();
        return queryFirst(resolver, forUser(DatabaseContract.QuestionsAnsweredCountStates.CONTENT_URI, userAsset), null,
                "date=?", new String[]{QuestionsAnsweredCountState.getFormattedDate(calendar)}, null, QuestionsAnsweredCountState::new);
    }

    // ============================================================
    // Bookmarks, notes, highlights, topic and asset association states
    // ============================================================

    @NonNull
    private static String[] bookmarkArgs(@NonNull Syncable bookmarkable, @Nullable Syncable contextAsset) {
        return new String[]{String.valueOf(bookmarkable.getId()), typeOf(bookmarkable),
                String.valueOf(contextAsset != null ? contextAsset.getId() : 0), contextAsset != null ? typeOf(contextAsset) : ""};
    }

    /**
     * Loads the active user's bookmark of an asset (in the context of another asset, e.g. a flashcard in its category).
     *
     * @return the bookmark, or a new removed (deleted) bookmark when the asset is not bookmarked.
     */
    @NonNull
    public static BookmarkState loadBookmarkState(@NonNull Context context, @NonNull Syncable bookmarkable, @Nullable Syncable contextAsset) {
        Debug.v("bookmarkableId: %d", bookmarkable.getId());
        BookmarkState bookmarkState = queryFirst(context.getContentResolver(), DatabaseContract.Bookmarks.CONTENT_URI, null,
                "bookmarkable_id=? AND bookmarkable_type=? AND context_id=? AND context_type=?",
                bookmarkArgs(bookmarkable, contextAsset), null, BookmarkState::new);
        if (bookmarkState == null) {
            bookmarkState = new BookmarkState();
            bookmarkState.setBookmarkableId(bookmarkable.getId());
            bookmarkState.setBookmarkableType(typeOf(bookmarkable));
            bookmarkState.setContextId(contextAsset != null ? contextAsset.getId() : 0);
            bookmarkState.setContextType(contextAsset != null ? typeOf(contextAsset) : "");
            bookmarkState.setDeleted(true);
        }
        return bookmarkState;
    }

    /**
     * Adds or removes the active user's bookmark of an asset.
     *
     * @param deleted true to remove the bookmark, false to add it
     * @return the stored bookmark.
     */
    @NonNull
    public static BookmarkState updateBookmarkState(@NonNull Context context, @NonNull Syncable bookmarkable, @Nullable Syncable contextAsset,
            boolean deleted) {
        Debug.v("bookmarkableId: %d, deleted: %b", bookmarkable.getId(), deleted);
        BookmarkState bookmarkState = loadBookmarkState(context, bookmarkable, contextAsset);
        bookmarkState.setDeleted(deleted);
        bookmarkState.setMobileCreatedAt(System.currentTimeMillis());
        bookmarkState.setSynced(false);
        saveState(context, bookmarkState);
        return loadBookmarkState(context, bookmarkable, contextAsset);
    }

    /**
     * Loads the active user's note on an asset.
     *
     * @return the note, or null when there is none (or it was deleted).
     */
    @Nullable
    public static NoteState loadNoteState(@NonNull Context context, @NonNull Syncable notable, @Nullable Syncable contextAsset) {
        Debug.v("notableId: %d", notable.getId());
        return queryFirst(context.getContentResolver(), DatabaseContract.Notes.CONTENT_URI, null,
                "notable_id=? AND notable_type=? AND context_id=? AND context_type=? AND deleted=0",
                bookmarkArgs(notable, contextAsset), null, NoteState::new);
    }

    /**
     * Loads the active user's highlights of a highlightable asset, grouped by section id.
     *
     * @param userAsset the user, or null for the active user
     */
    @NonNull
    public static HashMap<String, ArrayList<HighlightState>> loadHighlightStatesForHighlightableAsset(@NonNull ContentResolver resolver,
            @Nullable UserAsset userAsset, @NonNull Syncable highlightable) {
        Debug.v("resourceId: %d", highlightable.getId());
        HashMap<String, ArrayList<HighlightState>> highlightStatesMap = new HashMap<>();
        ArrayList<HighlightState> highlightStates = queryList(resolver, forUser(DatabaseContract.Highlights.CONTENT_URI, userAsset), null,
                "resource_id=? AND resource_type=? AND deleted=0",
                new String[]{String.valueOf(highlightable.getId()), typeOf(highlightable)}, "occurrence", HighlightState::new);
        for (HighlightState highlightState : highlightStates) {
            String sectionId = String.valueOf(highlightState.getSectionId());
            ArrayList<HighlightState> sectionStates = highlightStatesMap.get(sectionId);
            if (sectionStates == null) {
                sectionStates = new ArrayList<>();
                highlightStatesMap.put(sectionId, sectionStates);
            }
            sectionStates.add(highlightState);
        }
        return highlightStatesMap;
    }

    /**
     * Adds or removes a highlight of the active user in a highlightable asset.
     *
     * @param deleted true to remove the highlight
     */
    public static void updateHighlight(@NonNull Context context, @NonNull HighlightState highlightState, @NonNull Syncable highlightable,
            boolean deleted) {
        Debug.v("resourceId: %d, deleted: %b", highlightable.getId(), deleted);
        highlightState.setResourceId(highlightable.getId());
        highlightState.setResourceType(typeOf(highlightable));
        highlightState.setDeleted(deleted);
        highlightState.setMobileCreatedAt(System.currentTimeMillis());
        highlightState.setSynced(false);
        saveState(context, highlightState);
    }

    /**
     * Stores the state of an asset association of a learning module for the active user.
     *
     * @param completed true when the association is completed, false when it is the one to resume from
     */
    public static void saveAssetAssociationState(@NonNull Context context, int assetAssociationId, boolean completed) {
        Debug.v("assetAssociationId: %d, completed: %b", assetAssociationId, completed);
        AssetAssociationState assetAssociationState = new AssetAssociationState();
        assetAssociationState.setAssetAssociationId(assetAssociationId);
        assetAssociationState.setState(completed ? ASSET_ASSOCIATION_STATE_COMPLETED : ASSET_ASSOCIATION_STATE_RESUMABLE);
        assetAssociationState.setTimestamp(System.currentTimeMillis());
        assetAssociationState.setSynced(false);
        saveState(context, assetAssociationState);
    }

    // ============================================================
    // Categories
    // ============================================================

    /** Category columns with the id of one child category ({@code child_id}, 0/NULL for leaf categories). */
    private static final String[] PROJECTION_CATEGORIES_WITH_CHILD = {"categories.*", "categories_child.id AS child_id"};

    /**
     * Loads all the categories (published or previewed).
     */
    @NonNull
    public static ArrayList<CategoryAsset> loadCategories(@NonNull ContentResolver resolver) {
        Debug.v();
        return queryList(resolver, DatabaseContract.Categories.CONTENT_URI, null, null, null, "categories.number", CategoryAsset::new);
    }

    /**
     * Loads categories as {@link CategoryInfo}s (which know whether they have subcategories), ordered by number.
     *
     * @param categoryTypeIds      category types to load, or null for all
     * @param parentCategoryId     parent of the categories ("0" for the top level), or null for any
     * @param searchText           text the category names must contain, or null
     * @param purchasedCategoryIds ids of the owned categories, to mark the categories purchased
     * @param joinState            whether to read the active user's state of each category
     * @param withMonographsOnly   only the categories that hold monographs
     * @param quizzesOnly          only quizzes: categories below a parent that have no subcategories
     */
    @NonNull
    public static ArrayList<CategoryInfo> loadCategories(@NonNull ContentResolver resolver, @Nullable HashSet<Integer> categoryTypeIds,
            @Nullable String parentCategoryId, @Nullable String searchText, @Nullable HashSet<Integer> purchasedCategoryIds,
            boolean joinState, boolean withMonographsOnly, boolean quizzesOnly) {
        Debug.v("parentCategoryId: %s, searchText: %s, joinState: %b", parentCategoryId, searchText, joinState);
        Uri uri = TextUtils.isEmpty(searchText)
                ? buildUri(DatabaseUriEnum.CATEGORIES_SUBCATEGORIES)
                : buildUri(DatabaseUriEnum.CATEGORIES_FTS, searchText);
        ArrayList<String> args = new ArrayList<>();
        String parentSelection = null;
        if (parentCategoryId != null) {
            parentSelection = "categories.parent_category_id=?";
            args.add(parentCategoryId);
        }
        String selection = and(inSelection("categories.category_type_id", categoryTypeIds),
                parentSelection,
                withMonographsOnly ? "categories.id IN (SELECT category_id FROM monographs_categories)" : null,
                quizzesOnly ? "categories.parent_category_id IS NOT NULL AND categories.parent_category_id!=0"
                        + " AND categories.id NOT IN (SELECT parent_category_id FROM categories WHERE parent_category_id IS NOT NULL)" : null);
        ArrayList<CategoryInfo> categoryInfos = queryList(resolver, uri, PROJECTION_CATEGORIES_WITH_CHILD, selection,
                args.toArray(new String[0]), "categories.number", CategoryInfo::new);
        for (CategoryInfo categoryInfo : categoryInfos) {
            if (purchasedCategoryIds != null) {
                categoryInfo.setPurchased(purchasedCategoryIds.contains(categoryInfo.getId()));
            }
            if (joinState) {
                setCategoryState(categoryInfo, loadCategoryState(resolver, categoryInfo.getId()));
            }
        }
        return categoryInfos;
    }

    /**
     * Gives a category its state, copying the state's values into the category's state columns.
     */
    private static void setCategoryState(@NonNull CategoryAsset categoryAsset, @Nullable CategoryState categoryState) {
        categoryAsset.setCategoryState(categoryState);
        if (categoryState != null) {
            categoryAsset.category_state_status_id = categoryState.getCategoryStatusId();
            categoryAsset.category_state_number = categoryState.getNumber();
            categoryAsset.category_state_longest_streak = categoryState.getLongestStreak();
        }
    }

    /**
     * Loads the categories of the given ids (e.g. online search results) in the order given by the ids.
     *
     * @param idsWithOrder         category id to position
     * @param categoryTypeIds      category types to keep, or null for all
     * @param purchasedCategoryIds ids of the owned categories, to mark the categories purchased
     */
    @NonNull
    public static ArrayList<CategoryInfo> loadCategoriesWithOrder(@NonNull Context context, @Nullable SparseIntArray idsWithOrder,
            @Nullable HashSet<Integer> categoryTypeIds, @Nullable HashSet<Integer> purchasedCategoryIds) {
        Debug.v();
        if (idsWithOrder == null || idsWithOrder.size() == 0) {
            return new ArrayList<>();
        }
        String selection = and(inSelection("categories.id", keysOf(idsWithOrder)), inSelection("categories.category_type_id", categoryTypeIds));
        ArrayList<CategoryInfo> categoryInfos = queryList(context.getContentResolver(), buildUri(DatabaseUriEnum.CATEGORIES_SUBCATEGORIES),
                PROJECTION_CATEGORIES_WITH_CHILD, selection, null, null, CategoryInfo::new);
        for (CategoryInfo categoryInfo : categoryInfos) {
            if (purchasedCategoryIds != null) {
                categoryInfo.setPurchased(purchasedCategoryIds.contains(categoryInfo.getId()));
            }
        }
        sortByOrder(categoryInfos, idsWithOrder);
        return categoryInfos;
    }

    @NonNull
    private static ArrayList<Integer> keysOf(@NonNull SparseIntArray sparseIntArray) {
        ArrayList<Integer> keys = new ArrayList<>();
        for (int i = 0; i < sparseIntArray.size(); i++) {
            keys.add(sparseIntArray.keyAt(i));
        }
        return keys;
    }

    private static <T extends BaseAsset> void sortByOrder(@NonNull List<T> assets, @NonNull SparseIntArray idsWithOrder) {
        Collections.sort(assets, (a, b) -> Integer.compare(idsWithOrder.get(a.getId()), idsWithOrder.get(b.getId())));
    }

    /**
     * Loads a category.
     *
     * @param joinState whether to read the active user's state of the category
     * @param joinStats whether to read the longest streak reached in it and its subcategories
     * @return the category, or null when it does not exist.
     */
    @Nullable
    public static CategoryAsset loadCategory(@NonNull ContentResolver resolver, int categoryId, boolean joinState, boolean joinStats) {
        Debug.v("categoryId: %d, joinState: %b, joinStats: %b", categoryId, joinState, joinStats);
        CategoryAsset categoryAsset = queryFirst(resolver, DatabaseContract.Categories.buildCategoryUri(String.valueOf(categoryId)),
                null, null, null, null, CategoryAsset::new);
        if (categoryAsset != null) {
            CategoryState categoryState = (joinState || joinStats) ? loadCategoryState(resolver, categoryId) : null;
            if (joinState) {
                setCategoryState(categoryAsset, categoryState);
            }
            if (joinStats) {
                // a quiz keeps its streak in its own state; a category's comes from its subcategories
                if (categoryState != null) {
                    categoryAsset.category_state_longest_streak = Math.max(categoryAsset.category_state_longest_streak,
                            categoryState.getLongestStreak());
                }
                for (CategoryInfo subcategory : queryList(resolver, buildUri(DatabaseUriEnum.CATEGORIES_STATS_ID, categoryId), null, null,
                        null, null, CategoryInfo::new)) {
                    categoryAsset.category_state_longest_streak = Math.max(categoryAsset.category_state_longest_streak,
                            subcategory.category_state_longest_streak);
                }
            }
        }
        return categoryAsset;
    }

    /**
     * Loads the flashcard category the active user answered a flashcard of last, with its navigation destination.
     *
     * @return the category, or null when no flashcard was answered yet.
     */
    @Nullable
    public static CategoryAsset loadCategoryResume(@NonNull Context context) {
        Debug.v();
        return queryFirst(context.getContentResolver(), buildUri(DatabaseUriEnum.CATEGORIES_RESUME),
                new String[]{"categories.*", "navigation_items.navigation_destination AS " + CategoryAsset.NAVIGATION_DESTINATION},
                "flashcard_states.user_id=? AND (flashcard_states.last_reset_at IS NULL OR flashcard_states.last_reset_at<flashcard_states.mobile_created_at)",
                new String[]{String.valueOf(UserHelper.getActiveUser(context))},
                "flashcard_states.mobile_created_at DESC", CategoryAsset::new);
    }

    /**
     * Loads all the subcategories below a category (children, grandchildren, ...).
     */
    @NonNull
    public static ArrayList<CategoryAsset> loadCategorySubcategoriesRecursive(@NonNull ContentResolver resolver, int categoryId) {
        Debug.v("categoryId: %d", categoryId);
        ArrayList<CategoryAsset> subcategories = new ArrayList<>();
        ArrayList<CategoryAsset> children = queryList(resolver, DatabaseContract.Categories.CONTENT_URI, null,
                "categories.parent_category_id=?", new String[]{String.valueOf(categoryId)}, "categories.number", CategoryAsset::new);
        for (CategoryAsset child : children) {
            subcategories.add(child);
            if (child.getId() != categoryId) {
                subcategories.addAll(loadCategorySubcategoriesRecursive(resolver, child.getId()));
            }
        }
        return subcategories;
    }

    /**
     * Loads all the subcategories below a category, with the active user's state of each.
     *
     * @param joinState whether to give each subcategory its state object too
     */
    @NonNull
    public static ArrayList<CategoryInfo> loadCategorySubcategoriesRecursive(@NonNull ContentResolver resolver, @NonNull CategoryInfo categoryInfo,
            boolean joinState) {
        Debug.v("categoryId: %d, joinState: %b", categoryInfo.getId(), joinState);
        ArrayList<CategoryInfo> subcategories = queryList(resolver, buildUri(DatabaseUriEnum.CATEGORIES_STATS_ID, categoryInfo.getId()),
                null, null, null, null, CategoryInfo::new);
        if (joinState) {
            for (CategoryInfo subcategory : subcategories) {
                setCategoryState(subcategory, loadCategoryState(resolver, subcategory.getId()));
            }
        }
        return subcategories;
    }

    /**
     * Loads the ids of the categories a flashcard belongs to.
     */
    @NonNull
    public static ArrayList<Integer> loadCategoryIdsForFlashcard(@NonNull ContentResolver resolver, int flashcardId) {
        Debug.v("flashcardId: %d", flashcardId);
        return queryList(resolver, buildUri(DatabaseUriEnum.PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_FLASHCARDS_CATEGORIES, flashcardId),
                new String[]{"categories.id"}, null, null, "product_associations.sort_order", cursor -> cursor.getInt(0));
    }

    /**
     * Loads a category type.
     */
    @Nullable
    public static CategoryTypeAsset loadCategoryType(@NonNull ContentResolver resolver, int categoryTypeId) {
        Debug.v("categoryTypeId: %d", categoryTypeId);
        return queryFirst(resolver, DatabaseContract.CategoryTypes.buildCategoryTypeUri(String.valueOf(categoryTypeId)),
                null, null, null, null, CategoryTypeAsset::new);
    }

    /**
     * Loads the category types that navigation items with one of the given destinations open.
     */
    @NonNull
    public static ArrayList<CategoryTypeAsset> loadCategoryTypes(@NonNull ContentResolver resolver, @NonNull String... navigationDestinations) {
        Debug.v("navigationDestinations: %d", navigationDestinations.length);
        ArrayList<CategoryTypeAsset> categoryTypes = new ArrayList<>();
        if (navigationDestinations.length == 0) {
            return categoryTypes;
        }
        String placeholders = TextUtils.join(",", Collections.nCopies(navigationDestinations.length, "?"));
        HashSet<Integer> ids = new HashSet<>();
        for (CategoryTypeAsset categoryType : queryList(resolver, buildUri(DatabaseUriEnum.CATEGORY_TYPES_NAVIGATION_DESTINATION),
                new String[]{"category_types.*"}, "navigation_items.navigation_destination IN (" + placeholders + ")",
                navigationDestinations, "category_types.id", CategoryTypeAsset::new)) {
            if (ids.add(categoryType.getId())) {
                categoryTypes.add(categoryType);
            }
        }
        return categoryTypes;
    }

    /**
     * Loads the quizzes (categories below a parent without subcategories) of a category type.
     */
    @NonNull
    public static ArrayList<CategoryInfo> loadQuizzes(@NonNull ContentResolver resolver, @NonNull CategoryTypeAsset categoryTypeAsset) {
        Debug.v("categoryTypeId: %d", categoryTypeAsset.getId());
        return queryList(resolver, buildUri(DatabaseUriEnum.CATEGORIES_TYPE_QUIZZES_ID, categoryTypeAsset.getId()),
                null, null, null, null, CategoryInfo::new);
    }

    // ============================================================
    // Flashcards
    // ============================================================

    /**
     * Flashcard columns plus the joined state columns (flashcard state and bookmark). The state's category is the row's
     * ({@code categories.id AS category_id}, joined on it): a second {@code category_id}, NULL for an unanswered card,
     * would hide it.
     */
    @NonNull
    private static String[] flashcardWithStateProjection() {
        ArrayList<String> projection = new ArrayList<>(Arrays.asList(FlashcardAsset.PROJECTION));
        projection.addAll(Arrays.asList(FlashcardState.PROJECTION_BOOKMARKS));
        projection.remove(DatabaseHelper.Tables.FLASHCARD_STATES + "." + FlashcardAsset.CATEGORY_ID);
        return projection.toArray(new String[0]);
    }

    /**
     * Gives each flashcard the active user's current state in its category (an unanswered one when none).
     */
    private static void joinFlashcardStates(@NonNull Context context, @NonNull List<FlashcardAsset> flashcardAssets) {
        ContentResolver resolver = context.getContentResolver();
        for (FlashcardAsset flashcardAsset : flashcardAssets) {
            FlashcardState flashcardState = loadFlashcardState(resolver, null, flashcardAsset.getId(), flashcardAsset.getCategoryId());
            if (flashcardState == null) {
                flashcardState = createFlashcardState(context, flashcardAsset.getId(), flashcardAsset.getCategoryId());
            }
            flashcardAsset.setFlashcardState(flashcardState);
        }
    }

    /**
     * Loads a flashcard with its answers, images, attachments, mnemonics, case and associated assets.
     *
     * @param categoryId     category the flashcard is shown in (0 for none)
     * @param joinState      whether to give the flashcard the active user's state in the category
     * @param userQuiz       whether the category is a custom quiz (the flashcard is not associated with it)
     * @param learningModule whether the flashcard is shown in a learning module (not in a category)
     * @return the flashcard, or null when it does not exist or is not visible.
     */
    @Nullable
    public static FlashcardAsset loadFlashcard(@NonNull Context context, int flashcardId, int categoryId, boolean joinState,
            boolean userQuiz, boolean learningModule) {
        Debug.v("flashcardId: %d, categoryId: %d, joinState: %b", flashcardId, categoryId, joinState);
        ContentResolver resolver = context.getContentResolver();
        FlashcardAsset flashcardAsset = null;
        if (categoryId != 0 && !userQuiz && !learningModule) {
            flashcardAsset = queryFirst(resolver,
                    buildUri(DatabaseUriEnum.PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_FLASHCARD_ID_CATEGORY_ID, flashcardId, categoryId),
                    FlashcardAsset.PROJECTION, null, null, null, FlashcardAsset::new);
        }
        if (flashcardAsset == null) {
            // a custom quiz's flashcard is read as it is (user_quizzes_flashcards/{flashcard id}), others through their
            // own product association
            flashcardAsset = queryFirst(resolver, buildUri(userQuiz ? DatabaseUriEnum.USER_QUIZZES_FLASHCARDS_ID
                            : DatabaseUriEnum.PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_FLASHCARD_ID, flashcardId),
                    new String[]{"flashcards.*"}, null, null, null, FlashcardAsset::new);
        }
        if (flashcardAsset == null) {
            return null;
        }
        if (categoryId != 0) {
            flashcardAsset.setCategoryId(categoryId);
        }

        flashcardAsset.setAnswers(queryList(resolver, buildUri(DatabaseUriEnum.FLASHCARDS_ID_ANSWERS, flashcardId), null, null, null,
                "answers.sort_order", AnswerAsset::new));
        flashcardAsset.setImages(queryList(resolver, buildUri(DatabaseUriEnum.FLASHCARDS_ID_IMAGES, flashcardId),
                new String[]{"images.*"}, null, null, "images.number", ImageAsset::new));
        flashcardAsset.setAttachments(queryList(resolver, buildUri(DatabaseUriEnum.FLASHCARDS_ID_ATTACHMENTS, flashcardId),
                new String[]{"attachments.*"}, null, null, null, AttachmentAsset::new));
        flashcardAsset.setMnemonics(queryList(resolver, buildUri(DatabaseUriEnum.FLASHCARDS_ID_MNEMONICS, flashcardId),
                new String[]{"mnemonics.*"}, null, null, "mnemonics.number", MnemonicAsset::new));
        if (flashcardAsset.getCaseId() != 0) {
            flashcardAsset.setCase(loadCase(resolver, String.valueOf(flashcardAsset.getCaseId())));
        }
        flashcardAsset.setExhibits(queryList(resolver, DatabaseContract.Exhibits.CONTENT_URI, null,
                "exhibit_id=(SELECT exhibit_id FROM flashcards WHERE id=?) AND exhibit_deleted=0 AND exhibit_item_deleted=0",
                new String[]{String.valueOf(flashcardId)}, "number", ExhibitAsset::new));
        // The exhibit grouping associated with the question: its button text and topics
        AssetAssociation exhibitGrouping = queryFirst(resolver, buildUri(DatabaseUriEnum.ASSET_ASSOCIATIONS_TYPE_EXHIBIT_GROUPING, flashcardId),
                new String[]{"asset_associations.*"}, null, null, "asset_associations.sort_order", AssetAssociation::new);
        if (exhibitGrouping != null) {
            flashcardAsset.setExhibitButtonText(exhibitGrouping.getButtonText());
            flashcardAsset.setExhibitTopics(loadTopicsForGroupingId(context, exhibitGrouping.getAssetBId()));
        }

        // Assets associated with the rationale: flashcards, topics and attachments
        flashcardAsset.setAssetAssociables(loadAssetAssociables(resolver, flashcardId,
                DatabaseUriEnum.ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_RATIONALE_TYPE_FLASHCARD,
                DatabaseUriEnum.ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_RATIONALE_TYPE_TOPIC,
                DatabaseUriEnum.ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_RATIONALE_TYPE_ATTACHMENT));

        if (joinState) {
            FlashcardState flashcardState = loadFlashcardState(resolver, null, flashcardId, flashcardAsset.getCategoryId());
            if (flashcardState == null) {
                flashcardState = createFlashcardState(context, flashcardId, flashcardAsset.getCategoryId());
            }
            flashcardAsset.setFlashcardState(flashcardState);
        }
        return flashcardAsset;
    }

    /**
     * Loads the flashcards, topics and attachments associated with an asset in one context, in their order.
     */
    @NonNull
    private static ArrayList<AssetAssociable> loadAssetAssociables(@NonNull ContentResolver resolver, int id,
            @NonNull DatabaseUriEnum flashcards, @NonNull DatabaseUriEnum topics, @NonNull DatabaseUriEnum attachments) {
        ArrayList<AssetAssociable> assetAssociables = new ArrayList<>();
        assetAssociables.addAll(queryList(resolver, buildUri(flashcards, id),
                new String[]{"flashcards.*", "asset_associations.button_text AS asset_association_button_text",
                        "asset_associations.sort_order AS asset_association_order",
                        "asset_associations.asset_a_context AS asset_association_asset_a_context"},
                null, null, "asset_associations.sort_order", FlashcardAsset::new));
        assetAssociables.addAll(queryList(resolver, buildUri(topics, id),
                TopicAsset.PROJECTION_ASSET_ASSOCIATION, null, null, "asset_associations.sort_order", TopicAsset::new));
        assetAssociables.addAll(queryList(resolver, buildUri(attachments, id),
                AttachmentAsset.PROJECTION_ASSET_ASSOCIATION, null, null, "asset_associations.sort_order", AttachmentAsset::new));
        Collections.sort(assetAssociables, (a, b) -> Integer.compare(a.getAssetAssociationOrder(), b.getAssetAssociationOrder()));
        return assetAssociables;
    }

    /**
     * Loads the flashcards of a category, in their order.
     *
     * @param joinState whether to give each flashcard the active user's state
     */
    @NonNull
    public static ArrayList<FlashcardAsset> loadFlashcards(@NonNull Context context, int categoryId, boolean joinState) {
        Debug.v("categoryId: %d, joinState: %b", categoryId, joinState);
        ArrayList<FlashcardAsset> flashcardAssets = queryList(context.getContentResolver(),
                buildUri(DatabaseUriEnum.PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_CATEGORIES_FLASHCARDS, categoryId),
                FlashcardAsset.PROJECTION, null, null, "product_associations.sort_order", FlashcardAsset::new);
        if (joinState) {
            joinFlashcardStates(context, flashcardAssets);
        }
        return flashcardAssets;
    }

    /**
     * Loads the flashcards of a category and of all its subcategories (ids, categories and cases only).
     */
    @NonNull
    public static ArrayList<FlashcardAsset> loadFlashcardsForCategoryRecursive(@NonNull ContentResolver resolver, int categoryId) {
        Debug.v("categoryId: %d", categoryId);
        return queryList(resolver, buildUri(DatabaseUriEnum.CATEGORIES_ID_RECURSIVE_FLASHCARDS__V3_FLASHCARD_ID, categoryId),
                null, null, null, null, FlashcardAsset::new);
    }

    /**
     * Loads the flashcards of a category (or of all categories: 0) with the given status for the active user;
     * unanswered flashcards include the ones never answered.
     *
     * @param selection extra selection (e.g. on {@code categories.id}), or null
     * @param joinState whether to give each flashcard its state
     */
    @NonNull
    public static ArrayList<FlashcardAsset> loadFlashcardsForCategoryWithFlashcardStatusId(@NonNull Context context, @Nullable String selection,
            int categoryId, int flashcardStatusId, boolean joinState) {
        Debug.v("categoryId: %d, flashcardStatusId: %d", categoryId, flashcardStatusId);
        Uri uri = flashcardStatusId == FlashcardStatus.getInstance(context).unanswered
                ? buildUri(DatabaseUriEnum.CATEGORIES_ID_FLASHCARDS_FLASHCARD_STATE_UNANSWERED, categoryId, flashcardStatusId)
                : buildUri(DatabaseUriEnum.CATEGORIES_ID_FLASHCARDS_FLASHCARD_STATUS_ID, categoryId, flashcardStatusId);
        return queryList(context.getContentResolver(), uri, joinState ? flashcardWithStateProjection() : FlashcardAsset.PROJECTION,
                selection, null, "categories.number, product_associations.sort_order", FlashcardAsset::new);
    }

    /**
     * Loads the flashcards of a category (or of all categories: 0) the active user answered correctly or incorrectly.
     *
     * @param selection extra selection (e.g. on {@code categories.id}), or null
     */
    @NonNull
    public static ArrayList<FlashcardAsset> loadFlashcardsForCategoryWithFlashcardStateCorrect(@NonNull Context context,
            @Nullable String selection, int categoryId, boolean correct) {
        Debug.v("categoryId: %d, correct: %b", categoryId, correct);
        return queryList(context.getContentResolver(),
                buildUri(DatabaseUriEnum.CATEGORIES_ID_FLASHCARDS_FLASHCARD_STATE_CORRECT, categoryId, correct ? 1 : 0),
                flashcardWithStateProjection(), selection, null, "categories.number, product_associations.sort_order", FlashcardAsset::new);
    }

    /**
     * Loads the flashcards of a category (or of all categories: 0) the active user bookmarked.
     *
     * @param selection extra selection (e.g. on {@code categories.id}), or null
     */
    @NonNull
    public static ArrayList<FlashcardAsset> loadFlashcardsForCategoryWithSavedStatusId(@NonNull ContentResolver resolver,
            @Nullable String selection, int categoryId) {
        Debug.v("categoryId: %d", categoryId);
        return queryList(resolver, buildUri(DatabaseUriEnum.CATEGORIES_ID_FLASHCARDS_FLASHCARD_SAVED_STATUS, categoryId),
                flashcardWithStateProjection(), selection, null, "categories.number, product_associations.sort_order", FlashcardAsset::new);
    }

    /**
     * Loads the flashcards a mnemonic belongs to.
     */
    @NonNull
    public static ArrayList<FlashcardAsset> loadFlashcardsForMnemonicId(@NonNull ContentResolver resolver, @NonNull MnemonicAsset mnemonicAsset) {
        Debug.v("mnemonicId: %d", mnemonicAsset.getId());
        ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();
        for (Integer flashcardId : queryList(resolver, buildUri(DatabaseUriEnum.FLASHCARDS_MNEMONIC_ID, mnemonicAsset.getId()),
                new String[]{DatabaseHelper.FlashcardsMnemonics.FLASHCARD_ID}, null, null, null, cursor -> cursor.getInt(0))) {
            FlashcardAsset flashcardAsset = queryFirst(resolver,
                    buildUri(DatabaseUriEnum.PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_FLASHCARD_ID, flashcardId),
                    new String[]{"flashcards.*"}, null, null, null, FlashcardAsset::new);
            if (flashcardAsset != null) {
                flashcardAssets.add(flashcardAsset);
            }
        }
        return flashcardAssets;
    }

    /**
     * Searches the flashcards whose question or rationale contains the text (full text tables).
     *
     * @param categoryTypeIds      category types to search in, or null for all
     * @param purchasedFlashcardIds ids of the owned flashcards, to mark the flashcards purchased
     */
    @NonNull
    public static ArrayList<FlashcardAsset> searchFlashcards(@NonNull ContentResolver resolver, @Nullable HashSet<Integer> categoryTypeIds,
            @Nullable String searchText, @Nullable HashSet<Integer> purchasedFlashcardIds) {
        Debug.v("searchText: %s", searchText);
        ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();
        if (TextUtils.isEmpty(searchText)) {
            return flashcardAssets;
        }
        HashSet<Integer> ids = new HashSet<>();
        for (FlashcardAsset flashcardAsset : queryList(resolver, buildUri(DatabaseUriEnum.FLASHCARDS_FTS, searchText),
                FlashcardAsset.PROJECTION, inSelection("categories.category_type_id", categoryTypeIds), null,
                "categories.number, product_associations.sort_order", FlashcardAsset::new)) {
            if (ids.add(flashcardAsset.getId())) {
                if (purchasedFlashcardIds != null) {
                    flashcardAsset.setPurchased(purchasedFlashcardIds.contains(flashcardAsset.getId()));
                }
                flashcardAssets.add(flashcardAsset);
            }
        }
        return flashcardAssets;
    }

    /**
     * Loads a case with its images.
     */
    @Nullable
    public static CaseAsset loadCase(@NonNull ContentResolver resolver, @NonNull String caseId) {
        Debug.v("caseId: %s", caseId);
        CaseAsset caseAsset = queryFirst(resolver, DatabaseContract.Cases.buildCaseUri(caseId), null, null, null, null, CaseAsset::new);
        if (caseAsset != null) {
            caseAsset.setImages(queryList(resolver, buildUri(DatabaseUriEnum.CASES_ID_IMAGES, caseId), new String[]{"images.*"},
                    null, null, "images.number", ImageAsset::new));
        }
        return caseAsset;
    }

    /**
     * Loads the hotspot (answer area) of a hotspot flashcard.
     */
    @Nullable
    public static HotspotAsset loadHotspot(@NonNull ContentResolver resolver, int flashcardId) {
        Debug.v("flashcardId: %d", flashcardId);
        return queryFirst(resolver, DatabaseContract.Hotspots.CONTENT_URI, null, "v3_flashcard_id=?",
                new String[]{String.valueOf(flashcardId)}, null, HotspotAsset::new);
    }

    /**
     * Loads an image.
     */
    @Nullable
    public static ImageAsset loadImage(@NonNull ContentResolver resolver, int imageId) {
        Debug.v("imageId: %d", imageId);
        return queryFirst(resolver, DatabaseContract.Images.buildImageUri(String.valueOf(imageId)), null, null, null, null, ImageAsset::new);
    }

    /**
     * Loads all the images.
     */
    @NonNull
    public static ArrayList<ImageAsset> loadImages(@NonNull ContentResolver resolver) {
        Debug.v();
        return queryList(resolver, DatabaseContract.Images.CONTENT_URI, null, null, null, null, ImageAsset::new);
    }

    /**
     * Loads the images of a flashcard.
     */
    @NonNull
    public static ArrayList<ImageAsset> loadImages(@NonNull ContentResolver resolver, int flashcardId) {
        Debug.v("flashcardId: %d", flashcardId);
        return queryList(resolver, buildUri(DatabaseUriEnum.FLASHCARDS_ID_IMAGES, flashcardId), new String[]{"images.*"}, null, null,
                "images.number", ImageAsset::new);
    }

    // ============================================================
    // Custom quizzes
    // ============================================================

    /**
     * Loads the active user's custom quiz of a category.
     */
    @Nullable
    public static UserQuizAsset loadUserQuiz(@NonNull ContentResolver resolver, int categoryId) {
        Debug.v("categoryId: %d", categoryId);
        return queryFirst(resolver, DatabaseContract.UserQuiz.CONTENT_URI, null, "category_id=?",
                new String[]{String.valueOf(categoryId)}, null, UserQuizAsset::new);
    }

    /**
     * Loads the ids of the flashcards of a custom quiz.
     */
    @NonNull
    private static int[] loadUserQuizFlashcardIds(@NonNull ContentResolver resolver, int userQuizId) {
        ArrayList<Integer> ids = queryList(resolver, DatabaseContract.UserQuizzesFlashcards.CONTENT_URI,
                new String[]{DatabaseHelper.UserQuizzesFlashcards.FLASHCARD_ID}, DatabaseHelper.UserQuizzesFlashcards.USER_QUIZ_ID + "=?",
                new String[]{String.valueOf(userQuizId)}, "_id", cursor -> cursor.getInt(0));
        int[] flashcardIds = new int[ids.size()];
        for (int i = 0; i < flashcardIds.length; i++) {
            flashcardIds[i] = ids.get(i);
        }
        return flashcardIds;
    }

    /**
     * Loads a custom quiz (by its local id) with its flashcards.
     *
     * @param joinState whether to give each flashcard the active user's state in the quiz
     */
    @Nullable
    public static UserQuizAsset loadUserQuizWithFlashcards(@NonNull Context context, int userQuizId, boolean joinState) {
        Debug.v("userQuizId: %d, joinState: %b", userQuizId, joinState);
        ContentResolver resolver = context.getContentResolver();
        UserQuizAsset userQuizAsset = queryFirst(resolver, DatabaseContract.UserQuiz.buildUserQuizUri(String.valueOf(userQuizId)),
                null, null, null, null, UserQuizAsset::new);
        if (userQuizAsset == null) {
            return null;
        }
        ArrayList<FlashcardAsset> flashcardAssets = queryList(resolver, buildUri(DatabaseUriEnum.USER_QUIZZES_ID_FLASHCARDS, userQuizId),
                new String[]{"flashcards.*", "user_quizzes.category_id AS " + FlashcardAsset.CATEGORY_ID}, "flashcards.id IS NOT NULL", null,
                "user_quizzes_flashcards._id", FlashcardAsset::new);
        if (joinState) {
            joinFlashcardStates(context, flashcardAssets);
        }
        int[] flashcardIds = new int[flashcardAssets.size()];
        for (int i = 0; i < flashcardIds.length; i++) {
            flashcardIds[i] = flashcardAssets.get(i).getId();
        }
        userQuizAsset.setFlashcardAssets(flashcardAssets);
        userQuizAsset.setFlashcardIds(flashcardIds);
        return userQuizAsset;
    }

    /**
     * Loads the active user's custom quizzes (not deleted) with the state of their categories.
     *
     * @param loadFlashcardIds whether to read the ids of the flashcards of each quiz
     */
    @NonNull
    public static ArrayList<UserQuizAsset> loadUserQuizzesWithStates(@NonNull Context context, boolean loadFlashcardIds) {
        Debug.v("loadFlashcardIds: %b", loadFlashcardIds);
        ContentResolver resolver = context.getContentResolver();
        ArrayList<UserQuizAsset> userQuizAssets = queryList(resolver, buildUri(DatabaseUriEnum.USER_QUIZZES_CATEGORY_STATES),
                UserQuizAsset.PROJECTION_CATEGORY_STATES, null, null, "user_quizzes._id DESC", UserQuizAsset::new);
        if (loadFlashcardIds) {
            for (UserQuizAsset userQuizAsset : userQuizAssets) {
                userQuizAsset.setFlashcardIds(loadUserQuizFlashcardIds(resolver, userQuizAsset.getId()));
            }
        }
        return userQuizAssets;
    }

    /**
     * Loads a user's custom quizzes not synced yet, with their flashcard ids.
     */
    @NonNull
    public static ArrayList<UserQuizAsset> loadUnsyncedUserQuizzes(@NonNull ContentResolver resolver, @Nullable UserAsset userAsset) {
        Debug.v();
        ArrayList<UserQuizAsset> userQuizAssets = queryList(resolver, forUser(buildUri(DatabaseUriEnum.USER_QUIZZES_UNSYNCED), userAsset),
                null, null, null, null, UserQuizAsset::new);
        for (UserQuizAsset userQuizAsset : userQuizAssets) {
            userQuizAsset.setFlashcardIds(loadUserQuizFlashcardIds(resolver, userQuizAsset.getId()));
        }
        return userQuizAssets;
    }

    /**
     * Loads a user's deleted custom quizzes (to delete on the server).
     */
    @NonNull
    public static ArrayList<UserQuizAsset> loadDeletedUserQuizzes(@NonNull ContentResolver resolver, @Nullable UserAsset userAsset) {
        Debug.v();
        return queryList(resolver, forUser(buildUri(DatabaseUriEnum.USER_QUIZZES_DELETED), userAsset), null, null, null, null,
                UserQuizAsset::new);
    }

    // ============================================================
    // Purchase orders and ownership
    // ============================================================

    /**
     * Loads the ids of the categories, navigation items, attachments or learning modules of a purchase order.
     */
    @NonNull
    private static int[] loadPurchaseOrderAssetIds(@NonNull ContentResolver resolver, @NonNull DatabaseUriEnum uriEnum, int purchaseOrderId,
            @NonNull String column) {
        ArrayList<Integer> ids = new ArrayList<>(queryIds(resolver, buildUri(uriEnum, purchaseOrderId), column, null, null));
        Collections.sort(ids);
        int[] array = new int[ids.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = ids.get(i);
        }
        return array;
    }

    /**
     * Gives purchase orders the ids of their categories, navigation items and/or attachments.
     */
    private static void loadPurchaseOrderContents(@NonNull ContentResolver resolver, @NonNull List<PurchaseOrderAsset> purchaseOrderAssets,
            boolean loadCategories, boolean loadNavigationItems, boolean loadAttachments) {
        for (PurchaseOrderAsset purchaseOrderAsset : purchaseOrderAssets) {
            int id = purchaseOrderAsset.getId();
            if (loadCategories) {
                purchaseOrderAsset.setCategoryIds(loadPurchaseOrderAssetIds(resolver, DatabaseUriEnum.PURCHASE_ORDER_ID_CATEGORIES, id,
                        "purchase_orders_categories." + DatabaseHelper.PurchaseOrdersCategories.CATEGORY_ID));
            }
            if (loadNavigationItems) {
                purchaseOrderAsset.setNavigationItemIds(loadPurchaseOrderAssetIds(resolver, DatabaseUriEnum.PURCHASE_ORDER_ID_NAVIGATION_ITEMS, id,
                        "purchase_orders_navigation_items." + DatabaseHelper.PurchaseOrdersNavigationItems.NAVIGATION_ITEM_ID));
            }
            if (loadAttachments) {
                purchaseOrderAsset.setAttachmentIds(loadPurchaseOrderAssetIds(resolver, DatabaseUriEnum.PURCHASE_ORDER_ID_ATTACHMENTS, id,
                        "purchase_orders_attachments." + DatabaseHelper.PurchaseOrdersAttachments.ATTACHMENT_ID));
            }
        }
    }

    /**
     * Loads a purchase order with its type name.
     */
    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrder(@NonNull ContentResolver resolver, int purchaseOrderId) {
        Debug.v("purchaseOrderId: %d", purchaseOrderId);
        return loadPurchaseOrder(resolver, String.valueOf(purchaseOrderId));
    }

    /**
     * Loads a purchase order with its type name.
     */
    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrder(@NonNull ContentResolver resolver, @Nullable Integer purchaseOrderId) {
        Debug.v("purchaseOrderId: %s", purchaseOrderId);
        return purchaseOrderId != null ? loadPurchaseOrder(resolver, String.valueOf(purchaseOrderId)) : null;
    }

    /**
     * Loads a purchase order by its id or, when not numeric, by its Google Play product id.
     */
    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrder(@NonNull ContentResolver resolver, @Nullable String purchaseOrderIdOrProductId) {
        Debug.v("purchaseOrder: %s", purchaseOrderIdOrProductId);
        if (TextUtils.isEmpty(purchaseOrderIdOrProductId)) {
            return null;
        }
        if (TextUtils.isDigitsOnly(purchaseOrderIdOrProductId)) {
            return queryFirst(resolver, buildUri(DatabaseUriEnum.PURCHASE_ORDER_ID, purchaseOrderIdOrProductId),
                    PurchaseOrderAsset.PROJECTION, null, null, null, PurchaseOrderAsset::new);
        }
        return queryFirst(resolver, DatabaseContract.PurchaseOrders.CONTENT_URI, PurchaseOrderAsset.PROJECTION,
                "purchase_orders.google_product_id=?", new String[]{purchaseOrderIdOrProductId}, null, PurchaseOrderAsset::new);
    }

    /**
     * Loads all the purchase orders (any classification).
     */
    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrders(@NonNull ContentResolver resolver) {
        Debug.v();
        return queryList(resolver, DatabaseContract.PurchaseOrders.CONTENT_URI, PurchaseOrderAsset.PROJECTION, null, null,
                "purchase_orders.sort_order", PurchaseOrderAsset::new);
    }

    /**
     * Loads the purchase orders of a type for the active user's classification, in their order.
     *
     * @param purchaseOrderTypeName purchase order type ("Subscription", "Tiered Pricing"), or null for all
     */
    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadAllPurchaseOrders(@NonNull ContentResolver resolver, @Nullable String purchaseOrderTypeName) {
        return loadAllPurchaseOrders(resolver, purchaseOrderTypeName, false, false);
    }

    /**
     * Loads the purchase orders of a type for the active user's classification, in their order.
     *
     * @param purchaseOrderTypeName purchase order type, or null for all
     * @param loadCategories        whether to read the ids of their categories
     * @param loadAttachments       whether to read the ids of their attachments
     */
    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadAllPurchaseOrders(@NonNull ContentResolver resolver, @Nullable String purchaseOrderTypeName,
            boolean loadCategories, boolean loadAttachments) {
        Debug.v("purchaseOrderTypeName: %s", purchaseOrderTypeName);
        ArrayList<PurchaseOrderAsset> purchaseOrderAssets = queryList(resolver, DatabaseContract.PurchaseOrders.CONTENT_URI,
                PurchaseOrderAsset.PROJECTION, purchaseOrderTypeName != null ? "purchase_order_types.name=?" : null,
                purchaseOrderTypeName != null ? new String[]{purchaseOrderTypeName} : null, "purchase_orders.sort_order", PurchaseOrderAsset::new);
        loadPurchaseOrderContents(resolver, purchaseOrderAssets, loadCategories, false, loadAttachments);
        return purchaseOrderAssets;
    }

    /**
     * Loads the purchase orders of a type shown on the upgrade screen.
     */
    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrdersUpgradeScreen(@NonNull ContentResolver resolver,
            @Nullable String purchaseOrderTypeName) {
        Debug.v("purchaseOrderTypeName: %s", purchaseOrderTypeName);
        return queryList(resolver, DatabaseContract.PurchaseOrders.CONTENT_URI, PurchaseOrderAsset.PROJECTION,
                and("purchase_orders.show_on_mobile=1", purchaseOrderTypeName != null ? "purchase_order_types.name=?" : null),
                purchaseOrderTypeName != null ? new String[]{purchaseOrderTypeName} : null, "purchase_orders.sort_order", PurchaseOrderAsset::new);
    }

    /**
     * Loads the purchase orders of a type that come after (upgrade) the given one.
     *
     * @param loadCategories  whether to read the ids of their categories
     * @param loadAttachments whether to read the ids of their attachments
     */
    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrdersAvailable(@NonNull ContentResolver resolver, @Nullable String purchaseOrderTypeName,
            @NonNull PurchaseOrderAsset ownedPurchaseOrder, boolean loadCategories, boolean loadAttachments) {
        Debug.v("purchaseOrderTypeName: %s, owned: %d", purchaseOrderTypeName, ownedPurchaseOrder.getId());
        ArrayList<PurchaseOrderAsset> purchaseOrderAssets = new ArrayList<>();
        boolean afterOwned = false;
        for (PurchaseOrderAsset purchaseOrderAsset : loadAllPurchaseOrders(resolver, purchaseOrderTypeName)) {
            if (afterOwned && !purchaseOrderAsset.isFree()) {
                purchaseOrderAssets.add(purchaseOrderAsset);
            }
            if (purchaseOrderAsset.getId() == ownedPurchaseOrder.getId()) {
                afterOwned = true;
            }
        }
        loadPurchaseOrderContents(resolver, purchaseOrderAssets, loadCategories, false, loadAttachments);
        return purchaseOrderAssets;
    }

    /**
     * Loads the free purchase order for the active user's classification.
     */
    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrderFree(@NonNull ContentResolver resolver) {
        return loadPurchaseOrderFree(resolver, null);
    }

    /**
     * Loads the free purchase order for a user's classification.
     *
     * @param userAsset the user, or null for the active user
     */
    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrderFree(@NonNull ContentResolver resolver, @Nullable UserAsset userAsset) {
        Debug.v();
        return queryFirst(resolver, forUser(DatabaseContract.PurchaseOrders.CONTENT_URI, userAsset), PurchaseOrderAsset.PROJECTION,
                "purchase_orders.is_free=1", null, "purchase_orders.sort_order", PurchaseOrderAsset::new);
    }

    /**
     * Loads the purchase orders a user owns through a running receipt, each with its receipt, in their order.
     *
     * @param userAsset             the user, or null for the active user
     * @param purchaseOrderTypeName purchase order type, or null for all
     * @param includeExpired        whether to include orders whose receipt has expired
     * @param includeTrial          whether to include orders owned on trial
     * @param loadCategories        whether to read the ids of their categories
     * @param loadNavigationItems   whether to read the ids of their navigation items
     * @param loadAttachments       whether to read the ids of their attachments
     */
    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrdersOwned(@NonNull ContentResolver resolver, @Nullable UserAsset userAsset,
            @Nullable String purchaseOrderTypeName, boolean includeExpired, boolean includeTrial, boolean loadCategories,
            boolean loadNavigationItems, boolean loadAttachments) {
        Debug.v("purchaseOrderTypeName: %s, includeExpired: %b, includeTrial: %b", purchaseOrderTypeName, includeExpired, includeTrial);
        ArrayList<String> args = new ArrayList<>();
        String activeSelection = null;
        if (!includeExpired) {
            activeSelection = SELECTION_RECEIPT_ACTIVE;
            args.addAll(Arrays.asList(activeReceiptArgs()));
        }
        String typeSelection = null;
        if (purchaseOrderTypeName != null) {
            typeSelection = "purchase_order_types.name=?";
            args.add(purchaseOrderTypeName);
        }
        String selection = and("purchase_orders.id IS NOT NULL", activeSelection, typeSelection,
                includeTrial ? null : "purchase_receipts.trial_mode=0");
        ArrayList<PurchaseOrderAsset> purchaseOrderAssets = queryList(resolver,
                forUser(buildUri(DatabaseUriEnum.PURCHASE_ORDERS_OWNED_INCLUDE_EXPIRED), userAsset), PurchaseOrderAsset.PROJECTION_JOIN_RECEIPT,
                selection, args.toArray(new String[0]), "purchase_orders.sort_order, purchase_receipts.starts_at", PurchaseOrderAsset::new);
        loadPurchaseOrderContents(resolver, purchaseOrderAssets, loadCategories, loadNavigationItems, loadAttachments);
        return purchaseOrderAssets;
    }

    /**
     * Loads the purchase orders the active user owns through a running receipt.
     *
     * @see #loadPurchaseOrdersOwned(ContentResolver, UserAsset, String, boolean, boolean, boolean, boolean, boolean)
     */
    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrdersOwned(@NonNull ContentResolver resolver, @Nullable String purchaseOrderTypeName,
            boolean includeExpired, boolean includeTrial, boolean loadCategories, boolean loadNavigationItems, boolean loadAttachments) {
        return loadPurchaseOrdersOwned(resolver, null, purchaseOrderTypeName, includeExpired, includeTrial, loadCategories,
                loadNavigationItems, loadAttachments);
    }

    /**
     * Loads the highest (last in order) purchase order of a type the user owns, trial included.
     *
     * @param userAsset the user, or null for the active user
     */
    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrderHighestOwned(@NonNull ContentResolver resolver, @Nullable UserAsset userAsset,
            @Nullable String purchaseOrderTypeName) {
        Debug.v("purchaseOrderTypeName: %s", purchaseOrderTypeName);
        ArrayList<PurchaseOrderAsset> purchaseOrderAssets = loadPurchaseOrdersOwned(resolver, userAsset, purchaseOrderTypeName, false, true,
                false, false, false);
        return purchaseOrderAssets.isEmpty() ? null : purchaseOrderAssets.get(purchaseOrderAssets.size() - 1);
    }

    /**
     * Loads the highest (last in order) purchase order of a type for the user's classification, owned or not.
     *
     * @param userAsset the user, or null for the active user
     */
    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrderHighestIgnoreOwnership(@NonNull ContentResolver resolver, @Nullable UserAsset userAsset,
            @Nullable String purchaseOrderTypeName) {
        Debug.v("purchaseOrderTypeName: %s", purchaseOrderTypeName);
        ArrayList<PurchaseOrderAsset> purchaseOrderAssets = queryList(resolver, forUser(DatabaseContract.PurchaseOrders.CONTENT_URI, userAsset),
                PurchaseOrderAsset.PROJECTION, purchaseOrderTypeName != null ? "purchase_order_types.name=?" : null,
                purchaseOrderTypeName != null ? new String[]{purchaseOrderTypeName} : null, "purchase_orders.sort_order", PurchaseOrderAsset::new);
        return purchaseOrderAssets.isEmpty() ? null : purchaseOrderAssets.get(purchaseOrderAssets.size() - 1);
    }

    /**
     * Loads the ids of the attachments the user owns through a running receipt.
     *
     * @param userAsset the user, or null for the active user
     */
    @NonNull
    public static HashSet<Integer> loadPurchaseOrderAttachmentsOwned(@NonNull ContentResolver resolver, @Nullable UserAsset userAsset) {
        Debug.v();
        return queryIds(resolver, forUser(buildUri(DatabaseUriEnum.PURCHASE_ORDERS_OWNED_ATTACHMENT_IDS), userAsset),
                "purchase_orders_attachments.attachment_id", null, null);
    }

    /**
     * Loads the ids of the categories the user owns through a running receipt.
     *
     * @param userAsset the user, or null for the active user
     */
    @NonNull
    public static HashSet<Integer> loadPurchaseOrderCategoriesOwned(@NonNull ContentResolver resolver, @Nullable UserAsset userAsset) {
        Debug.v();
        return queryIds(resolver, forUser(buildUri(DatabaseUriEnum.PURCHASE_ORDERS_OWNED_CATEGORY_IDS), userAsset),
                "purchase_orders_categories.category_id", null, null);
    }

    /**
     * Loads the features the user owns through a running receipt.
     *
     * @param userAsset the user, or null for the active user
     */
    @NonNull
    public static HashSet<String> loadPurchaseOrderFeaturesOwned(@NonNull ContentResolver resolver, @Nullable UserAsset userAsset) {
        Debug.v();
        return new HashSet<>(queryList(resolver, forUser(buildUri(DatabaseUriEnum.PURCHASE_ORDERS_OWNED_FEATURES), userAsset),
                new String[]{"purchase_orders_features." + DatabaseHelper.PurchaseOrdersFeatures.FEATURE}, null, null, null,
                cursor -> cursor.getString(0)));
    }

    /**
     * Loads the ids of the flashcards the user owns through a running receipt.
     *
     * @param userAsset the user, or null for the active user
     */
    @NonNull
    public static HashSet<Integer> loadPurchaseOrderFlashcardsOwned(@NonNull ContentResolver resolver, @Nullable UserAsset userAsset) {
        Debug.v();
        return queryIds(resolver, forUser(buildUri(DatabaseUriEnum.PURCHASE_ORDERS_OWNED_FLASHCARD_IDS), userAsset),
                "product_associations.asset_id", null, null);
    }

    /**
     * Loads the ids of the learning modules the user owns through a running receipt.
     *
     * @param userAsset the user, or null for the active user
     */
    @NonNull
    public static HashSet<Integer> loadPurchaseOrderLearningModulesOwned(@NonNull ContentResolver resolver, @Nullable UserAsset userAsset) {
        Debug.v();
        return queryIds(resolver, forUser(buildUri(DatabaseUriEnum.PURCHASE_ORDERS_OWNED_LEARNING_MODULE_IDS), userAsset),
                "purchase_orders_learning_modules." + DatabaseHelper.PurchaseOrdersLearningModules.LEARNING_MODULE_ID, null, null);
    }

    /**
     * Loads the ids of the mnemonics the user owns through a running receipt.
     *
     * @param userAsset the user, or null for the active user
     */
    @NonNull
    public static HashSet<Integer> loadPurchaseOrderMnemonicsOwned(@NonNull ContentResolver resolver, @Nullable UserAsset userAsset) {
        Debug.v();
        return queryIds(resolver, forUser(buildUri(DatabaseUriEnum.PURCHASE_ORDERS_OWNED_MNEMONIC_IDS), userAsset),
                "categories_mnemonics." + DatabaseHelper.CategoriesMnemonics.MNEMONIC_ID, null, null);
    }

    /**
     * Loads the ids of the monographs the user owns through a running receipt.
     *
     * @param userAsset the user, or null for the active user
     */
    @NonNull
    public static HashSet<Integer> loadPurchaseOrderMonographsOwned(@NonNull ContentResolver resolver, @Nullable UserAsset userAsset) {
        Debug.v();
        return queryIds(resolver, forUser(buildUri(DatabaseUriEnum.PURCHASE_ORDERS_OWNED_MONOGRAPH_IDS), userAsset),
                "monographs_categories." + DatabaseHelper.MonographsCategories.MONOGRAPH_ID, null, null);
    }

    /**
     * Loads the ids of the navigation items the user owns through a running receipt.
     *
     * @param userAsset the user, or null for the active user
     */
    @NonNull
    public static HashSet<Integer> loadPurchaseOrderNavigationItemsOwned(@NonNull ContentResolver resolver, @Nullable UserAsset userAsset) {
        Debug.v();
        return queryIds(resolver, forUser(buildUri(DatabaseUriEnum.PURCHASE_ORDERS_OWNED_NAVIGATION_ITEM_IDS), userAsset),
                "purchase_orders_navigation_items." + DatabaseHelper.PurchaseOrdersNavigationItems.NAVIGATION_ITEM_ID, null, null);
    }

    /**
     * Loads the ids of the topics the user owns through a running receipt.
     *
     * @param userAsset the user, or null for the active user
     */
    @NonNull
    public static HashSet<Integer> loadPurchaseOrderTopicsOwned(@NonNull ContentResolver resolver, @Nullable UserAsset userAsset) {
        Debug.v();
        return queryIds(resolver, forUser(buildUri(DatabaseUriEnum.PURCHASE_ORDERS_OWNED_TOPIC_IDS), userAsset),
                "product_associations.asset_id", null, null);
    }

    // ============================================================
    // Navigation
    // ============================================================

    /**
     * Loads a navigation group.
     */
    @Nullable
    public static NavigationGroupAsset loadNavigationGroup(@NonNull ContentResolver resolver, int navigationGroupId) {
        Debug.v("navigationGroupId: %d", navigationGroupId);
        return queryFirst(resolver, DatabaseContract.NavigationGroups.buildNavigationGroupUri(String.valueOf(navigationGroupId)),
                null, null, null, null, NavigationGroupAsset::new);
    }

    /**
     * Loads a navigation group by its name.
     */
    @Nullable
    public static NavigationGroupAsset loadNavigationGroupByName(@NonNull ContentResolver resolver, @NonNull String name) {
        Debug.v("name: %s", name);
        return queryFirst(resolver, DatabaseContract.NavigationGroups.CONTENT_URI, null, "name=?", new String[]{name}, null,
                NavigationGroupAsset::new);
    }

    /**
     * Loads a navigation item.
     */
    @Nullable
    public static NavigationItemAsset loadNavigationItem(@NonNull ContentResolver resolver, @NonNull String navigationItemId) {
        Debug.v("navigationItemId: %s", navigationItemId);
        return queryFirst(resolver, DatabaseContract.NavigationItems.buildNavigationItemUri(navigationItemId), null, null, null, null,
                NavigationItemAsset::new);
    }

    /**
     * Loads the navigation items with one of the given destinations.
     */
    @NonNull
    public static ArrayList<NavigationItemAsset> loadNavigationItems(@NonNull ContentResolver resolver, @NonNull String[] navigationDestinations) {
        Debug.v("navigationDestinations: %d", navigationDestinations.length);
        if (navigationDestinations.length == 0) {
            return new ArrayList<>();
        }
        String placeholders = TextUtils.join(",", Collections.nCopies(navigationDestinations.length, "?"));
        return queryList(resolver, DatabaseContract.NavigationItems.CONTENT_URI, null, "navigation_destination IN (" + placeholders + ")",
                navigationDestinations, "sort_order", NavigationItemAsset::new);
    }

    /**
     * Loads the navigation items with the given destination and resource.
     */
    @NonNull
    public static ArrayList<NavigationItemAsset> loadNavigationItems(@NonNull ContentResolver resolver, @Nullable String navigationDestination,
            int resourceId) {
        Debug.v("navigationDestination: %s, resourceId: %d", navigationDestination, resourceId);
        return queryList(resolver, DatabaseContract.NavigationItems.CONTENT_URI, null, "navigation_destination=? AND resource_id=?",
                new String[]{String.valueOf(navigationDestination), String.valueOf(resourceId)}, "sort_order", NavigationItemAsset::new);
    }

    /**
     * Loads the navigation items of a purchase order.
     */
    @NonNull
    public static ArrayList<NavigationItemAsset> loadNavigationItems(@NonNull ContentResolver resolver, int purchaseOrderId) {
        Debug.v("purchaseOrderId: %d", purchaseOrderId);
        return queryList(resolver, buildUri(DatabaseUriEnum.PURCHASE_ORDER_ID_NAVIGATION_ITEMS, purchaseOrderId), new String[]{"navigation_items.*"},
                "navigation_items.id IS NOT NULL", null, "navigation_items.sort_order", NavigationItemAsset::new);
    }

    /**
     * Loads the navigation items of a navigation group, in their order, without the hidden ones.
     *
     * @param hiddenNavigationItemIds ids of the items to leave out, or null
     */
    @NonNull
    public static ArrayList<NavigationItemAsset> loadNavigationItemsByGroupId(@NonNull ContentResolver resolver, int navigationGroupId,
            @Nullable List<Integer> hiddenNavigationItemIds) {
        Debug.v("navigationGroupId: %d", navigationGroupId);
        String hiddenSelection = null;
        if (hiddenNavigationItemIds != null && !hiddenNavigationItemIds.isEmpty()) {
            hiddenSelection = "id NOT IN (" + TextUtils.join(",", hiddenNavigationItemIds) + ")";
        }
        return queryList(resolver, DatabaseContract.NavigationItems.CONTENT_URI, null, and("navigation_group_id=?", hiddenSelection),
                new String[]{String.valueOf(navigationGroupId)}, "sort_order", NavigationItemAsset::new);
    }

    /**
     * Loads the navigation items of a navigation group and marks the ones the active user may open as purchased:
     * items owned through a receipt of a purchase order holding them and items no purchase order sells.
     *
     * @param hiddenNavigationItemIds ids of the items to leave out, or null
     * @param ownedDestinations       destinations whose items are always open
     */
    @NonNull
    public static ArrayList<NavigationItemAsset> loadNavigationItemsByGroupIdWithOwnership(@NonNull Context context, int navigationGroupId,
            @Nullable List<Integer> hiddenNavigationItemIds, String... ownedDestinations) {
        Debug.v("navigationGroupId: %d", navigationGroupId);
        ContentResolver resolver = context.getContentResolver();
        ArrayList<NavigationItemAsset> navigationItemAssets = loadNavigationItemsByGroupId(resolver, navigationGroupId, hiddenNavigationItemIds);
        HashSet<Integer> ownedIds = loadPurchaseOrderNavigationItemsOwned(resolver, null);
        List<String> openDestinations = Arrays.asList(ownedDestinations);
        for (NavigationItemAsset navigationItemAsset : navigationItemAssets) {
            boolean purchased = ownedIds.contains(navigationItemAsset.getId())
                    || openDestinations.contains(navigationItemAsset.getNavigationDestination());
            if (!purchased) {
                ArrayList<PurchaseOrderAsset> purchaseOrders = queryList(resolver,
                        buildUri(DatabaseUriEnum.NAVIGATION_ITEMS_ID_PURCHASE_ORDERS, navigationItemAsset.getId()),
                        PurchaseOrderAsset.PROJECTION, "purchase_orders.id IS NOT NULL", null, null, PurchaseOrderAsset::new);
                purchased = purchaseOrders.isEmpty();
            }
            navigationItemAsset.setPurchased(purchased);
        }
        return navigationItemAssets;
    }

    // ============================================================
    // Attachments, cards and decks
    // ============================================================

    /**
     * Loads an attachment with the active user's state of it (playback position).
     */
    @Nullable
    public static AttachmentAsset loadAttachment(@NonNull ContentResolver resolver, int attachmentId) {
        Debug.v("attachmentId: %d", attachmentId);
        return queryFirst(resolver, DatabaseContract.Attachments.buildAttachmentUri(String.valueOf(attachmentId)),
                AttachmentAsset.PROJECTION_WITH_STATE, null, null, null, AttachmentAsset::new);
    }

    /**
     * Loads all the attachments.
     */
    @NonNull
    public static ArrayList<AttachmentAsset> loadAttachments(@NonNull ContentResolver resolver) {
        Debug.v();
        return queryList(resolver, DatabaseContract.Attachments.CONTENT_URI, null, null, null, null, AttachmentAsset::new);
    }

    /**
     * Keeps the first row of each attachment (joins return an attachment once per category).
     */
    @NonNull
    private static ArrayList<AttachmentAsset> distinctAttachments(@NonNull List<AttachmentAsset> attachmentAssets,
            @Nullable HashSet<Integer> purchasedAttachmentIds) {
        ArrayList<AttachmentAsset> distinct = new ArrayList<>();
        HashSet<Integer> ids = new HashSet<>();
        for (AttachmentAsset attachmentAsset : attachmentAssets) {
            if (ids.add(attachmentAsset.getId())) {
                if (purchasedAttachmentIds != null) {
                    attachmentAsset.setPurchased(purchasedAttachmentIds.contains(attachmentAsset.getId()));
                }
                distinct.add(attachmentAsset);
            }
        }
        return distinct;
    }

    /**
     * Loads the attachments of the categories of a category type, with the active user's states.
     */
    @NonNull
    public static ArrayList<AttachmentAsset> loadAttachmentsForCategoryTypeId(@NonNull Context context, int categoryTypeId) {
        Debug.v("categoryTypeId: %d", categoryTypeId);
        return distinctAttachments(queryList(context.getContentResolver(),
                buildUri(DatabaseUriEnum.PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_CATEGORY_TYPES_ATTACHMENTS, categoryTypeId),
                AttachmentAsset.PROJECTION_WITH_STATE, null, null, "categories.number, product_associations.sort_order", AttachmentAsset::new), null);
    }

    /**
     * Loads the attachments of the given categories whose media type the category screens support.
     */
    @NonNull
    public static ArrayList<AttachmentAsset> loadSupportedAttachmentsForCategories(@NonNull Context context, @NonNull int[] categoryIds) {
        Debug.v("categories: %d", categoryIds.length);
        ArrayList<AttachmentAsset> attachmentAssets = new ArrayList<>();
        for (int categoryId : categoryIds) {
            for (AttachmentAsset attachmentAsset : queryList(context.getContentResolver(),
                    buildUri(DatabaseUriEnum.PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_CATEGORIES_ATTACHMENTS, categoryId),
                    AttachmentAsset.PROJECTION_WITH_STATE, null, null, "product_associations.sort_order", AttachmentAsset::new)) {
                if (MediaHelper.isCategoriesSupportedMediaType(attachmentAsset.getContentContentType())) {
                    attachmentAssets.add(attachmentAsset);
                }
            }
        }
        return distinctAttachments(attachmentAssets, null);
    }

    /**
     * Searches the attachments whose name contains the text (full text table).
     *
     * @param categoryTypeIds        category types to search in, or null for all
     * @param purchasedAttachmentIds ids of the owned attachments, to mark the attachments purchased
     */
    @NonNull
    public static ArrayList<AttachmentAsset> searchAttachments(@NonNull Context context, @Nullable HashSet<Integer> categoryTypeIds,
            @Nullable String searchText, @Nullable HashSet<Integer> purchasedAttachmentIds) {
        Debug.v("searchText: %s", searchText);
        if (TextUtils.isEmpty(searchText)) {
            return new ArrayList<>();
        }
        return distinctAttachments(queryList(context.getContentResolver(), buildUri(DatabaseUriEnum.ATTACHMENT_FTS, searchText),
                AttachmentAsset.PROJECTION_WITH_STATE, inSelection("categories.category_type_id", categoryTypeIds), null,
                "attachments.name", AttachmentAsset::new), purchasedAttachmentIds);
    }

    /**
     * Loads a deck with its icon.
     */
    @Nullable
    public static DeckAsset loadDeckAsset(@NonNull Context context, int deckId) {
        Debug.v("deckId: %d", deckId);
        return queryFirst(context.getContentResolver(), DatabaseContract.Decks.buildDeckUri(String.valueOf(deckId)), DeckAsset.PROJECTION,
                null, null, null, DeckAsset::new);
    }

    /**
     * Loads the cards of a deck, in their order, with the assets they open.
     */
    @NonNull
    public static ArrayList<CardAsset> loadCardAssets(@NonNull Context context, int deckId) {
        Debug.v("deckId: %d", deckId);
        return queryList(context.getContentResolver(), DatabaseContract.Cards.CONTENT_URI,
                CardAsset.getProjectionCards(UserHelper.getActiveUser(context)), "cards.deck_id=?",
                new String[]{String.valueOf(deckId)}, "cards.sort_order", CardAsset::new);
    }

    // ============================================================
    // Other content
    // ============================================================

    /**
     * Loads an annotation.
     */
    @Nullable
    public static AnnotationAsset loadAnnotation(@NonNull ContentResolver resolver, int annotationId) {
        Debug.v("annotationId: %d", annotationId);
        return queryFirst(resolver, DatabaseContract.Annotations.buildAnnotationUri(String.valueOf(annotationId)), null, null, null, null,
                AnnotationAsset::new);
    }

    /**
     * Loads a certification.
     */
    @Nullable
    public static CertificationAsset loadCertification(@NonNull ContentResolver resolver, int certificationId) {
        Debug.v("certificationId: %d", certificationId);
        return queryFirst(resolver, DatabaseContract.Certifications.buildCertificationUri(String.valueOf(certificationId)), null, null, null,
                null, CertificationAsset::new);
    }

    /**
     * Loads a question delivered to a user certification.
     */
    @Nullable
    public static CertificationFlashcardAsset loadCertificationFlashcard(@NonNull Context context, @Nullable UserAsset userAsset,
            int userCertificationId, int certificationFlashcardId) {
        Debug.v("userCertificationId: %d, certificationFlashcardId: %d", userCertificationId, certificationFlashcardId);
        return queryFirst(context.getContentResolver(), forUser(DatabaseContract.CertificationFlashcards.CONTENT_URI, userAsset), null,
                "user_certification_id=? AND id=?", new String[]{String.valueOf(userCertificationId), String.valueOf(certificationFlashcardId)},
                null, CertificationFlashcardAsset::new);
    }

    /**
     * Loads the active user's certifications.
     *
     * @param joinCertification whether to give each its certification
     * @param joinQuestions     whether to give each the questions delivered with the user's answers
     */
    @NonNull
    public static ArrayList<UserCertificationAsset> loadUserCertifications(@NonNull Context context, boolean joinCertification,
            boolean joinQuestions) {
        Debug.v("joinCertification: %b, joinQuestions: %b", joinCertification, joinQuestions);
        ContentResolver resolver = context.getContentResolver();
        ArrayList<UserCertificationAsset> userCertificationAssets = queryList(resolver, DatabaseContract.UserCertifications.CONTENT_URI,
                UserCertificationAsset.PROJECTION_JOIN_CERTIFICATIONS, null, null, null, UserCertificationAsset::new);
        for (UserCertificationAsset userCertificationAsset : userCertificationAssets) {
            CertificationAsset certificationAsset = loadCertification(resolver, userCertificationAsset.getCertificationId());
            if (joinCertification && certificationAsset != null) {
                userCertificationAsset.setCertificationAsset(certificationAsset);
            }
            if (joinQuestions && certificationAsset != null) {
                userCertificationAsset.setQuestionsDelivered(queryList(resolver,
                        buildUri(DatabaseUriEnum.CERTIFICATION_FLASHCARDS_USER_CERTIFICATION_ID_CATEGORY_ID, userCertificationAsset.getId(),
                                certificationAsset.getCategoryId()),
                        CertificationFlashcardAsset.PROJECTION_JOIN_FLASHCARD_STATE, null, null, "ase_flashcards.delivery_date",
                        CertificationFlashcardAsset::new));
            }
        }
        return userCertificationAssets;
    }

    /**
     * Loads the classification of a user.
     *
     * @return the classification, or null when the user has none.
     */
    @Nullable
    public static ClassificationAsset loadClassification(@NonNull Context context, @Nullable UserAsset userAsset) {
        Debug.v();
        if (userAsset == null || TextUtils.isEmpty(userAsset.getClassification())) {
            return null;
        }
        return queryFirst(context.getContentResolver(), DatabaseContract.Classifications.CONTENT_URI, null, "name=?",
                new String[]{userAsset.getClassification()}, null, ClassificationAsset::new);
    }

    /**
     * Loads the exam strategies.
     */
    @NonNull
    public static ArrayList<ExamStrategyAsset> loadExamStrategies(@NonNull ContentResolver resolver) {
        Debug.v();
        return queryList(resolver, DatabaseContract.ExamStrategies.CONTENT_URI, null, null, null, "id", ExamStrategyAsset::new);
    }

    /**
     * Loads the study strategies.
     */
    @NonNull
    public static ArrayList<StudyStrategyAsset> loadStudyStrategies(@NonNull ContentResolver resolver) {
        Debug.v();
        return queryList(resolver, DatabaseContract.StudyStrategies.CONTENT_URI, null, null, null, "id", StudyStrategyAsset::new);
    }

    /**
     * Loads a grouping.
     */
    @Nullable
    public static GroupingAsset loadGrouping(@NonNull Context context, int groupingId) {
        Debug.v("groupingId: %d", groupingId);
        return queryFirst(context.getContentResolver(), DatabaseContract.Groupings.buildGroupingUri(String.valueOf(groupingId)), null, null,
                null, null, GroupingAsset::new);
    }

    /**
     * Loads a learning module.
     */
    @Nullable
    public static LearningModuleAsset loadLearningModuleAsset(@NonNull ContentResolver resolver, int learningModuleId) {
        Debug.v("learningModuleId: %d", learningModuleId);
        LearningModuleAsset learningModuleAsset = queryFirst(resolver,
                DatabaseContract.LearningModules.buildLearningModuleUri(String.valueOf(learningModuleId)), null, null, null, null,
                LearningModuleAsset::new);
        if (learningModuleAsset != null) {
            ArrayList<ModuleSectionAsset> moduleSectionAssets = queryList(resolver, DatabaseContract.ModuleSections.CONTENT_URI, null,
                    "learning_module_id=?", new String[]{String.valueOf(learningModuleId)}, "sort_order", ModuleSectionAsset::new);
            for (ModuleSectionAsset moduleSectionAsset : moduleSectionAssets) {
                ArrayList<AssetAssociation> sectionAssets = new ArrayList<>();
                for (AssetAssociation assetAssociation : queryList(resolver,
                        buildUri(DatabaseUriEnum.ASSET_ASSOCIATIONS_TYPE_MODULE_SECTION_ASSET_ASSOCIATION, moduleSectionAsset.getId()),
                        AssetAssociation.PROJECTION_ASSETS_WITH_STATES, "asset_associations.asset_a_type=?", new String[]{"ModuleSection"},
                        "asset_associations.sort_order",
                        cursor -> "Grouping".equals(cursor.getString(cursor.getColumnIndex("asset_b_type")))
                                ? new GroupingAssetAssociation(cursor) : new AssetAssociation(cursor))) {
                    if (assetAssociation instanceof GroupingAssetAssociation) {
                        // A grouping is stepped through item by item: its own associations, with their states
                        ((GroupingAssetAssociation) assetAssociation).setGroupingAssetAssociations(queryList(resolver,
                                buildUri(DatabaseUriEnum.ASSET_ASSOCIATIONS_TYPE_GROUPING_ASSET_ASSOCIATION, assetAssociation.getAssetBId()),
                                AssetAssociation.PROJECTION_ASSETS_WITH_STATES, "asset_associations.asset_a_type=?", new String[]{"Grouping"},
                                "asset_associations.sort_order",
                                AssetAssociation::new));
                    }
                    sectionAssets.add(assetAssociation);
                }
                moduleSectionAsset.setSectionAssets(sectionAssets);
            }
            learningModuleAsset.setModuleSectionAssets(moduleSectionAssets);
        }
        return learningModuleAsset;
    }

    /**
     * Loads the learning modules of the given categories (or, when none, of a category type) with the active
     * user's progress (items viewed of total items).
     */
    @NonNull
    public static ArrayList<LearningModuleAsset> loadLearningModuleAssets(@NonNull ContentResolver resolver, int categoryTypeId,
            @NonNull int[] categoryIds) {
        Debug.v("categoryTypeId: %d, categories: %d", categoryTypeId, categoryIds.length);
        Uri uri;
        String selection = null;
        if (categoryIds.length > 0) {
            ArrayList<Integer> ids = new ArrayList<>();
            for (int categoryId : categoryIds) {
                ids.add(categoryId);
            }
            uri = buildUri(DatabaseUriEnum.PRODUCT_ASSOCIATIONS_TYPE_LEARNING_MODULE_STATES);
            selection = inSelection("categories.id", ids);
        } else {
            uri = buildUri(DatabaseUriEnum.PRODUCT_ASSOCIATIONS_TYPE_LEARNING_MODULE_CATEGORY_TYPES_LEARNING_MODULES, categoryTypeId);
        }
        return queryList(resolver, uri, LearningModuleAsset.PROJECTION_SIMPLE, selection, null, "product_associations.sort_order",
                LearningModuleAsset::new);
    }

    /**
     * Loads a mnemonic with its images, subtopics and category.
     */
    @Nullable
    public static MnemonicAsset loadMnemonic(@NonNull ContentResolver resolver, @NonNull String mnemonicId) {
        Debug.v("mnemonicId: %s", mnemonicId);
        MnemonicAsset mnemonicAsset = queryFirst(resolver, DatabaseContract.Mnemonics.buildMnemonicUri(mnemonicId), null, null, null, null,
                MnemonicAsset::new);
        if (mnemonicAsset != null) {
            mnemonicAsset.setImages(queryList(resolver, buildUri(DatabaseUriEnum.MNEMONICS_ID_IMAGES, mnemonicId), new String[]{"images.*"},
                    null, null, "images.number", ImageAsset::new));
            mnemonicAsset.setMnemonicSubtopics(queryList(resolver, buildUri(DatabaseUriEnum.MNEMONIC_ID, mnemonicId), null, null, null,
                    "number", MnemonicSubtopicAsset::new));
            Integer categoryId = queryFirst(resolver, buildUri(DatabaseUriEnum.MNEMONICS_ID_CATEGORIES, mnemonicId),
                    new String[]{"categories_mnemonics." + DatabaseHelper.CategoriesMnemonics.CATEGORY_ID}, null, null, null,
                    cursor -> cursor.getInt(0));
            if (categoryId != null) {
                mnemonicAsset.setCategoryId(categoryId);
            }
        }
        return mnemonicAsset;
    }

    /**
     * Loads the mnemonics of a category, in their order.
     */
    @NonNull
    public static ArrayList<MnemonicAsset> loadMnemonics(@NonNull ContentResolver resolver, @NonNull String categoryId) {
        Debug.v("categoryId: %s", categoryId);
        return queryList(resolver, buildUri(DatabaseUriEnum.CATEGORIES_ID_MNEMONICS, categoryId), MnemonicAsset.PROJECTION_FTS,
                "mnemonics.id IS NOT NULL", null, "mnemonics.number", MnemonicAsset::new);
    }

    /**
     * Searches the mnemonics whose title or content contains the text (full text table).
     *
     * @param categoryTypeIds      category types to search in, or null for all
     * @param purchasedMnemonicIds ids of the owned mnemonics, to mark the mnemonics purchased
     */
    @NonNull
    public static ArrayList<MnemonicAsset> searchMnemonics(@NonNull ContentResolver resolver, @Nullable HashSet<Integer> categoryTypeIds,
            @Nullable CharSequence searchText, @Nullable HashSet<Integer> purchasedMnemonicIds) {
        Debug.v("searchText: %s", searchText);
        ArrayList<MnemonicAsset> mnemonicAssets = new ArrayList<>();
        if (TextUtils.isEmpty(searchText)) {
            return mnemonicAssets;
        }
        HashSet<Integer> ids = new HashSet<>();
        for (MnemonicAsset mnemonicAsset : queryList(resolver, buildUri(DatabaseUriEnum.MNEMONICS_FTS, searchText.toString()),
                MnemonicAsset.PROJECTION_FTS, inSelection("categories.category_type_id", categoryTypeIds), null, "mnemonics.number",
                MnemonicAsset::new)) {
            if (ids.add(mnemonicAsset.getId())) {
                if (purchasedMnemonicIds != null) {
                    mnemonicAsset.setPurchased(purchasedMnemonicIds.contains(mnemonicAsset.getId()));
                }
                mnemonicAssets.add(mnemonicAsset);
            }
        }
        return mnemonicAssets;
    }

    /**
     * Loads a monograph.
     */
    @Nullable
    public static MonographAsset loadMonograph(@NonNull ContentResolver resolver, int monographId) {
        Debug.v("monographId: %d", monographId);
        return queryFirst(resolver, DatabaseContract.Monographs.buildMonographUri(String.valueOf(monographId)), null, null, null, null,
                MonographAsset::new);
    }

    /**
     * Loads the monographs of the given ids (e.g. online search results) in the order given by the ids.
     *
     * @param purchasedMonographIds ids of the owned monographs, to mark the monographs purchased
     */
    @NonNull
    public static ArrayList<MonographAsset> loadMonographsWithOrder(@NonNull ContentResolver resolver, @Nullable SparseIntArray idsWithOrder,
            @Nullable HashSet<Integer> purchasedMonographIds) {
        Debug.v();
        if (idsWithOrder == null || idsWithOrder.size() == 0) {
            return new ArrayList<>();
        }
        ArrayList<MonographAsset> monographAssets = queryList(resolver, DatabaseContract.Monographs.CONTENT_URI, MonographAsset.PROJECTION_SIMPLE,
                inSelection("monographs.id", keysOf(idsWithOrder)), null, null, MonographAsset::new);
        for (MonographAsset monographAsset : monographAssets) {
            if (purchasedMonographIds != null) {
                monographAsset.setPurchased(purchasedMonographIds.contains(monographAsset.getId()));
            }
        }
        sortByOrder(monographAssets, idsWithOrder);
        return monographAssets;
    }

    /**
     * Searches the monographs whose generic or trade names contain the text (full text table).
     *
     * @param purchasedMonographIds ids of the owned monographs, to mark the monographs purchased
     */
    @NonNull
    public static ArrayList<MonographAsset> searchMonographs(@NonNull ContentResolver resolver, @Nullable String searchText,
            @Nullable HashSet<Integer> purchasedMonographIds) {
        Debug.v("searchText: %s", searchText);
        ArrayList<MonographAsset> monographAssets = new ArrayList<>();
        if (TextUtils.isEmpty(searchText)) {
            return monographAssets;
        }
        HashSet<Integer> ids = new HashSet<>();
        for (MonographAsset monographAsset : queryList(resolver, buildUri(DatabaseUriEnum.MONOGRAPH_FTS, searchText),
                MonographAsset.PROJECTION_SIMPLE, null, null, "monographs.generic_name", MonographAsset::new)) {
            if (ids.add(monographAsset.getId())) {
                if (purchasedMonographIds != null) {
                    monographAsset.setPurchased(purchasedMonographIds.contains(monographAsset.getId()));
                }
                monographAssets.add(monographAsset);
            }
        }
        return monographAssets;
    }

    /**
     * Searches the drug names of the monographs (all of them when there is no text), optionally in one category.
     *
     * @param categoryId            category to search in, or 0 for all
     * @param purchasedMonographIds ids of the owned monographs, to mark the results purchased
     */
    @NonNull
    public static ArrayList<MonographDrugName> searchMonographsDrugNames(@NonNull ContentResolver resolver, @Nullable String searchText,
            int categoryId, @Nullable HashSet<Integer> purchasedMonographIds) {
        Debug.v("searchText: %s, categoryId: %d", searchText, categoryId);
        // The provider treats the text "null" as no search
        String text = TextUtils.isEmpty(searchText) ? "null" : searchText;
        ArrayList<MonographDrugName> drugNames = queryList(resolver, buildUri(DatabaseUriEnum.MONOGRAPH_DRUG_NAME_FTS, text),
                MonographDrugName.PROJECTION, categoryId != 0 ? "categories.id=" + categoryId : null, null,
                "monograph_drug_names.name COLLATE NOCASE", MonographDrugName::new);
        for (MonographDrugName drugName : drugNames) {
            if (purchasedMonographIds != null) {
                drugName.setPurchased(purchasedMonographIds.contains(drugName.getId()));
            }
        }
        return drugNames;
    }

    /**
     * Loads the web pages of a category.
     */
    @NonNull
    public static ArrayList<WebPageAsset> loadWebPages(@NonNull ContentResolver resolver, @NonNull String categoryId) {
        Debug.v("categoryId: %s", categoryId);
        return queryList(resolver, buildUri(DatabaseUriEnum.CATEGORIES_ID_WEB_PAGES, categoryId),
                new String[]{"web_pages.*", "categories_web_pages." + DatabaseHelper.CategoriesWebPages.CATEGORY_ID},
                "web_pages.id IS NOT NULL", null, "web_pages.id", WebPageAsset::new);
    }

    // ============================================================
    // Topics
    // ============================================================

    /**
     * Marks a topic purchased when its category or its root topic is owned.
     */
    private static void setTopicPurchased(@NonNull TopicAsset topicAsset, @Nullable HashSet<Integer> purchasedCategoryIds,
            @Nullable HashSet<Integer> purchasedTopicIds) {
        boolean purchased = purchasedCategoryIds != null && purchasedCategoryIds.contains(topicAsset.getCategoryId());
        if (purchasedTopicIds != null) {
            purchased |= purchasedTopicIds.contains(topicAsset.getId()) || purchasedTopicIds.contains(topicAsset.getRootId());
        }
        topicAsset.setPurchased(purchased);
    }

    /**
     * Loads a topic with the active user's viewed state of it (its status and when it was viewed).
     */
    @Nullable
    public static TopicAsset loadTopicAsset(@NonNull Context context, int topicId) {
        Debug.v("topicId: %d", topicId);
        return queryFirst(context.getContentResolver(), DatabaseContract.Topics.buildTopicUri(String.valueOf(topicId)),
                ArrayUtils.add(TopicAsset.PROJECTION_STATE, "topic_states.mobile_created_at"), null, null, null, TopicAsset::new);
    }

    /**
     * Loads the flashcards, topics and attachments associated with a topic's content, in their order.
     */
    @NonNull
    public static ArrayList<AssetAssociable> loadTopicAssetAssociables(@NonNull Context context, int topicId) {
        Debug.v("topicId: %d", topicId);
        return loadAssetAssociables(context.getContentResolver(), topicId,
                DatabaseUriEnum.ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_FLASHCARD,
                DatabaseUriEnum.ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_TOPIC,
                DatabaseUriEnum.ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_ATTACHMENT);
    }

    /**
     * Loads the subtopics (children) of a topic, in their order.
     */
    @NonNull
    public static ArrayList<TopicAsset> loadTopicAssetSubtopics(@NonNull Context context, int topicId) {
        Debug.v("topicId: %d", topicId);
        return queryList(context.getContentResolver(), DatabaseContract.Topics.CONTENT_URI, TopicAsset.PROJECTION, "topics.parent_id=?",
                new String[]{String.valueOf(topicId)}, "topics.sort_order", TopicAsset::new);
    }

    /**
     * Loads the topic of the tree under a root topic that the active user viewed last.
     *
     * @return the topic, or null when no topic of the tree was viewed.
     */
    @Nullable
    public static TopicAsset loadLastViewedTopicInTree(@NonNull Context context, int rootTopicId) {
        Debug.v("rootTopicId: %d", rootTopicId);
        Integer topicId = queryFirst(context.getContentResolver(),
                buildUri(DatabaseUriEnum.TOPICS_ROOT_TOPIC_ID_USER_TOPIC_STATES_VIEWED_LIMIT_1, rootTopicId), null, null, null, null,
                cursor -> cursor.isNull(cursor.getColumnIndex(BaseState.MOBILE_CREATED_AT)) ? null : cursor.getInt(cursor.getColumnIndex("id")));
        return topicId != null ? loadTopicAsset(context, topicId) : null;
    }

    /**
     * Loads the topics of a category with the active user's states; they are purchased when the category is owned.
     */
    @NonNull
    public static ArrayList<TopicAsset> loadTopicsForCategoryId(@NonNull Context context, int categoryId, @NonNull PurchaseOrderHelper.Data data) {
        Debug.v("categoryId: %d", categoryId);
        ArrayList<TopicAsset> topicAssets = queryList(context.getContentResolver(),
                buildUri(DatabaseUriEnum.PRODUCT_ASSOCIATIONS_TYPE_TOPIC_CATEGORIES_TOPICS, categoryId), TopicAsset.PROJECTION_CATEGORY_LIST,
                null, null, "product_associations.sort_order", TopicAsset::new);
        for (TopicAsset topicAsset : topicAssets) {
            setTopicPurchased(topicAsset, data.purchasedCategoryIds, data.purchasedTopicIds);
        }
        return topicAssets;
    }

    /**
     * Loads the topics of the categories of a category type with the active user's states; they are purchased when
     * their category is owned.
     */
    @NonNull
    public static ArrayList<TopicAsset> loadTopicsForCategoryTypeId(@NonNull Context context, int categoryTypeId,
            @NonNull PurchaseOrderHelper.Data data) {
        Debug.v("categoryTypeId: %d", categoryTypeId);
        ArrayList<TopicAsset> topicAssets = queryList(context.getContentResolver(),
                buildUri(DatabaseUriEnum.PRODUCT_ASSOCIATIONS_TYPE_TOPIC_CATEGORY_TYPES_TOPICS, categoryTypeId),
                TopicAsset.PROJECTION_CATEGORY_LIST, null, null, "categories.number, product_associations.sort_order", TopicAsset::new);
        for (TopicAsset topicAsset : topicAssets) {
            setTopicPurchased(topicAsset, data.purchasedCategoryIds, data.purchasedTopicIds);
        }
        return topicAssets;
    }

    /**
     * Loads the topics of a grouping (e.g. the three topics of an interactive case study), in their order.
     */
    @NonNull
    public static ArrayList<TopicAsset> loadTopicsForGroupingId(@NonNull Context context, int groupingId) {
        Debug.v("groupingId: %d", groupingId);
        return queryList(context.getContentResolver(), buildUri(DatabaseUriEnum.ASSET_ASSOCIATIONS_TYPE_GROUPING_TOPICS, groupingId),
                TopicAsset.PROJECTION, null, null, "asset_associations.sort_order", TopicAsset::new);
    }

    /**
     * Loads the topics of the given ids (e.g. online search results) in the order given by the ids.
     *
     * @param purchasedTopicIds ids of the owned topics, to mark the topics purchased
     */
    @NonNull
    public static ArrayList<TopicAsset> loadTopicsWithOrder(@NonNull ContentResolver resolver, @Nullable SparseIntArray idsWithOrder,
            @Nullable HashSet<Integer> purchasedTopicIds) {
        Debug.v();
        if (idsWithOrder == null || idsWithOrder.size() == 0) {
            return new ArrayList<>();
        }
        ArrayList<TopicAsset> topicAssets = queryList(resolver, DatabaseContract.Topics.CONTENT_URI, TopicAsset.PROJECTION,
                inSelection("topics.id", keysOf(idsWithOrder)), null, null, TopicAsset::new);
        for (TopicAsset topicAsset : topicAssets) {
            setTopicPurchased(topicAsset, null, purchasedTopicIds);
        }
        sortByOrder(topicAssets, idsWithOrder);
        return topicAssets;
    }

    /**
     * Searches the topics whose title or content contains the text (full text table).
     *
     * @param categoryTypeIds   category types to search in, or null for all
     * @param categoryId        category to search in, or 0 for all
     * @param purchasedTopicIds ids of the owned topics, to mark the topics purchased
     */
    @NonNull
    public static ArrayList<TopicAsset> searchTopics(@NonNull ContentResolver resolver, @Nullable String searchText,
            @Nullable HashSet<Integer> categoryTypeIds, int categoryId, @Nullable HashSet<Integer> purchasedTopicIds) {
        Debug.v("searchText: %s, categoryId: %d", searchText, categoryId);
        ArrayList<TopicAsset> topicAssets = new ArrayList<>();
        if (TextUtils.isEmpty(searchText)) {
            return topicAssets;
        }
        HashSet<Integer> ids = new HashSet<>();
        for (TopicAsset topicAsset : queryList(resolver, buildUri(DatabaseUriEnum.TOPICS_FTS, searchText), TopicAsset.PROJECTION_FTS,
                and(inSelection("categories.category_type_id", categoryTypeIds), categoryId != 0 ? "categories.id=" + categoryId : null),
                null, "topics.title", TopicAsset::new)) {
            if (ids.add(topicAsset.getId())) {
                setTopicPurchased(topicAsset, null, purchasedTopicIds);
                topicAssets.add(topicAsset);
            }
        }
        return topicAssets;
    }

    /**
     * Loads the monographs the active user bookmarked whose names contain the text (all when there is none).
     *
     * @param purchasedMonographIds ids of the owned monographs, to mark the monographs purchased
     */
    @NonNull
    public static ArrayList<MonographAsset> loadBookmarkedTypesMonograph(@NonNull Context context, @Nullable String searchText,
            @Nullable HashSet<Integer> purchasedMonographIds) {
        Debug.v("searchText: %s", searchText);
        // The provider searches for %text%, so % matches every monograph
        ArrayList<MonographAsset> monographAssets = queryList(context.getContentResolver(),
                buildUri(DatabaseUriEnum.BOOKMARKS_BOOKMARKABLE_TYPE_MONOGRAPH, TextUtils.isEmpty(searchText) ? "%" : searchText),
                MonographAsset.PROJECTION_SIMPLE, null, null, "bookmarks.mobile_created_at DESC", MonographAsset::new);
        for (MonographAsset monographAsset : monographAssets) {
            if (purchasedMonographIds != null) {
                monographAsset.setPurchased(purchasedMonographIds.contains(monographAsset.getId()));
            }
        }
        return monographAssets;
    }

    /**
     * Loads the topics the active user bookmarked whose title or content contains the text (all when there is none).
     *
     * @param purchasedTopicIds ids of the owned topics, to mark the topics purchased
     */
    @NonNull
    public static ArrayList<TopicAsset> loadBookmarkedTypesTopic(@NonNull Context context, @Nullable String searchText,
            @Nullable HashSet<Integer> purchasedTopicIds) {
        Debug.v("searchText: %s", searchText);
        ArrayList<TopicAsset> topicAssets = new ArrayList<>();
        HashSet<Integer> ids = new HashSet<>();
        for (TopicAsset topicAsset : queryList(context.getContentResolver(),
                buildUri(DatabaseUriEnum.BOOKMARKS_BOOKMARKABLE_TYPE_TOPIC, TextUtils.isEmpty(searchText) ? "%" : searchText),
                TopicAsset.PROJECTION_STATE, null, null, "bookmarks.mobile_created_at DESC", TopicAsset::new)) {
            if (ids.add(topicAsset.getId())) {
                setTopicPurchased(topicAsset, null, purchasedTopicIds);
                topicAssets.add(topicAsset);
            }
        }
        return topicAssets;
    }

    /**
     * Loads the asset an asset association points to (its asset B), with the association's button text and order.
     */
    @Nullable
    private static AssetAssociable loadAssetAssociable(@NonNull Context context, @NonNull AssetAssociation assetAssociation) {
        ContentResolver resolver = context.getContentResolver();
        int assetId = assetAssociation.getAssetBId();
        String assetType = assetAssociation.getAssetBType();
        AssetAssociable assetAssociable = null;
        if ("Attachment".equals(assetType)) {
            assetAssociable = loadAttachment(resolver, assetId);
        } else if ("Topic".equals(assetType)) {
            assetAssociable = loadTopicAsset(context, assetId);
        } else if ("Grouping".equals(assetType)) {
            assetAssociable = loadGrouping(context, assetId);
        } else if ("V3Flashcard".equals(assetType)) {
            assetAssociable = loadFlashcard(context, assetId, 0, false, false, false);
        }
        if (assetAssociable != null) {
            assetAssociable.setAssetAssociationButtonText(assetAssociation.getButtonText());
            assetAssociable.setAssetAssociationOrder(assetAssociation.getOrder());
        }
        return assetAssociable;
    }

    /**
     * Loads the assets of the asset tray of a topic, in their order.
     */
    @NonNull
    public static ArrayList<AssetAssociable> loadTopicAssetAssociationsAssetTray(@NonNull Context context, @NonNull Syncable topic) {
        Debug.v("topicId: %d", topic.getId());
        ArrayList<AssetAssociable> assetAssociables = new ArrayList<>();
        for (AssetAssociation assetAssociation : queryList(context.getContentResolver(),
                buildUri(DatabaseUriEnum.ASSET_ASSOCIATIONS_TYPE_TOPIC_ASSET_TRAY, topic.getId()), new String[]{"asset_associations.*"},
                null, null, "asset_associations.sort_order", AssetAssociation::new)) {
            AssetAssociable assetAssociable = loadAssetAssociable(context, assetAssociation);
            if (assetAssociable != null) {
                assetAssociables.add(assetAssociable);
            }
        }
        return assetAssociables;
    }

    /**
     * Loads the asset of the primary action of a topic.
     *
     * @return the asset, or null when the topic has no primary action.
     */
    @Nullable
    public static AssetAssociable loadTopicAssetAssociationsPrimary(@NonNull Context context, int topicId) {
        Debug.v("topicId: %d", topicId);
        AssetAssociation assetAssociation = queryFirst(context.getContentResolver(),
                buildUri(DatabaseUriEnum.ASSET_ASSOCIATIONS_TYPE_TOPIC_PRIMARY_ACTION, topicId), new String[]{"asset_associations.*"},
                null, null, "asset_associations.sort_order", AssetAssociation::new);
        return assetAssociation != null ? loadAssetAssociable(context, assetAssociation) : null;
    }
}
