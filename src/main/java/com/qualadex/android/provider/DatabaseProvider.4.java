package com.qualadex.android.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.PurchaseOrderAsset;

import org.apache.commons.lang3.ArrayUtils;

/**
 * App's data store.
 *
 * @see {@link com.qualadex.android.provider.DatabaseContract}
 */
public class DatabaseProvider extends ContentProvider {

    private interface Qualified {

        String ASSET_ASSOCIATIONS_ID = "asset_associations.id";
        String ASSET_ASSOCIATIONS_ASSET_A_ID = "asset_associations.asset_a_id";
        String APP_DASHBOARD_ID = "app_dashboards.id";
        String APP_DASHBOARD_PLATFORM = "app_dashboards.platform";
        String APP_DASHBOARDS_DASHBOARD_WIDGETS_HIDDEN = "app_dashboards_dashboard_widgets.hidden";
        String APP_DASHBOARDS_USER_CLASSIFICATION = "app_dashboards.user_classification";
        String ANSWERS_FLASHCARD_ID = "answers.flashcard_id";
        String ATTACHMENTS_ID = "attachments.id";
        String BOOKMARKS_ID = "bookmarks._id";
        String CASES_IMAGES_CASE_ID = "cases_images.case_id";
        String CATEGORIES_PUBLISHED = "categories.published";
        String CATEGORIES_PARENT_CATEGORY_ID = "categories.parent_category_id";
        String CATEGORIES_ID = "categories.id";
        String CATEGORIES_NAME = "categories.name";
        String CATEGORIES_NUMBER = "categories.number";
        String CATEGORIES_MNEMONICS_CATEGORY_ID = "categories_mnemonics.category_id";
        String CATEGORIES_MNEMONICS_MNEMONIC_ID = "categories_mnemonics.mnemonic_id";
        String CATEGORIES_CATEGORY_TYPE_ID = "categories.category_type_id";
        String CATEGORY_STATES_LONGEST_STREAK = "category_states.longest_streak";
        String CATEGORIES_WEB_PAGES_CATEGORY_ID = "categories_web_pages.category_id";
        String CATEGORIES_WEB_PAGES_WEB_PAGE_ID = "categories_web_pages.web_page_id";
        String CATEGORY_STATES_CATEGORY_ID = "category_states.category_id";
        String CATEGORY_STATES_USER_ID = "category_states.user_id";
        String CATEGORY_STATES_CATEGORY_STATUS_ID = "category_states.category_status_id";
        String CATEGORY_STATES_NUMBER = "category_states.number";
        String CLASSIFICATION_NAME = "classifications.name";
        String FLASHCARDS_ID = "flashcards.id";
        String FLASHCARDS_ATTACHMENTS_FLASHCARD_ID = "flashcards_attachments.flashcard_id";
        String FLASHCARDS_CASE_ID = "flashcards.case_id";
        String FLASHCARDS_IMAGES_FLASHCARD_ID = "flashcards_images.flashcard_id";
        String FLASHCARDS_MNEMONICS_FLASHCARD_ID = "flashcards_mnemonics.flashcard_id";
        String FLASHCARDS_MNEMONICS_MNEMONIC_ID = "flashcards_mnemonics.mnemonic_id";
        String FLASHCARDS_STATES_CORRECT = "flashcard_states.correct";
        String FLASHCARDS_STATES_FLASHCARD_ID = "flashcard_states.flashcard_id";
        String FLASHCARDS_STATES_FLASHCARD_STATUS_ID = "flashcard_states.flashcard_status_id";
        String GROUPINGS_ID = "groupings.id";
        String GROUPINGS_GROUPING_TYPE = "groupings.grouping_type";
        String LEARNING_MODULES_ID = "learning_modules.id";
        String MNEMONICS_IMAGES_MNEMONIC_ID = "mnemonics_images.mnemonic_id";
        String MNEMONIC_ID = "mnemonics.id";
        String MONOGRAPHS_ID = "monographs.id";
        String MONOGRAPHS_CATEGORIES_MONOGRAPH_ID = "monographs_categories.monograph_id";
        String MONOGRAPH_DRUG_NAMES_ID = "monograph_drug_names.id";
        String MONOGRAPH_DRUG_NAMES_NAME = "monograph_drug_names.name";
        String NAVIGATION_ITEMS_NAVIGATION_DESTINATION = "navigation_items.navigation_destination";
        String PRODUCT_ASSOCIATIONS_ASSET_ID = "product_associations.asset_id";
        String PRODUCT_ASSOCIATIONS_ASSET_TYPE = "product_associations.asset_type";
        String PRODUCT_ASSOCIATIONS_ORDER = "product_associations.sort_order";
        String PRODUCT_ASSOCIATIONS_CATEGORY_ID = "product_associations.category_id";
        String PRODUCT_ASSOCIATIONS_VISIBILITY = "product_associations.visibility";
        String PRODUCT_VARS_ID = "product_vars.id";
        String PRODUCT_VAR_TYPES_KEY = "product_var_types.key";
        String PURCHASE_ORDERS_ATTACHMENTS_ATTACHMENT_ID = "purchase_orders_attachments.attachment_id";
        String PURCHASE_ORDERS_ATTACHMENTS_PURCHASE_ORDER_ID = "purchase_orders_attachments.purchase_order_id";
        String PURCHASE_ORDERS_CATEGORIES_CATEGORY_ID = "purchase_orders_categories.category_id";
        String PURCHASE_ORDERS_CATEGORIES_PURCHASE_ORDER_ID = "purchase_orders_categories.purchase_order_id";
        String PURCHASE_ORDERS_FEATURES_FEATURE = "purchase_orders_features.feature";
        String PURCHASE_ORDERS_FEATURES_PURCHASE_ORDER_ID = "purchase_orders_features.purchase_order_id";
        String PURCHASE_ORDERS_ID = "purchase_orders.id";
        String PURCHASE_ORDERS_LEARNING_MODULES_LEARNING_MODULE_ID = "purchase_orders_learning_modules.learning_module_id";
        String PURCHASE_ORDERS_LEARNING_MODULES_PURCHASE_ORDER_ID = "purchase_orders_learning_modules.purchase_order_id";
        String PURCHASE_ORDERS_NAVIGATION_ITEMS_NAVIGATION_ITEM_ID = "purchase_orders_navigation_items.navigation_item_id";
        String PURCHASE_ORDERS_NAVIGATION_ITEMS_PURCHASE_ORDER_ID = "purchase_orders_navigation_items.purchase_order_id";
        String PURCHASE_ORDERS_USER_CLASSIFICATION = "purchase_orders.user_classification";
        String PURCHASE_RECEIPT_EXPIRES_AT = "purchase_receipts.expires_at";
        String PURCHASE_RECEIPT_STARTS_AT = "purchase_receipts.starts_at";
        String PURCHASE_RECEIPT_TRIAL_MODE = "purchase_receipts.trial_mode";
        String PURCHASE_RECEIPT_USER_ID = "purchase_receipts.user_id";
        String TOPICS_ID = "topics.id";
        String TOPICS_PARENT_ID = "topics.parent_id";
        String TOPIC_STATES_TOPIC_ID = "topic_states.topic_id";
        String TOPIC_STATES_USER_ID = "topic_states.user_id";
        String TOPIC_STATES_STATUS = "topic_states.status";
        String TOPIC_STATES_DELETED = "topic_states.deleted";
        String TOPIC_STATES_MOBILE_CREATED_AT = "topic_states.mobile_created_at";
        String TOPICS_TITLE = "topics.title";
        String TOPICS_PATH = "topics.path";
        String TOPICS_TOPIC_TYPE = "topics.topic_type";
        String USER_CERTIFICATIONS_ID = "user_certifications.id";
        String USER_CLASSIFICATION = "user.classification";
        String USER_ID = "user.id";
        String USER_QUIZZES_DELETED = "user_quizzes.deleted";
        String USER_QUIZZES_FLASHCARDS_USER_QUIZ_ID = "user_quizzes_flashcards.user_quiz_id";
        String USER_QUIZZES_ID = "user_quizzes._id";
        String USER_QUIZZES_USER_ID = "user_quizzes.user_id";
    }

    private interface SelectExtendedModelQuery {

        String SELECT_PRODUCT_ASSOCIATIONS_VISIBLE_OR_PREVIEWER_USER_ID = "(" + Qualified.PRODUCT_ASSOCIATIONS_VISIBILITY + " IS 1 OR (" +
                "SELECT previewer FROM user WHERE " + Qualified.USER_ID + "=?) IS 1)";

        String SELECT_CATEGORIES_PUBLISHED_OR_PREVIEWER_USER_ID = "(" + Qualified.CATEGORIES_PUBLISHED + " IS 1 OR (" +
                "SELECT previewer FROM user WHERE " + Qualified.USER_ID + "=?) IS 1)";

        String SELECT_DASHBOARD_WIDGETS_VISIBLE_OR_PREVIEWER_USER_ID = "(" + Qualified.APP_DASHBOARDS_DASHBOARD_WIDGETS_HIDDEN + " IS 0 OR (" +
                "SELECT previewer FROM user WHERE " + Qualified.USER_ID + "=?) IS 1)";

        String SELECT_APP_DASHBOARD_CLASSIFICATION_EQUALS_USER_CLASSIFICATION_USER_ID_X = "(IFNULL(" + Qualified.APP_DASHBOARDS_USER_CLASSIFICATION + ", '') IS " +
                "(SELECT IFNULL(" + Qualified.USER_CLASSIFICATION + ", '') FROM user WHERE " + Qualified.USER_ID + "=?))";

        String SELECT_PURCHASE_ORDER_CLASSIFICATION_EQUALS_USER_CLASSIFICATION_USER_ID_X = "(IFNULL(" + Qualified.PURCHASE_ORDERS_USER_CLASSIFICATION + ", '') IS " +
                "(SELECT IFNULL(" + Qualified.USER_CLASSIFICATION + ", '') FROM user WHERE " + Qualified.USER_ID + "=?))";

        String SELECT_CLASSIFICATION_NAME_EQUALS_USER_CLASSIFICATION_USER_ID_X = "(IFNULL(" + Qualified.CLASSIFICATION_NAME + ", '') IS " +
                "(SELECT IFNULL(" + Qualified.USER_CLASSIFICATION + ", '') FROM user WHERE " + Qualified.USER_ID + "=?))";

        String SELECT_FLASHCARD_STATE_NOT_RESET = "(last_reset_at IS NULL OR last_reset_at < mobile_created_at)";
    }

    private DatabaseHelper mOpenHelper;

    private DatabaseProviderUriMatcher mUriMatcher;

    /**
     * {@inheritDoc}
     */
    @Override
    public Cursor query(@NonNull Uri uri, String[] selectionColumns, String selection, String[] selectionArgs, String sortOrder) {
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        final DatabaseUriEnum databaseUriEnum = mUriMatcher.matchUri(uri);
        switch (databaseUriEnum) {
            case CATEGORIES_STATS_ID: {
                String categoryId = DatabaseContract.Categories.getCategoryStatsIdUri(uri);
                String userId = getCurrentUserId(uri);
                String sql =
                        "WITH RECURSIVE categoriesCTE(id) AS (" +
                                " SELECT " + Qualified.CATEGORIES_ID + " FROM categories WHERE " + Qualified.CATEGORIES_PARENT_CATEGORY_ID + " IS ?" +
                                " UNION ALL" +
                                " SELECT " + Qualified.CATEGORIES_ID + " FROM categories, categoriesCTE WHERE " + Qualified.CATEGORIES_PARENT_CATEGORY_ID + "=categoriesCTE.id" +
                                " ) SELECT " +
                                Qualified.CATEGORIES_ID + ", " +
                                Qualified.CATEGORIES_PARENT_CATEGORY_ID + ", " +
                                Qualified.CATEGORIES_NAME + ", " +
                                Qualified.CATEGORIES_NUMBER + ", " +
                                Qualified.CATEGORIES_CATEGORY_TYPE_ID + ", " +
                                Qualified.CATEGORY_STATES_CATEGORY_STATUS_ID + " AS category_state_status_id, " +
                                Qualified.CATEGORY_STATES_NUMBER + " AS category_state_number, " +
                                Qualified.CATEGORY_STATES_LONGEST_STREAK + " AS category_state_longest_streak FROM categoriesCTE" +
                                " LEFT OUTER JOIN categories" +
                                " ON categoriesCTE.id=" + Qualified.CATEGORIES_ID +
                                " LEFT OUTER JOIN category_states" +
                                " ON " + Qualified.CATEGORIES_ID + "=" + Qualified.CATEGORY_STATES_CATEGORY_ID + " AND " + Qualified.CATEGORY_STATES_USER_ID + "=?" +
                                " WHERE (" + Qualified.CATEGORIES_PUBLISHED + " IS 1 OR (SELECT previewer FROM user WHERE " + Qualified.USER_ID + "=?) IS 1)" +
                                (!TextUtils.isEmpty(selection) ? (" AND " + selection) : "") +
                                " ORDER BY " + Qualified.CATEGORIES_NUMBER + " ASC";
                return db.rawQuery(sql, ArrayUtils.addAll(new String[]{categoryId, userId, userId}, selectionArgs));
            }
            case CATEGORIES_TYPE_RECURSIVE_ASSETS_TYPE_ID: {
                String categoryTypeId = DatabaseContract.Categories.getCategoryTypeRecursiveAssetsIdUri(uri);
                String userId = getCurrentUserId(uri);
                String sql =
                        "WITH RECURSIVE categoriesCTE(id) AS (" +
                                " SELECT " + Qualified.CATEGORIES_ID + " FROM categories WHERE " + Qualified.CATEGORIES_CATEGORY_TYPE_ID + " IS ? AND " + Qualified.CATEGORIES_PARENT_CATEGORY_ID + " IS 0" +
                                " UNION ALL" +
                                " SELECT " + Qualified.CATEGORIES_ID + " FROM categories, categoriesCTE WHERE " + Qualified.CATEGORIES_PARENT_CATEGORY_ID + "=categoriesCTE.id" +
                                " ) SELECT " +
                                Qualified.CATEGORIES_ID + " AS category_id FROM categoriesCTE" +
                                " LEFT OUTER JOIN categories" +
                                " ON categoriesCTE.id=" + Qualified.CATEGORIES_ID +
                                " LEFT OUTER JOIN product_associations" +
                                " ON " + Qualified.CATEGORIES_ID + "=" + Qualified.PRODUCT_ASSOCIATIONS_CATEGORY_ID +
                                " WHERE " + SelectExtendedModelQuery.SELECT_CATEGORIES_PUBLISHED_OR_PREVIEWER_USER_ID + " AND " +
                                SelectExtendedModelQuery.SELECT_PRODUCT_ASSOCIATIONS_VISIBLE_OR_PREVIEWER_USER_ID;
                return db.rawQuery(sql, new String[]{categoryTypeId, userId, userId});
            }
            case CATEGORIES_ID_RECURSIVE_FLASHCARDS__V3_FLASHCARD_ID: {
                String categoryId = DatabaseContract.Categories.getCategoryRecursiveFlashcardsIdUri(uri);
                String userId = getCurrentUserId(uri);
                String sql =
                        "WITH RECURSIVE categoriesCTE(id) AS (" +
                                " SELECT " + Qualified.CATEGORIES_ID + " FROM categories WHERE " + Qualified.CATEGORIES_ID + " IS ?" +
                                " UNION ALL" +
                                " SELECT " + Qualified.CATEGORIES_ID + " FROM categories, categoriesCTE WHERE " + Qualified.CATEGORIES_PARENT_CATEGORY_ID + "=categoriesCTE.id" +
                                " ) SELECT " +
                                Qualified.FLASHCARDS_ID + " AS id, " +
                                Qualified.CATEGORIES_ID + " AS category_id, " +
                                Qualified.FLASHCARDS_CASE_ID + " AS case_id" +
                                " FROM categoriesCTE" +
                                " LEFT OUTER JOIN categories" +
                                " ON categoriesCTE.id=" + Qualified.CATEGORIES_ID +
                                " LEFT OUTER JOIN product_associations" +
                                " ON " + Qualified.CATEGORIES_ID + "=" + Qualified.PRODUCT_ASSOCIATIONS_CATEGORY_ID +
                                " LEFT OUTER JOIN flashcards" +
                                " ON " + Qualified.PRODUCT_ASSOCIATIONS_ASSET_ID + "=" + Qualified.FLASHCARDS_ID + " AND " + Qualified.PRODUCT_ASSOCIATIONS_ASSET_TYPE + "='V3Flashcard'" +
                                " WHERE " + SelectExtendedModelQuery.SELECT_CATEGORIES_PUBLISHED_OR_PREVIEWER_USER_ID + " AND " +
                                SelectExtendedModelQuery.SELECT_PRODUCT_ASSOCIATIONS_VISIBLE_OR_PREVIEWER_USER_ID + " AND" +
                                " " + Qualified.FLASHCARDS_ID + " IS NOT NULL";
                return db.rawQuery(sql, new String[]{categoryId, userId, userId});
            }
            case CATEGORIES_TYPE_QUIZZES_ID: {
                String value = DatabaseContract.Categories.getQuizzesCategoryTypeId(uri);
                String userId = getCurrentUserId(uri);
                String sql =
                        "SELECT * FROM categories WHERE id" +
                                " NOT IN (SELECT parent_category_id FROM categories WHERE parent_category_id IS NOT NULL)" +
                                " AND id" +
                                " NOT IN (SELECT id FROM categories WHERE parent_category_id IS NULL)" +
                                " AND category_type_id = ?" +
                                " AND " + SelectExtendedModelQuery.SELECT_CATEGORIES_PUBLISHED_OR_PREVIEWER_USER_ID;
                return db.rawQuery(sql, new String[]{value, userId});
            }
            case TOPICS_ROOT_TOPIC_ID_USER_TOPIC_STATES_VIEWED_LIMIT_1: {
                String userId = getCurrentUserId(uri);
                String topicId = DatabaseContract.Topics.getRootTopicId(uri);
                String sql =
                        "WITH RECURSIVE topicsCTE(id, parent_id, path, topic_type) AS (" +
                                " SELECT " + Qualified.TOPICS_ID + ", " + Qualified.TOPICS_PARENT_ID + ", " + Qualified.TOPICS_PATH + ", " + Qualified.TOPICS_TOPIC_TYPE + " FROM topics WHERE " + Qualified.TOPICS_ID + " IS ?" +
                                " UNION ALL" +
                                " SELECT " + Qualified.TOPICS_ID + ", " + Qualified.TOPICS_PARENT_ID + ", " + Qualified.TOPICS_PATH + ", " + Qualified.TOPICS_TOPIC_TYPE + " FROM topics, topicsCTE WHERE " + Qualified.TOPICS_PARENT_ID + "=topicsCTE.id" +
                                " ) SELECT " +
                                "topics.id" +
                                ", topics.path" +
                                ", topics.topic_type" +
                                ", " + Qualified.TOPIC_STATES_MOBILE_CREATED_AT +
                                " FROM topicsCTE AS topics" +
                                " LEFT OUTER JOIN topic_states" +
                                " ON topics.id=" + Qualified.TOPIC_STATES_TOPIC_ID + " AND " + Qualified.TOPIC_STATES_USER_ID + "=? AND "
                                + Qualified.TOPIC_STATES_STATUS + "='viewed' AND " + Qualified.TOPIC_STATES_DELETED + "=0" +
                                " ORDER BY " + Qualified.TOPIC_STATES_MOBILE_CREATED_AT + " DESC" +
                                " LIMIT 1";
                return db.rawQuery(sql, new String[]{topicId, userId});
            }
        }

        final SelectionBuilder builder = buildExpandedSelection(uri, databaseUriEnum.code);
        boolean distinct = DatabaseContractHelper.isQueryDistinct(uri);
        switch (databaseUriEnum) {
            case USER_CATEGORY_STATES_DIR: {
                if (selectionColumns == null) {
                    selectionColumns = CategoryState.PROJECTION;
                }
                break;
            }
            case FLASHCARD_STATES_DIR:
            case FLASHCARD_STATES_DIR__V3_FLASHCARD_ID: {
                if (selectionColumns == null) {
                    selectionColumns = FlashcardState.PROJECTION;
                }
                break;
            }
            case PURCHASE_ORDERS_DIR__APP_DASHBOARD_PLATFORM_APP_DASHBOARD_CLASSIFICATION_ID:
            case PURCHASE_ORDERS_DIR__APP_DASHBOARD_PLATFORM_CLASSIFICATION_NAME:
            case PURCHASE_ORDERS_DIR__APP_DASHBOARD_PLATFORM_PURCHASE_ORDER_CLASSIFICATION: {
                if (selectionColumns == null) {
                    selectionColumns = PurchaseOrderAsset.PROJECTION;
                }
                break;
            }
            case PURCHASE_ORDERS_APP_DASHBOARD_PLATFORM_APP_DASHBOARD_CLASSIFICATION_ID__PURCHASE_RECEIPT_PARENT_RECEIPT_ID_IS_NULL_ACTIVE_USER_ID:
            case PURCHASE_ORDERS_APP_DASHBOARD_PLATFORM_CLASSIFICATION_NAME__PURCHASE_RECEIPT_PARENT_RECEIPT_ID_IS_NULL_ACTIVE_USER_ID:
            case PURCHASE_ORDERS_APP_DASHBOARD_PLATFORM_CLASSIFICATION_USER_CLASSIFICATION__PURCHASE_RECEIPT_PARENT_RECEIPT_ID_IS_NULL_ACTIVE_USER_ID:
            case PURCHASE_ORDERS_APP_DASHBOARD_PLATFORM_PURCHASE_RECEIPT_PARENT_RECEIPT_ID_IS_NULL_ACTIVE_USER_ID: {
                if (selectionColumns == null) {
                    selectionColumns = PurchaseOrderAsset.PROJECTION_JOIN_RECEIPT;
                }
                break;
            }
        }
        Cursor cursor = builder.where(selection, selectionArgs).query(db, distinct, selectionColumns, sortOrder, null);
        Context ctx = getContext();
        if (ctx != null) {
            cursor.setNotificationUri(ctx.getContentResolver(), uri);
        }
        return cursor;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int count = buildSimpleSelection(uri).where(selection, selectionArgs).update(db, values);
        notifyChange(uri);
        return count;
    }
}
