package com.qualadex.android.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.UserHelper;

import java.util.ArrayList;

public class DatabaseProvider extends ContentProvider {

    private DatabaseHelper mOpenHelper;
    private DatabaseProviderUriMatcher mUriMatcher;

    /**
     * Delete and recreate the database.
     */
    private void deleteDatabase() {
        Debug.v("Deleting and recreating database.");
        mOpenHelper.close();
        Context context = getContext();
        DatabaseHelper.deleteDatabase(context);
        mOpenHelper = new DatabaseHelper(getContext());
    }

    /**
     * Get active user's id if there is no user_id on the uri.
     */
    private String getCurrentUserId(Uri uri) {
        String userId = DatabaseContractHelper.getOverrideUserId(uri);

        if (null == userId) {
            userId = String.valueOf(UserHelper.getActiveUser(getContext()));
        }

        return userId;
    }

    private void notifyChange(Uri uri) {
        if (!DatabaseContractHelper.isUriCalledFromSyncAdapter(uri)) {
            Context context = getContext();
            if (context != null) {
                context.getContentResolver().notifyChange(uri, null);
            }
        }
    }

    private String sanitizeQuery(@Nullable String query) {
        if (query != null) {
            query = query.replace("'", "''");
        }
        return query;
    }

    @Override
    @NonNull public ContentProviderResult[] applyBatch(@NonNull ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            final int numOperations = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[numOperations];
            for (int i = 0; i < numOperations; i++) {
                results[i] = operations.get(i).apply(this, results, i);
            }
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {

        // Special case deleting everything.
        if (uri.equals(DatabaseContract.BASE_CONTENT_URI)) {
            deleteDatabase();
            notifyChange(uri);
            return 1;
        }

        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final SelectionBuilder builder = buildSimpleSelection(uri);
        int affected = builder.where(selection, selectionArgs).delete(db);

        notifyChange(uri);

        return affected;
    }

    @Override public String getType(@NonNull Uri uri) {
        DatabaseUriEnum matchedUri = mUriMatcher.matchUri(uri);
        return matchedUri.contentType;
    }

    public SQLiteDatabase getWritableDatabase() {
        return mOpenHelper.getWritableDatabase();
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        DatabaseUriEnum matchedUri = mUriMatcher.matchUri(uri);
        if (matchedUri.table != null) {
            db.insertWithOnConflict(matchedUri.table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            notifyChange(uri);
        }
        // Cases are DatabaseUriEnum ordinals.
        switch (matchedUri.ordinal()) {
            case 216: {
                values.put("user_id", getCurrentUserId(uri));
                long id = db.insertWithOnConflict("category_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                return DatabaseContract.CategoryStates.buildCategoryStateUri(String.valueOf(id));
            }
            case 210: {
                values.put("user_id", getCurrentUserId(uri));
                long id = db.insertWithOnConflict("flashcard_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                return DatabaseContract.FlashcardStates.buildFlashcardStateUri(String.valueOf(id));
            }
            case 51: {
                return DatabaseContract.PurchaseOrders.CONTENT_URI;
            }
            case 81: {
                return DatabaseContract.NavigationItems.buildPurchaseOrderDirUri(values.getAsString("id"));
            }
            case 0: {
                return DatabaseContract.Flashcards.buildFlashcardUri(values.getAsString("id"));
            }
            case 4: {
                return DatabaseContract.Images.buildImageUri(values.getAsString("image_id"));
            }
            case 5: {
                return DatabaseContract.Mnemonics.buildMnemonicUri(values.getAsString("mnemonic_id"));
            }
            case 6: {
                return DatabaseContract.Attachments.buildAttachmentUri(values.getAsString("attachment_id"));
            }
            case 8: {
                return DatabaseContract.Categories.buildCategoryUri(values.getAsString("id"));
            }
            case 19: {
                return DatabaseContract.Mnemonics.buildMnemonicUri(values.getAsString("mnemonic_id"));
            }
            case 20: {
                return DatabaseContract.WebPages.buildWebPageUri(values.getAsString("web_page_id"));
            }
            case 41: {
                return DatabaseContract.CategoryTypes.buildCategoryTypeUri(values.getAsString("id"));
            }
            case 22: {
                return DatabaseContract.Answers.buildAnswerUri(values.getAsString("id"));
            }
            case 24: {
                return DatabaseContract.Images.buildImageUri(values.getAsString("id"));
            }
            case 74: {
                return DatabaseContract.MathmlImages.buildMathmlImageUri(values.getAsString("name"));
            }
            case 27:
            case 26: {
                return DatabaseContract.SyncHistory.buildSyncHistoryUri(values.getAsString("id"));
            }
            case 87:
            case 86: {
                return DatabaseContract.SyncUserHistory.buildSyncUserHistoryUri(values.getAsString("id"));
            }
            case 28: {
                return DatabaseContract.Cases.buildCaseUri(values.getAsString("id"));
            }
            case 29: {
                return DatabaseContract.Images.buildImageUri(values.getAsString("image_id"));
            }
            case 31: {
                return DatabaseContract.Mnemonics.buildMnemonicUri(values.getAsString("id"));
            }
            case 33: {
                return DatabaseContract.Images.buildImageUri(values.getAsString("image_id"));
            }
            case 35: {
                return DatabaseContract.ProductVarTypes.buildProductVarTypeUri(values.getAsString("key"));
            }
            case 38: {
                return DatabaseContract.ProductVars.buildProductVarUri(values.getAsString("id"));
            }
            case 36: {
                return DatabaseContract.ProductVarTypes.buildProductVarDirUri(values.getAsString("key"));
            }
            case 40: {
                return DatabaseContract.App.CONTENT_URI;
            }
            case 44: {
                return DatabaseContract.WebPages.buildWebPageUri(values.getAsString("id"));
            }
            case 47: {
                return DatabaseContract.ExamStrategies.buildExamStrategyUri(values.getAsString("id"));
            }
            case 49: {
                return DatabaseContract.StudyStrategies.buildStudyStrategyUri(values.getAsString("id"));
            }
            case 64: {
                return DatabaseContract.PurchaseOrders.buildCategoriesDirUri(values.getAsString("category_id"));
            }
            case 65: {
                return DatabaseContract.PurchaseOrders.buildNavigationItemsDirUri(values.getAsString("navigation_item_id"));
            }
            case 66: {
                return DatabaseContract.PurchaseOrders.buildAttachmentsDirUri(values.getAsString("attachment_id"));
            }
            case 67: {
                return DatabaseContract.PurchaseOrders.buildFeaturesDirUri(values.getAsString("feature"));
            }
            case 68: {
                return DatabaseContract.PurchaseOrders.buildLearningModulesDirUri(values.getAsString("learning_module_id"));
            }
            case 70: {
                return DatabaseContract.PurchaseOrderTypes.buildPurchaseOrderTypeUri(values.getAsString("id"));
            }
            case 72: {
                return DatabaseContract.CategoryStatuses.CONTENT_URI;
            }
            case 73: {
                return DatabaseContract.FlashcardStatuses.CONTENT_URI;
            }
            case 76:
            case 77: {
                return DatabaseContract.User.CONTENT_URI;
            }
            case 223: {
                values.put("user_id", getCurrentUserId(uri));
                long id = db.insertWithOnConflict("purchase_receipts", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                return DatabaseContract.PurchaseReceipts.buildPurchaseReceiptUri(String.valueOf(id));
            }
            case 220: {
                values.put("user_id", getCurrentUserId(uri));
                long id = db.insertWithOnConflict("user_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                return DatabaseContract.UserStates.buildUserStateUri(String.valueOf(id));
            }
            case 228: {
                values.put("user_id", getCurrentUserId(uri));
                long id = db.insertWithOnConflict("bookmarks", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                return DatabaseContract.Bookmarks.buildBookmarksUri(String.valueOf(id));
            }
            case 233: {
                values.put("user_id", getCurrentUserId(uri));
                long id = db.insertWithOnConflict("highlights", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                return DatabaseContract.Highlights.buildHighlightsUri(String.valueOf(id));
            }
            case 235: {
                values.put("user_id", getCurrentUserId(uri));
                long id = db.insertWithOnConflict("notes", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                return DatabaseContract.Notes.buildNoteUri(String.valueOf(id));
            }
            case 239: {
                values.put("user_id", getCurrentUserId(uri));
                long id = db.insertWithOnConflict("topic_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                return DatabaseContract.TopicStates.buildTopicStateUri(String.valueOf(id));
            }
            case 242: {
                values.put("user_id", getCurrentUserId(uri));
                long id = db.insertWithOnConflict("asset_association_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                return DatabaseContract.AssetAssociationStates.buildAssetAssociationStateUri(String.valueOf(id));
            }
            case 245: {
                values.put("user_id", getCurrentUserId(uri));
                long id = db.insertWithOnConflict("questions_answered_count_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                return DatabaseContract.QuestionsAnsweredCountStates.buildQuestionsAnsweredCountStateUri(String.valueOf(id));
            }
            case 246: {
                String userId = getCurrentUserId(uri);
                String date = DatabaseContract.QuestionsAnsweredCountStates.getQuestionsAnsweredCountStateDate(uri);
                db.execSQL("INSERT OR REPLACE INTO questions_answered_count_states (date, user_id, count)"
                        + " VALUES(?, ?, IFNULL("
                        + "(SELECT count FROM questions_answered_count_states"
                        + " WHERE date=? AND user_id=?), 0) + 1)",
                        new String[]{ date, userId, date, userId });
                notifyChange(uri);
                return uri;
            }
            case 249: {
                values.put("user_id", getCurrentUserId(uri));
                long id = db.insertWithOnConflict("attachment_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                return DatabaseContract.AttachmentStates.buildAttachmentStateUri(String.valueOf(id));
            }
            case 214: {
                return DatabaseContract.FlashcardStatesAnswers.buildFlashcardStateDirUri(String.valueOf(values.getAsString("flashcard_state_id")));
            }
            case 78: {
                return DatabaseContract.NavigationIcons.CONTENT_URI;
            }
            case 79: {
                return DatabaseContract.NavigationIcons.buildNavigationIconUri(values.getAsString("id"));
            }
            case 84: {
                return DatabaseContract.NavigationGroups.CONTENT_URI;
            }
            case 85: {
                return DatabaseContract.NavigationGroups.buildNavigationGroupUri(values.getAsString("id"));
            }
            case 80: {
                return DatabaseContract.NavigationItems.CONTENT_URI;
            }
            case 83: {
                return DatabaseContract.NavigationItems.buildNavigationItemUri(values.getAsString("id"));
            }
            case 88: {
                return DatabaseContract.Attachments.CONTENT_URI;
            }
            case 90: {
                return DatabaseContract.Attachments.buildAttachmentUri(values.getAsString("id"));
            }
            case 91: {
                return DatabaseContract.CrossSells.buildCrossSellUri(values.getAsString("_id"));
            }
            case 93: {
                return DatabaseContract.Hotspots.buildHotspotUri(values.getAsString("id"));
            }
            case 97: {
                return DatabaseContract.MnemonicSubtopics.buildMnemonicSubtopicUri(values.getAsString("id"));
            }
            case 96: {
                return DatabaseContract.Exhibits.buildExhibitItemUri(values.getAsString("exhibit_item_id"));
            }
            case 100: {
                values.put("user_id", getCurrentUserId(uri));
                db.insertWithOnConflict("user_quizzes", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                notifyChange(uri);
                return DatabaseContract.UserQuiz.buildUserQuizUri(values.getAsString("_id"));
            }
            case 162: {
                return DatabaseContract.UserQuizzesFlashcards.buildUserQuizUri(values.getAsString("user_quiz_id"));
            }
            case 107: {
                return DatabaseContract.Themes.CONTENT_URI;
            }
            case 108: {
                return DatabaseContract.Themes.buildThemeUri(values.getAsString("id"));
            }
            case 109: {
                return DatabaseContract.Certifications.buildCertificationUri(values.getAsString("id"));
            }
            case 112: {
                return DatabaseContract.UserCertifications.buildUserCertificationUri(values.getAsString("id"));
            }
            case 225: {
                return DatabaseContract.CertificationFlashcards.buildCertificationFlashcardUri(values.getAsString("user_certification_id"),
                        values.getAsString("id"));
            }
            case 114: {
                return DatabaseContract.Monographs.buildMonographUri(values.getAsString("id"));
            }
            case 116: {
                return DatabaseContract.MonographDrugNames.buildMonographDrugNameUri(values.getAsString("name"));
            }
            case 163: {
                return DatabaseContract.MonographsCategories.buildMonographUri(values.getAsString("monograph_id"));
            }
            case 119: {
                return DatabaseContract.Annotations.buildAnnotationUri(values.getAsString("id"));
            }
            case 122: {
                return DatabaseContract.Topics.buildTopicUri(values.getAsString("id"));
            }
            case 183: {
                return DatabaseContract.AssetAssociations.buildAssetAssociationUri(values.getAsString("id"));
            }
            case 184: {
                return DatabaseContract.ProductAssociations.buildProductAssociationUri(values.getAsString("id"));
            }
            case 123: {
                return DatabaseContract.AppDashboards.buildAppDashboardUri(values.getAsString("id"));
            }
            case 127: {
                return DatabaseContract.DashboardWidgets.buildDashboardWidgetUri(values.getAsString("id"));
            }
            case 185: {
                return DatabaseContract.AppDashboardsDashboardWidgets.buildAppDashboardUri(values.getAsString("app_dashboard_id"));
            }
            case 130: {
                return DatabaseContract.QuestionnaireState.CONTENT_URI;
            }
            case 133: {
                return DatabaseContract.Groupings.buildGroupingUri(values.getAsString("id"));
            }
            case 247:
            case 248: {
                values.put("user_id", getCurrentUserId(uri));
                long id = db.insertWithOnConflict("user_profile_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                Uri userProfileStateEntryUri = DatabaseContract.UserProfileStateEntries.buildUserProfileStateEntryUri(String.valueOf(id));
                notifyChange(userProfileStateEntryUri);
                return userProfileStateEntryUri;
            }
            case 135: {
                return DatabaseContract.Classifications.buildClassificationUri(values.getAsString("id"));
            }
            case 138: {
                return DatabaseContract.UserProfileConfigurations.buildUserProfileConfigurationUri(values.getAsString("id"));
            }
            case 139: {
                return DatabaseContract.LearningModules.buildLearningModuleUri(values.getAsString("id"));
            }
            case 141: {
                return DatabaseContract.ModuleSections.buildModuleSectionUri(values.getAsString("id"));
            }
            case 145: {
                return DatabaseContract.Cards.buildCardUri(values.getAsString("id"));
            }
            case 143: {
                return DatabaseContract.Decks.buildDeckUri(values.getAsString("id"));
            }
            case 147: {
                return DatabaseContract.DashboardWidgetsDecks.buildDashboardWidgetsDeckUri(values.getAsString("id"));
            }
        }
        throw new UnsupportedOperationException("Unknown insert uri: " + uri);
    }

    @Override public boolean onCreate() {
        mOpenHelper = new DatabaseHelper(getContext());
        mUriMatcher = new DatabaseProviderUriMatcher();
        return true;
    }

}
