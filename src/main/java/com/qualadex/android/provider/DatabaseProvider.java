/*
 * Implements the app's content provider over a local SQLite database, turning each incoming URI
 * into SQL. The URI is first matched by DatabaseProviderUriMatcher to a DatabaseUriEnum value.
 * Reads go through buildExpandedSelection, which adds joins, per-user filters and publish/preview
 * visibility rules; a few reads run hand-written recursive SQL instead. Updates and deletes go
 * through buildSimpleSelection, which mostly targets one plain table. Inserts replace on conflict
 * and return a URI for the new row. onCreate must run before any other call, because it creates
 * the open helper and the matcher that every method reads.
 */
package com.qualadex.android.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.PurchaseOrderAsset;

import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;

/**
 * App's data store.
 *
 * @see {@link com.qualadex.android.provider.DatabaseContract}
 */
public class DatabaseProvider extends ContentProvider {

    /**
     * Fully qualified "table.column" names used to build the raw SQL in query. Several tables
     * joined there share column names such as id and user_id, and an unqualified name would make
     * SQLite reject the statement as ambiguous.
     */
    private interface Qualified {

        String ASSET_ASSOCIATIONS_ID = "asset_associations.id";
        String ASSET_ASSOCIATIONS_ASSET_A_ID = "asset_associations.asset_a_id";
        String APP_DASHBOARD_ID = "app_dashboards.id";
        String APP_DASHBOARD_PLATFORM = "app_dashboards.platform";
        String APP_DASHBOARDS_DASHBOARD_WIDGETS_HIDDEN = "app_dashboards_dashboard_widgets.hidden";
        String APP_DASHBOARDS_USER_CLASSIFICATION = "app_dashboards.user_classification";
        String ANSWERS_FLASHCARD_ID = "answers.flashcard_id";
        String ATTACHMENTS_ID = "attachments.id";
        /**
         * Bookmarks and user quizzes are keyed by the _id column rather than id, so anything
         * joining or filtering on them has to use _id.
         */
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
        /**
         * The user table lives under the bare name "user". Every visibility and classification
         * subquery in this class reads previewer or classification from the single row whose id
         * matches the current user.
         */
        String USER_CLASSIFICATION = "user.classification";
        String USER_ID = "user.id";
        String USER_QUIZZES_DELETED = "user_quizzes.deleted";
        String USER_QUIZZES_FLASHCARDS_USER_QUIZ_ID = "user_quizzes_flashcards.user_quiz_id";
        String USER_QUIZZES_ID = "user_quizzes._id";
        String USER_QUIZZES_USER_ID = "user_quizzes.user_id";
    }

    /**
     * Reusable WHERE fragments for the visibility and classification rules. Each one has exactly
     * one "?" placeholder, which the caller fills with the current user id at the matching
     * position in its argument array.
     */
    private interface SelectExtendedModelQuery {

        /**
         * A row passes when its product association is visible, or when the current user's
         * previewer flag is 1. IS is used rather than = so that NULL compares as plain false. For
         * example, a visibility of NULL fails the first test, and a missing user row makes the
         * subquery NULL, which fails the second, so the row is hidden.
         */
        String SELECT_PRODUCT_ASSOCIATIONS_VISIBLE_OR_PREVIEWER_USER_ID = "(" + Qualified.PRODUCT_ASSOCIATIONS_VISIBILITY + " IS 1 OR (" +
                "SELECT previewer FROM user WHERE " + Qualified.USER_ID + "=?) IS 1)";

        String SELECT_CATEGORIES_PUBLISHED_OR_PREVIEWER_USER_ID = "(" + Qualified.CATEGORIES_PUBLISHED + " IS 1 OR (" +
                "SELECT previewer FROM user WHERE " + Qualified.USER_ID + "=?) IS 1)";

        /**
         * This rule runs the other way from visibility: a widget link passes when hidden IS 0. A
         * hidden link (1) is shown only to previewers.
         */
        String SELECT_DASHBOARD_WIDGETS_VISIBLE_OR_PREVIEWER_USER_ID = "(" + Qualified.APP_DASHBOARDS_DASHBOARD_WIDGETS_HIDDEN + " IS 0 OR (" +
                "SELECT previewer FROM user WHERE " + Qualified.USER_ID + "=?) IS 1)";

        /**
         * Both sides are wrapped in IFNULL(..., '') so that an unset classification on the
         * dashboard matches a user whose classification is also unset. For example, NULL on both
         * sides becomes '' IS '', which is true. If the user row is missing, the subquery gives
         * NULL, and '' IS NULL is false, so nothing matches.
         */
        String SELECT_APP_DASHBOARD_CLASSIFICATION_EQUALS_USER_CLASSIFICATION_USER_ID_X = "(IFNULL(" + Qualified.APP_DASHBOARDS_USER_CLASSIFICATION + ", '') IS " +
                "(SELECT IFNULL(" + Qualified.USER_CLASSIFICATION + ", '') FROM user WHERE " + Qualified.USER_ID + "=?))";

        String SELECT_PURCHASE_ORDER_CLASSIFICATION_EQUALS_USER_CLASSIFICATION_USER_ID_X = "(IFNULL(" + Qualified.PURCHASE_ORDERS_USER_CLASSIFICATION + ", '') IS " +
                "(SELECT IFNULL(" + Qualified.USER_CLASSIFICATION + ", '') FROM user WHERE " + Qualified.USER_ID + "=?))";

        String SELECT_CLASSIFICATION_NAME_EQUALS_USER_CLASSIFICATION_USER_ID_X = "(IFNULL(" + Qualified.CLASSIFICATION_NAME + ", '') IS " +
                "(SELECT IFNULL(" + Qualified.USER_CLASSIFICATION + ", '') FROM user WHERE " + Qualified.USER_ID + "=?))";

        /**
         * A flashcard state counts only if it was never reset, or if it was created after the last
         * reset. For example, with last_reset_at=100, a state with mobile_created_at=150 is kept
         * and one at 80 is dropped. This clause has no placeholders.
         */
        String SELECT_FLASHCARD_STATE_NOT_RESET = "(last_reset_at IS NULL OR last_reset_at < mobile_created_at)";
    }

    /**
     * Replaced by deleteDatabase after the database file is removed, so callers must fetch it at
     * each use and not keep a copy.
     */
    private DatabaseHelper mOpenHelper;

    /**
     * Created once in onCreate. It maps URIs and integer codes back to DatabaseUriEnum values,
     * whose table and contentType fields the methods below read.
     */
    private DatabaseProviderUriMatcher mUriMatcher;

    /**
     * Builds the read-side selection for a URI whose match code has already been computed. Most
     * cases join related tables and scope rows to the current user, and they apply the
     * published/previewer rules shown in SelectExtendedModelQuery. The selection and sort order
     * passed by the caller are added later, in query. An unmatched code throws
     * UnsupportedOperationException instead of returning an empty builder.
     */
    private SelectionBuilder buildExpandedSelection(Uri uri, int match) {
        SelectionBuilder builder = new SelectionBuilder();
        DatabaseUriEnum matchEnum = mUriMatcher.matchCode(match);
        // matchCode returns null for a code it does not know, so the null is turned into the same
        // exception the default branch throws.
        if (matchEnum == null) {
            throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        switch (matchEnum) {
            // A category state row is kept when it belongs to the current user and either its
            // category is visible to that user or a joined quiz is not deleted. Because of the
            // LEFT OUTER JOIN to user_quizzes, a category with several quizzes gives one row per
            // quiz.
            case CATEGORY_STATES: {
                final String currentUserId = getCurrentUserId(uri);
                // The current user id is bound twice here: once for category_states.user_id and
                // once inside the previewer subquery. The "0" fills the deleted test on the joined
                // quiz.
                return builder.table("category_states LEFT OUTER JOIN categories ON category_states.category_id=categories.id LEFT OUTER JOIN user_quizzes ON category_states.category_id=user_quizzes.category_id")
                        .mapToTable("number", "category_states").where("category_states.user_id=?", currentUserId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1) OR user_quizzes.deleted=?",
                                currentUserId, "0");
            }
            // Joins the image and flashcard for each state. The image URL comes back under the
            // column name images_url, and rows are limited to the current user.
            case FLASHCARD_STATES: {
                final String currentUserId = getCurrentUserId(uri);
                return builder.table("flashcard_states LEFT OUTER JOIN images ON flashcard_states.image_id=images.id LEFT OUTER JOIN flashcards ON flashcard_states.flashcard_id=flashcards.id")
                        .where("user_id=?", currentUserId).mapTo("images", "url", "images_url");
            }
            // Looks up the state for one flashcard within one category. The two ids are parsed
            // from the URI path by DatabaseContract.FlashcardStates.
            case FLASHCARD_STATE_FLASHCARD_ID_CATEGORY_ID: {
                final String currentUserId = getCurrentUserId(uri);
                final String flashcardId = DatabaseContract.FlashcardStates.getFlashcardId(uri);
                final String categoryId = DatabaseContract.FlashcardStates.getCategoryId(uri);
                // Only the image is joined here, not the flashcard. The reset clause drops states
                // recorded before the card's last reset, so a reset card reads as having no
                // current state.
                return builder.table("flashcard_states LEFT OUTER JOIN images ON flashcard_states.image_id=images.id")
                        .where("flashcard_id=? AND category_id=?", flashcardId, categoryId)
                        .where("(last_reset_at IS NULL OR last_reset_at < mobile_created_at)")
                        .where("user_id=?", currentUserId).mapTo("images", "url", "images_url");
            }
            // Purchase orders are narrowed to those whose user_classification matches the current
            // user's classification. IFNULL makes two unset values count as a match.
            case PURCHASE_ORDERS: {
                final String currentUserId = getCurrentUserId(uri);
                return builder.table("purchase_orders LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id")
                        .where("(IFNULL(purchase_orders.user_classification, '') IS (SELECT IFNULL(user.classification, '') FROM user WHERE user.id=?))",
                                currentUserId);
            }
            // A single purchase order with its type. The type's name and id are exposed as
            // purchase_order_type_name and purchase_order_type_id so they do not clash with the
            // order's own columns.
            case PURCHASE_ORDER_ID: {
                final String purchaseOrderId = DatabaseContract.PurchaseOrders.getPurchaseOrderId(uri);
                return builder.table("purchase_orders LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id")
                        .where("purchase_orders.id=?", purchaseOrderId)
                        .mapTo("purchase_order_types", "name", "purchase_order_type_name")
                        .mapTo("purchase_order_types", "id", "purchase_order_type_id");
            }
            // Starts from the navigation-item link table, so it returns every purchase order
            // attached to the item named in the URI, with its type fields renamed.
            case NAVIGATION_ITEMS_ID_PURCHASE_ORDERS: {
                final String navigationItemId = DatabaseContract.NavigationItems.getNavigationItemId(uri);
                return builder.table("purchase_orders_navigation_items LEFT OUTER JOIN purchase_orders ON purchase_orders_navigation_items.purchase_order_id=purchase_orders.id LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id")
                        .where("purchase_orders_navigation_items.navigation_item_id=?", navigationItemId)
                        .mapTo("purchase_order_types", "name", "purchase_order_type_name")
                        .mapTo("purchase_order_types", "id", "purchase_order_type_id");
            }
            // Lists purchase orders the current user holds right now. The time is read once in
            // milliseconds and bound as text on both sides of the window test.
            case PURCHASE_ORDERS_OWNED: {
                final String currentUserId = getCurrentUserId(uri);
                final String currentTimestamp = String.valueOf(System.currentTimeMillis());
                // A receipt is active when starts_at <= now, and expires_at is either 0 (no
                // expiry) or later than now. For example, with now=1000 and starts_at=500,
                // expires_at=0 passes, 2000 passes and 900 fails. The purchase_order_id column is
                // tied to purchase_orders.
                return builder.table("purchase_receipts LEFT OUTER JOIN purchase_orders ON purchase_receipts.purchase_order_id=purchase_orders.id LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id")
                        .mapToTable("purchase_order_id", "purchase_orders")
                        .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)",
                                currentTimestamp, "0", currentTimestamp).where("purchase_receipts.user_id=?", currentUserId)
                        .mapTo("purchase_order_types", "name", "purchase_order_type_name")
                        .mapTo("purchase_order_types", "id", "purchase_order_type_id");
            }
            // The same active-receipt window as the owned-orders case, with two extra filters:
            // trial receipts (trial_mode 1) are dropped, and the order's classification must match
            // the user's. No renamed type columns are added here.
            case PURCHASE_ORDERS_OWNED_EXCLUDE_TRIAL: {
                final String currentUserId = getCurrentUserId(uri);
                final String currentTimestamp = String.valueOf(System.currentTimeMillis());
                return builder.table("purchase_receipts LEFT OUTER JOIN purchase_orders ON purchase_receipts.purchase_order_id=purchase_orders.id LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id")
                        .where("(IFNULL(purchase_orders.user_classification, '') IS (SELECT IFNULL(user.classification, '') FROM user WHERE user.id=?))",
                                currentUserId)
                        .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)",
                                currentTimestamp, "0", currentTimestamp).where("purchase_receipts.trial_mode=?", "0")
                        .where("purchase_receipts.user_id=?", currentUserId);
            }
            // Every receipt the current user has ever had, with no time window. Expired and
            // not-yet-started purchases are included.
            case PURCHASE_ORDERS_OWNED_INCLUDE_EXPIRED: {
                final String currentUserId = getCurrentUserId(uri);
                return builder.table("purchase_receipts LEFT OUTER JOIN purchase_orders ON purchase_receipts.purchase_order_id=purchase_orders.id LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id")
                        .mapToTable("purchase_order_id", "purchase_orders")
                        .where("purchase_receipts.user_id=?", currentUserId)
                        .mapTo("purchase_order_types", "name", "purchase_order_type_name")
                        .mapTo("purchase_order_types", "id", "purchase_order_type_id");
            }
            // Purchase orders linked to one navigation item that the current user owns right now.
            case NAVIGATION_ITEMS_ID_PURCHASE_ORDERS_OWNED: {
                final String currentTimestamp = String.valueOf(System.currentTimeMillis());
                final String currentUserId = getCurrentUserId(uri);
                final String navigationItemId = DatabaseContract.NavigationItems.getNavigationItemId(uri);
                // purchase_receipts is LEFT OUTER JOINed, but the WHERE conditions on receipt
                // columns then drop every order without a matching active receipt for this user.
                return builder.table("purchase_orders_navigation_items LEFT OUTER JOIN purchase_orders ON purchase_orders_navigation_items.purchase_order_id=purchase_orders.id LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id LEFT OUTER JOIN purchase_receipts ON purchase_orders.id=purchase_receipts.purchase_order_id")
                        .where("purchase_orders_navigation_items.navigation_item_id=?", navigationItemId)
                        .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)",
                                currentTimestamp, "0", currentTimestamp).where("purchase_receipts.user_id=?", currentUserId)
                        .mapTo("purchase_order_types", "name", "purchase_order_type_name")
                        .mapTo("purchase_order_types", "id", "purchase_order_type_id");
            }
            // Match types that read their table with no joins or filters. For these, the enum
            // value itself carries the table name.
            case FLASHCARDS:
            case CATEGORY_TYPES:
            case ANSWERS:
            case IMAGES:
            case MATHML_IMAGES:
            case SYNC_HISTORY:
            case SYNC_USER_HISTORY:
            case CASES:
            case MNEMONICS:
            case PRODUCT_VAR_TYPES:
            case PRODUCT_VARS:
            case WEB_PAGES:
            case EXAM_STRATEGIES:
            case STUDY_STRATEGIES:
            case PURCHASE_ORDER_TYPES:
            case CATEGORY_STATUSES:
            case FLASHCARD_STATUSES:
            case USER:
            case NAVIGATION_ICONS:
            case NAVIGATION_GROUPS:
            case NAVIGATION_ITEMS:
            case ATTACHMENTS:
            case CROSS_SELLS:
            case HOTSPOTS:
            case MNEMONIC_SUBTOPICS:
            case EXHIBITS:
            case THEMES:
            case CERTIFICATIONS:
            case CERTIFICATION_FLASHCARDS:
            case MONOGRAPHS:
            case MONOGRAPH_DRUG_NAMES:
            case ANNOTATIONS:
            case TOPICS:
            case ASSET_ASSOCIATIONS:
            case PRODUCT_ASSOCIATIONS:
            case APP_DASHBOARDS:
            case DASHBOARD_WIDGETS:
            case GROUPINGS:
            case CLASSIFICATIONS:
            case USER_PROFILE_CONFIGURATIONS:
            case LEARNING_MODULES:
            case MODULE_SECTIONS:
            case DASHBOARD_WIDGETS_DECKS:
            case CATEGORY_TYPES_NAVIGATION_DESTINATION: {
                // matchEnum.table must be set for every value in this group. The builder takes
                // whatever string the enum holds.
                return builder.table(matchEnum.table);
            }
            // Images linked to one flashcard through the flashcards_images link table. image_id is
            // tied to the images side of the join.
            case FLASHCARDS_ID_IMAGES: {
                final String flashcardId = DatabaseContract.Flashcards.getFlashcardId(uri);
                return builder.table("flashcards_images LEFT OUTER JOIN images ON flashcards_images.image_id=images.id")
                        .mapToTable("image_id", "images").where("flashcards_images.flashcard_id=?", flashcardId);
            }
            // Mnemonics linked to one flashcard. The flashcard id comes from the URI path, and
            // mnemonic_id is tied to mnemonics.
            case FLASHCARDS_ID_MNEMONICS: {
                final String flashcardId = DatabaseContract.Flashcards.getFlashcardId(uri);
                return builder.table("flashcards_mnemonics LEFT OUTER JOIN mnemonics ON flashcards_mnemonics.mnemonic_id=mnemonics.id")
                        .mapToTable("mnemonic_id", "mnemonics")
                        .where("flashcards_mnemonics.flashcard_id=?", flashcardId);
            }
            // Attachments linked to one flashcard, resolved through the flashcards_attachments
            // link table.
            case FLASHCARDS_ID_ATTACHMENTS: {
                final String flashcardId = DatabaseContract.Flashcards.getFlashcardId(uri);
                return builder.table("flashcards_attachments LEFT OUTER JOIN attachments ON flashcards_attachments.attachment_id=attachments.id")
                        .mapToTable("attachment_id", "attachments")
                        .where("flashcards_attachments.flashcard_id=?", flashcardId);
            }
            // All categories the current user may see: published ones, or every category when the
            // user is a previewer.
            case CATEGORIES: {
                final String currentUserId = getCurrentUserId(uri);
                return builder.table("categories")
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId);
            }
            // Mnemonics for one category, read through the categories_mnemonics link table. No
            // visibility filter is applied.
            case CATEGORIES_ID_MNEMONICS: {
                final String categoryId = DatabaseContract.Categories.getCategoryId(uri);
                return builder.table("categories_mnemonics LEFT OUTER JOIN mnemonics ON categories_mnemonics.mnemonic_id=mnemonics.id")
                        .mapToTable("mnemonic_id", "mnemonics")
                        .where("categories_mnemonics.category_id=?", categoryId);
            }
            // Web pages for one category, read through categories_web_pages. No user or publish
            // filter is applied.
            case CATEGORIES_ID_WEB_PAGES: {
                final String categoryId = DatabaseContract.Categories.getCategoryId(uri);
                return builder.table("categories_web_pages LEFT OUTER JOIN web_pages ON categories_web_pages.web_page_id=web_pages.id")
                        .mapToTable("web_page_id", "web_pages")
                        .where("categories_web_pages.category_id=?", categoryId);
            }
            // Sync history is keyed by the asset URI string taken from the path. It is shared
            // across users.
            case SYNC_HISTORY_ASSET_URI: {
                final String assetUri = DatabaseContract.SyncHistory.getAssetUri(uri);
                return builder.table("sync_history").where("asset_uri=?", assetUri);
            }
            // Like the sync history case, but scoped to the current user as well as the asset URI.
            case SYNC_USER_HISTORY_ASSET_URI: {
                final String currentUserId = getCurrentUserId(uri);
                final String assetUri = DatabaseContract.SyncUserHistory.getAssetUri(uri);
                return builder.table("sync_user_history").where("asset_uri=?", assetUri)
                        .where("user_id=?", currentUserId);
            }
            // Images for one case, through the cases_images link table.
            case CASES_ID_IMAGES: {
                final String caseId = DatabaseContract.Cases.getCaseId(uri);
                return builder.table("cases_images LEFT OUTER JOIN images ON cases_images.image_id=images.id")
                        .mapToTable("image_id", "images").where("cases_images.case_id=?", caseId);
            }
            // Images for one mnemonic, through the mnemonics_images link table.
            case MNEMONICS_ID_IMAGES: {
                final String mnemonicId = DatabaseContract.Mnemonics.getMnemonicId(uri);
                return builder.table("mnemonics_images LEFT OUTER JOIN images ON mnemonics_images.image_id=images.id")
                        .mapToTable("image_id", "images").where("mnemonics_images.mnemonic_id=?", mnemonicId);
            }
            // The IS NOT NULL test turns the LEFT OUTER JOIN into a match-only join, so a var type
            // with no vars returns no rows. The type is chosen by its key, not its id.
            case PRODUCT_VAR_TYPES_KEY_PRODUCT_VARS: {
                final String productVarTypeKey = DatabaseContract.ProductVarTypes.getProductVarTypeKey(uri);
                return builder.table("product_var_types LEFT OUTER JOIN product_vars ON product_var_types.id=product_vars.product_var_type_id")
                        .where("product_vars.id IS NOT NULL").where("product_var_types.key=?", productVarTypeKey);
            }
            // The app row, with its theme and purchase order type joined. No filters are added, so
            // the caller's selection alone narrows it.
            case APP: {
                return builder.table("app LEFT OUTER JOIN themes ON app.theme_id=themes.id LEFT OUTER JOIN purchase_order_types ON app.purchase_order_type_id=purchase_order_types.id");
            }
            // Link rows between one purchase order and its categories, read without joining the
            // categories themselves.
            case PURCHASE_ORDER_ID_CATEGORIES: {
                final String purchaseOrderId = DatabaseContract.PurchaseOrders.getPurchaseOrderId(uri);
                return builder.table("purchase_orders_categories")
                        .where("purchase_orders_categories.purchase_order_id=?", purchaseOrderId);
            }
            // Navigation items for one purchase order, with the item columns joined in.
            case PURCHASE_ORDER_ID_NAVIGATION_ITEMS: {
                final String purchaseOrderId = DatabaseContract.PurchaseOrders.getPurchaseOrderId(uri);
                return builder.table("purchase_orders_navigation_items LEFT OUTER JOIN navigation_items ON purchase_orders_navigation_items.navigation_item_id=navigation_items.id")
                        .where("purchase_orders_navigation_items.purchase_order_id=?", purchaseOrderId);
            }
            // Raw attachment link rows for one purchase order.
            case PURCHASE_ORDER_ID_ATTACHMENTS: {
                final String purchaseOrderId = DatabaseContract.PurchaseOrders.getPurchaseOrderId(uri);
                return builder.table("purchase_orders_attachments")
                        .where("purchase_orders_attachments.purchase_order_id=?", purchaseOrderId);
            }
            // Feature rows for one purchase order. Each row holds a feature value, not a foreign
            // key.
            case PURCHASE_ORDER_ID_FEATURES: {
                final String purchaseOrderId = DatabaseContract.PurchaseOrders.getPurchaseOrderId(uri);
                return builder.table("purchase_orders_features")
                        .where("purchase_orders_features.purchase_order_id=?", purchaseOrderId);
            }
            // Learning module link rows for one purchase order.
            case PURCHASE_ORDER_ID_LEARNING_MODULES: {
                final String purchaseOrderId = DatabaseContract.PurchaseOrders.getPurchaseOrderId(uri);
                return builder.table("purchase_orders_learning_modules")
                        .where("purchase_orders_learning_modules.purchase_order_id=?", purchaseOrderId);
            }
            // The user id here comes from the URI path, not from getCurrentUserId, so any user row
            // can be read.
            case USER_ID: {
                final String userId = DatabaseContract.User.getUserId(uri);
                return builder.table("user").where("id=?", userId);
            }
            // Purchase receipts, limited to the current user. The same table reached through
            // PURCHASE_RECEIPT_ID is looked up by _id with no user filter.
            case PURCHASE_RECEIPTS: {
                final String currentUserId = getCurrentUserId(uri);
                return builder.table("purchase_receipts").where("user_id=?", currentUserId);
            }
            // Per-user state tables from here on are all scoped by user_id to the current or
            // overriding user.
            case USER_STATES: {
                final String currentUserId = getCurrentUserId(uri);
                return builder.table("user_states").where("user_id=?", currentUserId);
            }
            case BOOKMARKS: {
                final String currentUserId = getCurrentUserId(uri);
                return builder.table("bookmarks").where("user_id=?", currentUserId);
            }
            case HIGHLIGHTS: {
                final String currentUserId = getCurrentUserId(uri);
                return builder.table("highlights").where("user_id=?", currentUserId);
            }
            case NOTES: {
                final String currentUserId = getCurrentUserId(uri);
                return builder.table("notes").where("user_id=?", currentUserId);
            }
            // Every topic state for the current user. Unlike the topic joins elsewhere, there is
            // no status or deleted filter here.
            case TOPIC_STATES: {
                final String currentUserId = getCurrentUserId(uri);
                return builder.table("topic_states").where("user_id=?", currentUserId);
            }
            case ASSET_ASSOCIATION_STATES: {
                final String currentUserId = getCurrentUserId(uri);
                return builder.table("asset_association_states").where("user_id=?", currentUserId);
            }
            // Daily answered-question counters for the current user. Rows are written by the
            // date-keyed insert path.
            case QUESTIONS_ANSWERED_COUNT_STATES: {
                final String currentUserId = getCurrentUserId(uri);
                return builder.table("questions_answered_count_states").where("user_id=?", currentUserId);
            }
            case ATTACHMENT_STATES: {
                final String currentUserId = getCurrentUserId(uri);
                return builder.table("attachment_states").where("user_id=?", currentUserId);
            }
            // Answers recorded against flashcard states, read with no user filter. Scoping is left
            // to the caller's selection.
            case FLASHCARD_STATES_ANSWERS: {
                return builder.table("flashcard_states_answers");
            }
            // Navigation icon by id. Navigation data is not per-user.
            case NAVIGATION_ICONS_ID: {
                final String navigationIconId = DatabaseContract.NavigationIcons.getNavigationIconId(uri);
                return builder.table("navigation_icons").where("id=?", navigationIconId);
            }
            case NAVIGATION_GROUPS_ID: {
                final String navigationGroupId = DatabaseContract.NavigationGroups.getNavigationGroupId(uri);
                return builder.table("navigation_groups").where("id=?", navigationGroupId);
            }
            case NAVIGATION_ITEMS_ID: {
                final String navigationItemId = DatabaseContract.NavigationItems.getNavigationItemId(uri);
                return builder.table("navigation_items").where("id=?", navigationItemId);
            }
            // The user condition sits in the ON clause rather than in WHERE, so the attachment is
            // still returned when the user has no state row, with the state columns NULL. The
            // first placeholder, in the table string, takes the user id.
            case ATTACHMENTS_ID: {
                final String currentUserId = getCurrentUserId(uri);
                final String attachmentId = DatabaseContract.Attachments.getAttachmentId(uri);
                return builder.table("attachments LEFT OUTER JOIN attachment_states ON attachments.id=attachment_states.attachment_id AND attachment_states.user_id=?",
                        currentUserId).where("id=?", attachmentId);
            }
            // The column is qualified here. Other cases join user_quizzes to tables that also have
            // user_id.
            case USER_QUIZZES: {
                final String currentUserId = getCurrentUserId(uri);
                return builder.table("user_quizzes").where("user_quizzes.user_id=?", currentUserId);
            }
            // Quiz-to-flashcard link rows with no filters.
            case USER_QUIZZES_FLASHCARDS: {
                return builder.table("user_quizzes_flashcards");
            }
            case THEMES_ID: {
                final String themeId = DatabaseContract.Themes.getThemeId(uri);
                return builder.table("themes").where("id=?", themeId);
            }
            // Certifications the current user has added, joined with each certification's details.
            case USER_CERTIFICATIONS: {
                final String currentUserId = getCurrentUserId(uri);
                return builder.table("user_certifications LEFT OUTER JOIN certifications ON user_certifications.certification_id=certifications.id")
                        .where("user_id=?", currentUserId);
            }
            // Questionnaire state is keyed by hlt_user_id taken from the URI, not by the active
            // user.
            case QUESTIONNAIRE_STATES_HLT_USER_ID_QUESTIONNAIRE_ID: {
                final String hltUserId = DatabaseContract.QuestionnaireState.getHltUserId(uri);
                final String questionnaireId = DatabaseContract.QuestionnaireState.getQuestionnaireId(uri);
                return builder.table("questionnaire_state").where("hlt_user_id=?", hltUserId)
                        .where("questionnaire_id=?", questionnaireId);
            }
            // The current user's profile entries, joined to their configuration by column name and
            // then to the configuration's classification.
            case USER_PROFILE_STATE: {
                final String currentUserId = getCurrentUserId(uri);
                return builder.table("user_profile_states LEFT OUTER JOIN user_profile_configuration ON user_profile_states.key=user_profile_configuration.user_profile_column_name LEFT OUTER JOIN classifications ON user_profile_configuration.classification_id=classifications.id")
                        .where("user_id=?", currentUserId);
            }
            // A single profile entry by its local _id, with the same joins but no user filter.
            case USER_PROFILE_STATE_ID: {
                final String userProfileStateEntryId = DatabaseContract.UserProfileStateEntries.getUserProfileStateEntryId(uri);
                return builder.table("user_profile_states LEFT OUTER JOIN user_profile_configuration ON user_profile_states.key=user_profile_configuration.user_profile_column_name LEFT OUTER JOIN classifications ON user_profile_configuration.classification_id=classifications.id")
                        .where("_id=?", userProfileStateEntryId);
            }
            // A card's asset_id points to an attachment, a topic or a deck, depending on
            // asset_type. Each join carries its own asset_type test, so only one of the three ever
            // matches. The one placeholder, in the attachment-state join, gets the current user
            // id.
            case CARDS: {
                return builder.table("cards LEFT OUTER JOIN attachments ON cards.asset_id=attachments.id AND asset_type='Attachment' LEFT OUTER JOIN attachment_states ON attachments.id=attachment_states.attachment_id AND attachment_states.user_id=? LEFT OUTER JOIN topics ON cards.asset_id=topics.id AND asset_type='Topic' LEFT OUTER JOIN decks ON cards.asset_id=decks.id AND asset_type='Deck'",
                        getCurrentUserId(uri));
            }
            // Decks with their icon attachment joined by icon_id.
            case DECKS: {
                return builder.table("decks LEFT OUTER JOIN attachments ON decks.icon_id=attachments.id");
            }
            // Starts from category_types and walks to categories and then to mnemonics. The IS NOT
            // NULL test keeps only paths that reach a mnemonic, and the categories along them must
            // be visible to the user.
            case CATEGORIES_MNEMONICS: {
                final String currentUserId = getCurrentUserId(uri);
                return builder.table("category_types LEFT OUTER JOIN categories ON category_types.id=categories.category_type_id LEFT OUTER JOIN categories_mnemonics ON categories.id=categories_mnemonics.category_id LEFT OUTER JOIN mnemonics ON categories_mnemonics.mnemonic_id=mnemonics.id")
                        .where("mnemonics.id IS NOT NULL")
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId);
            }
            // Category/web-page link rows with the category joined, unfiltered.
            case CATEGORIES_WEB_PAGES: {
                return builder.table("categories_web_pages LEFT OUTER JOIN categories ON categories_web_pages.category_id=categories.id");
            }
            // A flashcard is found through its product association. The category_id IS 0 condition
            // sits inside the flashcard join, so only the association not tied to a category
            // supplies the card. Other association rows are kept with NULL flashcard columns and
            // are then removed by the flashcards.id test.
            case FLASHCARDS_ID: {
                final String currentUserId = getCurrentUserId(uri);
                final String flashcardId = DatabaseContract.Flashcards.getFlashcardId(uri);
                return builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' AND product_associations.category_id IS 0")
                        .where("flashcards.id=?", flashcardId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId);
            }
            // Reads a flashcard row directly by the id taken from the user-quiz flashcard URI. No
            // visibility check is applied.
            case USER_QUIZZES_FLASHCARDS_ID: {
                final String userQuizzesFlashcardId = DatabaseContract.Flashcards.getUserQuizzesFlashcardId(uri);
                return builder.table("flashcards").where("flashcards.id=?", userQuizzesFlashcardId);
            }
            // Plain category lookup by id. Unlike the CATEGORIES list, it does not apply the
            // published/previewer rule.
            case CATEGORIES_ID: {
                final String categoryId = DatabaseContract.Categories.getCategoryId(uri);
                return builder.table("categories").where("id=?", categoryId);
            }
            // Single-row lookups by id from here on take the id from the URI path through the
            // matching DatabaseContract helper.
            case CATEGORY_TYPES_ID: {
                final String categoryTypeId = DatabaseContract.CategoryTypes.getCategoryTypeId(uri);
                return builder.table("category_types").where("id=?", categoryTypeId);
            }
            case ANSWERS_ID: {
                final String answerId = DatabaseContract.Answers.getAnswerId(uri);
                return builder.table("answers").where("id=?", answerId);
            }
            case CASES_ID: {
                final String caseId = DatabaseContract.Cases.getCaseId(uri);
                return builder.table("cases").where("id=?", caseId);
            }
            case IMAGES_ID: {
                final String imageId = DatabaseContract.Images.getImageId(uri);
                return builder.table("images").where("id=?", imageId);
            }
            // MathML images are keyed by name rather than by a numeric id.
            case MATHML_IMAGES_NAME: {
                final String mathmlImageName = DatabaseContract.MathmlImages.getMathmlImageName(uri);
                return builder.table("mathml_images").where("name=?", mathmlImageName);
            }
            case MNEMONICS_ID: {
                final String mnemonicId = DatabaseContract.Mnemonics.getMnemonicId(uri);
                return builder.table("mnemonics").where("id=?", mnemonicId);
            }
            // Categories that contain one mnemonic, through the same link table used in the other
            // direction by CATEGORIES_ID_MNEMONICS.
            case MNEMONICS_ID_CATEGORIES: {
                final String mnemonicId = DatabaseContract.Mnemonics.getMnemonicId(uri);
                return builder.table("categories_mnemonics LEFT OUTER JOIN categories ON categories_mnemonics.category_id=categories.id")
                        .mapToTable("category_id", "categories")
                        .where("categories_mnemonics.mnemonic_id=?", mnemonicId);
            }
            case PRODUCT_VAR_TYPES_ID: {
                final String productVarTypeId = DatabaseContract.ProductVarTypes.getProductVarTypeId(uri);
                return builder.table("product_var_types").where("id=?", productVarTypeId);
            }
            case PRODUCT_VARS_ID: {
                final String productVarId = DatabaseContract.ProductVars.getProductVarId(uri);
                return builder.table("product_vars").where("id=?", productVarId);
            }
            case WEB_PAGES_ID: {
                final String webPageId = DatabaseContract.WebPages.getWebPageId(uri);
                return builder.table("web_pages").where("id=?", webPageId);
            }
            // Categories that reference one web page, with category_id tied to categories.
            case WEB_PAGES_ID_CATEGORIES: {
                final String webPageId = DatabaseContract.WebPages.getWebPageId(uri);
                return builder.table("categories_web_pages LEFT OUTER JOIN categories ON categories_web_pages.category_id=categories.id")
                        .mapToTable("category_id", "categories")
                        .where("categories_web_pages.web_page_id=?", webPageId);
            }
            case EXAM_STRATEGIES_ID: {
                final String examStrategyId = DatabaseContract.ExamStrategies.getExamStrategyId(uri);
                return builder.table("exam_strategies").where("id=?", examStrategyId);
            }
            case STUDY_STRATEGIES_ID: {
                final String studyStrategyId = DatabaseContract.StudyStrategies.getStudyStrategyId(uri);
                return builder.table("study_strategies").where("id=?", studyStrategyId);
            }
            case PURCHASE_ORDER_TYPES_ID: {
                final String purchaseOrderTypeId = DatabaseContract.PurchaseOrderTypes.getPurchaseOrderTypeId(uri);
                return builder.table("purchase_order_types").where("id=?", purchaseOrderTypeId);
            }
            // Receipts are looked up by local _id with no user filter.
            case PURCHASE_RECEIPT_ID: {
                final String purchaseReceiptId = DatabaseContract.PurchaseReceipts.getPurchaseReceiptId(uri);
                return builder.table("purchase_receipts").where("_id=?", purchaseReceiptId);
            }
            // A flashcard state by _id, also required to belong to the current user, so another
            // user's row is not returned.
            case FLASHCARD_STATE_ID: {
                final String currentUserId = getCurrentUserId(uri);
                final String flashcardStateId = DatabaseContract.FlashcardStates.getFlashcardStateId(uri);
                return builder.table("flashcard_states").where("_id=?", flashcardStateId)
                        .where("user_id=?", currentUserId);
            }
            // All answers saved for one flashcard state.
            case FLASHCARD_STATES_ANSWERS_FLASHCARD_STATE_ID: {
                final String flashcardStateId = DatabaseContract.FlashcardStatesAnswers.getFlashcardStateId(uri);
                return builder.table("flashcard_states_answers").where("flashcard_state_id=?", flashcardStateId);
            }
            // A category state by _id, limited to the current user.
            case CATEGORY_STATE_ID: {
                final String currentUserId = getCurrentUserId(uri);
                final String categoryStateId = DatabaseContract.CategoryStates.getCategoryStateId(uri);
                return builder.table("category_states").where("_id=?", categoryStateId)
                        .where("user_id=?", currentUserId);
            }
            // The current user's state for one category, found by category id instead of state id.
            case CATEGORY_STATE_CATEGORY_ID: {
                final String currentUserId = getCurrentUserId(uri);
                final String categoryStateCategoryId = DatabaseContract.CategoryStates.getCategoryStateCategoryId(uri);
                return builder.table("category_states").where("category_id=?", categoryStateCategoryId)
                        .where("user_id=?", currentUserId);
            }
            // A user state row by _id, required to belong to the current user.
            case USER_STATE_ID: {
                final String currentUserId = getCurrentUserId(uri);
                final String userStateId = DatabaseContract.UserStates.getUserStateId(uri);
                return builder.table("user_states").where("_id=?", userStateId).where("user_id=?", currentUserId);
            }
            case HOTSPOTS_ID: {
                final String hotspotId = DatabaseContract.Hotspots.getHotspotId(uri);
                return builder.table("hotspots").where("id=?", hotspotId);
            }
            case MNEMONIC_SUBTOPICS_ID: {
                final String mnemonicSubtopicId = DatabaseContract.MnemonicSubtopics.getMnemonicSubtopicId(uri);
                return builder.table("mnemonic_subtopics").where("id=?", mnemonicSubtopicId);
            }
            // Exhibit rows for one exhibit item. Rows are returned only when neither the exhibit
            // nor the item is marked deleted ("0" on both flags).
            case EXHIBITS_EXHIBIT_ITEM_ID: {
                final String exhibitItemId = DatabaseContract.Exhibits.getExhibitItemId(uri);
                return builder.table("exhibits").where("exhibit_item_id=?", exhibitItemId)
                        .where("exhibit_deleted=?", "0").where("exhibit_item_deleted=?", "0");
            }
            // The same deleted-flag filtering, keyed by the exhibit id instead of the item id.
            case EXHIBITS_EXHIBIT_ID: {
                final String exhibitId = DatabaseContract.Exhibits.getExhibitId(uri);
                return builder.table("exhibits").where("exhibit_id=?", exhibitId).where("exhibit_deleted=?", "0")
                        .where("exhibit_item_deleted=?", "0");
            }
            // Every user quiz across all users. The USER_QUIZZES case scopes to the current user.
            case USER_QUIZZES_ALL: {
                return builder.table("user_quizzes");
            }
            // One quiz by _id, with the column qualified.
            case USER_QUIZZES_ID: {
                final String userQuizId = DatabaseContract.UserQuiz.getUserQuizId(uri);
                return builder.table("user_quizzes").where("user_quizzes._id=?", userQuizId);
            }
            case CERTIFICATIONS_ID: {
                final String certificationId = DatabaseContract.Certifications.getCertificationId(uri);
                return builder.table("certifications").where("id=?", certificationId);
            }
            // One user certification with its certification details joined. The id is qualified
            // because both tables have an id column.
            case USER_CERTIFICATIONS_ID: {
                final String userCertificationId = DatabaseContract.UserCertifications.getUserCertificationId(uri);
                return builder.table("user_certifications LEFT OUTER JOIN certifications ON user_certifications.certification_id=certifications.id")
                        .where("user_certifications.id=?", userCertificationId);
            }
            // Single bookmark by local _id, with no user filter.
            case BOOKMARK_ID: {
                final String bookmarkId = DatabaseContract.Bookmarks.getBookmarkId(uri);
                return builder.table("bookmarks").where("_id=?", bookmarkId);
            }
            // The RESET variants read the same rows as the plain per-user list. Deletes route
            // through buildSimpleSelection to clear one user's rows.
            case BOOKMARKS_RESET: {
                final String currentUserId = getCurrentUserId(uri);
                return builder.table("bookmarks").where("user_id=?", currentUserId);
            }
            case HIGHLIGHT_ID: {
                final String highlightId = DatabaseContract.Highlights.getHighlightId(uri);
                return builder.table("highlights").where("_id=?", highlightId);
            }
            case NOTE_ID: {
                final String noteId = DatabaseContract.Notes.getNoteId(uri);
                return builder.table("notes").where("_id=?", noteId);
            }
            case NOTES_RESET: {
                final String currentUserId = getCurrentUserId(uri);
                return builder.table("notes").where("user_id=?", currentUserId);
            }
            case TOPIC_STATE_ID: {
                final String topicStateId = DatabaseContract.TopicStates.getTopicStateId(uri);
                return builder.table("topic_states").where("_id=?", topicStateId);
            }
            case TOPIC_STATES_RESET: {
                final String currentUserId = getCurrentUserId(uri);
                return builder.table("topic_states").where("user_id=?", currentUserId);
            }
            case ASSET_ASSOCIATION_STATES_RESET: {
                final String currentUserId = getCurrentUserId(uri);
                return builder.table("asset_association_states").where("user_id=?", currentUserId);
            }
            case ASSET_ASSOCIATION_STATE_ID: {
                final String assetAssociationStateId = DatabaseContract.AssetAssociationStates.getAssetAssociationStateId(uri);
                return builder.table("asset_association_states").where("_id=?", assetAssociationStateId);
            }
            case ATTACHMENT_STATES_RESET: {
                final String currentUserId = getCurrentUserId(uri);
                return builder.table("attachment_states").where("user_id=?", currentUserId);
            }
            case ATTACHMENT_STATES_ID: {
                final String attachmentStateId = DatabaseContract.AttachmentStates.getAttachmentStateId(uri);
                return builder.table("attachment_states").where("_id=?", attachmentStateId);
            }
            case MONOGRAPHS_ID: {
                final String monographId = DatabaseContract.Monographs.getMonographId(uri);
                return builder.table("monographs").where("id=?", monographId);
            }
            case ANNOTATIONS_ID: {
                final String annotationId = DatabaseContract.Annotations.getAnnotationId(uri);
                return builder.table("annotations").where("id=?", annotationId);
            }
            // A topic with the current user's view state joined. Only non-deleted 'viewed' states
            // join, so an unviewed topic comes back with NULL state columns.
            case TOPICS_ID: {
                final String currentUserId = getCurrentUserId(uri);
                final String topicId = DatabaseContract.Topics.getTopicId(uri);
                return builder.table("topics LEFT OUTER JOIN topic_states ON topics.id=topic_states.topic_id AND topic_states.user_id=? AND topic_states.status='viewed' AND topic_states.deleted=0",
                        currentUserId).where("id=?", topicId);
            }
            // questionnaire_id is compared with LIKE. With no % or _ in the value, this acts as an
            // equality test that ignores ASCII case; any wildcard characters in the id widen the
            // match.
            case QUESTIONNAIRE_STATES_HLT_USER_ID_QUESTIONNAIRE_ID_QUESTION_ID: {
                final String hltUserId = DatabaseContract.QuestionnaireState.getHltUserId(uri);
                final String questionnaireId = DatabaseContract.QuestionnaireState.getQuestionnaireId(uri);
                final String questionId = DatabaseContract.QuestionnaireState.getQuestionId(uri);
                return builder.table("questionnaire_state").where("hlt_user_id=?", hltUserId)
                        .where("questionnaire_id LIKE ?", questionnaireId).where("question_id=?", questionId);
            }
            case GROUPINGS_ID: {
                final String groupingId = DatabaseContract.Groupings.getGroupingId(uri);
                return builder.table("groupings").where("id=?", groupingId);
            }
            case CLASSIFICATIONS_ID: {
                final String classificationId = DatabaseContract.Classifications.getClassificationId(uri);
                return builder.table("classifications").where("id=?", classificationId);
            }
            case USER_PROFILE_CONFIGURATIONS_ID: {
                final String userProfileConfigurationId = DatabaseContract.UserProfileConfigurations.getUserProfileConfigurationId(uri);
                return builder.table("user_profile_configuration").where("id=?", userProfileConfigurationId);
            }
            case LEARNING_MODULE_ID: {
                final String learningModuleId = DatabaseContract.LearningModules.getLearningModuleId(uri);
                return builder.table("learning_modules").where("id=?", learningModuleId);
            }
            case MODULE_SECTION_ID: {
                final String moduleSectionId = DatabaseContract.ModuleSections.getModuleSectionId(uri);
                return builder.table("module_sections").where("id=?", moduleSectionId);
            }
            // The id is qualified because the CARDS list joins other tables that also have id.
            case CARDS_ID: {
                final String cardId = DatabaseContract.Cards.getCardId(uri);
                return builder.table("cards").where("cards.id=?", cardId);
            }
            // A deck with its icon attachment, by deck id.
            case DECKS_ID: {
                final String deckId = DatabaseContract.Decks.getDeckId(uri);
                return builder.table("decks LEFT OUTER JOIN attachments ON decks.icon_id=attachments.id")
                        .where("decks.id=?", deckId);
            }
            // One deck-widget link row by its id.
            case DASHBOARD_WIDGETS_DECKS_ID: {
                final String dashboardWidgetsDeckId = DatabaseContract.DashboardWidgetsDecks.getDashboardWidgetsDeckId(uri);
                return builder.table("dashboard_widgets_decks")
                        .where("dashboard_widgets_decks.id=?", dashboardWidgetsDeckId);
            }
            // Category ids from every purchase order the user holds right now. Receipts whose
            // order has no linked category drop out at the IS NOT NULL test, and a category linked
            // from two active orders appears twice.
            case PURCHASE_ORDERS_OWNED_CATEGORY_IDS: {
                final String currentUserId = getCurrentUserId(uri);
                final String currentTimestamp = String.valueOf(System.currentTimeMillis());
                return builder.table("purchase_receipts LEFT OUTER JOIN purchase_orders_categories ON purchase_receipts.purchase_order_id=purchase_orders_categories.purchase_order_id")
                        .where("purchase_orders_categories.category_id IS NOT NULL")
                        .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)",
                                currentTimestamp, "0", currentTimestamp).where("purchase_receipts.user_id=?", currentUserId);
            }
            // Navigation item ids reachable from the user's currently active receipts.
            case PURCHASE_ORDERS_OWNED_NAVIGATION_ITEM_IDS: {
                final String currentUserId = getCurrentUserId(uri);
                final String currentTimestamp = String.valueOf(System.currentTimeMillis());
                return builder.table("purchase_receipts LEFT OUTER JOIN purchase_orders_navigation_items ON purchase_receipts.purchase_order_id=purchase_orders_navigation_items.purchase_order_id")
                        .where("purchase_orders_navigation_items.navigation_item_id IS NOT NULL")
                        .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)",
                                currentTimestamp, "0", currentTimestamp).where("purchase_receipts.user_id=?", currentUserId);
            }
            // Attachment ids granted by the user's active purchases.
            case PURCHASE_ORDERS_OWNED_ATTACHMENT_IDS: {
                final String currentUserId = getCurrentUserId(uri);
                final String currentTimestamp = String.valueOf(System.currentTimeMillis());
                return builder.table("purchase_receipts LEFT OUTER JOIN purchase_orders_attachments ON purchase_receipts.purchase_order_id=purchase_orders_attachments.purchase_order_id")
                        .where("purchase_orders_attachments.attachment_id IS NOT NULL")
                        .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)",
                                currentTimestamp, "0", currentTimestamp).where("purchase_receipts.user_id=?", currentUserId);
            }
            // Feature values granted by active purchases. The feature column itself is what
            // callers read.
            case PURCHASE_ORDERS_OWNED_FEATURES: {
                final String currentUserId = getCurrentUserId(uri);
                final String currentTimestamp = String.valueOf(System.currentTimeMillis());
                return builder.table("purchase_receipts LEFT OUTER JOIN purchase_orders_features ON purchase_receipts.purchase_order_id=purchase_orders_features.purchase_order_id")
                        .where("purchase_orders_features.feature IS NOT NULL")
                        .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)",
                                currentTimestamp, "0", currentTimestamp).where("purchase_receipts.user_id=?", currentUserId);
            }
            // Monograph ids are reached in two hops: from the active receipt to its order's
            // categories, then to the monographs in those categories.
            case PURCHASE_ORDERS_OWNED_MONOGRAPH_IDS: {
                final String currentUserId = getCurrentUserId(uri);
                final String currentTimestamp = String.valueOf(System.currentTimeMillis());
                return builder.table("purchase_receipts LEFT OUTER JOIN purchase_orders_categories ON purchase_receipts.purchase_order_id=purchase_orders_categories.purchase_order_id LEFT OUTER JOIN monographs_categories ON purchase_orders_categories.category_id=monographs_categories.category_id")
                        .where("monographs_categories.monograph_id IS NOT NULL")
                        .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)",
                                currentTimestamp, "0", currentTimestamp).where("purchase_receipts.user_id=?", currentUserId);
            }
            // Topic ids from active purchases, through category-level product associations of type
            // 'Topic'. The association must also be visible, or the user must be a previewer.
            case PURCHASE_ORDERS_OWNED_TOPIC_IDS: {
                final String currentUserId = getCurrentUserId(uri);
                final String currentTimestamp = String.valueOf(System.currentTimeMillis());
                return builder.table("purchase_receipts LEFT OUTER JOIN purchase_orders_categories ON purchase_receipts.purchase_order_id=purchase_orders_categories.purchase_order_id LEFT OUTER JOIN product_associations ON purchase_orders_categories.category_id=product_associations.category_id AND product_associations.asset_type='Topic'")
                        .where("product_associations.asset_id IS NOT NULL")
                        .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)",
                                currentTimestamp, "0", currentTimestamp).where("purchase_receipts.user_id=?", currentUserId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId);
            }
            // Flashcard ids from active purchases. Associations are restricted to type
            // 'V3Flashcard' and to visible rows, unless the user is a previewer.
            case PURCHASE_ORDERS_OWNED_FLASHCARD_IDS: {
                final String currentUserId = getCurrentUserId(uri);
                final String currentTimestamp = String.valueOf(System.currentTimeMillis());
                return builder.table("purchase_receipts LEFT OUTER JOIN purchase_orders_categories ON purchase_receipts.purchase_order_id=purchase_orders_categories.purchase_order_id LEFT OUTER JOIN product_associations ON purchase_orders_categories.category_id=product_associations.category_id AND product_associations.asset_type='V3Flashcard'")
                        .where("product_associations.asset_id IS NOT NULL")
                        .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)",
                                currentTimestamp, "0", currentTimestamp).where("purchase_receipts.user_id=?", currentUserId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId);
            }
            // Mnemonic ids reached from the categories of the user's active purchases.
            case PURCHASE_ORDERS_OWNED_MNEMONIC_IDS: {
                final String currentUserId = getCurrentUserId(uri);
                final String currentTimestamp = String.valueOf(System.currentTimeMillis());
                return builder.table("purchase_receipts LEFT OUTER JOIN purchase_orders_categories ON purchase_receipts.purchase_order_id=purchase_orders_categories.purchase_order_id LEFT OUTER JOIN categories_mnemonics ON purchase_orders_categories.category_id=categories_mnemonics.category_id")
                        .where("categories_mnemonics.mnemonic_id IS NOT NULL")
                        .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)",
                                currentTimestamp, "0", currentTimestamp).where("purchase_receipts.user_id=?", currentUserId);
            }
            // Learning module ids from active purchases.
            case PURCHASE_ORDERS_OWNED_LEARNING_MODULE_IDS: {
                final String currentUserId = getCurrentUserId(uri);
                final String currentTimestamp = String.valueOf(System.currentTimeMillis());
                return builder.table("purchase_receipts LEFT OUTER JOIN purchase_orders_learning_modules ON purchase_receipts.purchase_order_id=purchase_orders_learning_modules.purchase_order_id")
                        .where("purchase_orders_learning_modules.learning_module_id IS NOT NULL")
                        .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)",
                                currentTimestamp, "0", currentTimestamp).where("purchase_receipts.user_id=?", currentUserId);
            }
            // Raw flashcard link rows for one mnemonic.
            case FLASHCARDS_MNEMONIC_ID: {
                final String mnemonicId = DatabaseContract.Flashcards.getFlashcardsMnemonicId(uri);
                return builder.table("flashcards_mnemonics")
                        .where("flashcards_mnemonics.mnemonic_id=?", mnemonicId);
            }
            // Flashcards in a category whose current-user state has the status id given in the
            // URI. A category id of 0 covers all categories.
            case CATEGORIES_ID_FLASHCARDS_FLASHCARD_STATUS_ID: {
                final String currentUserId = getCurrentUserId(uri);
                final String categoryId = DatabaseContract.Categories.getCategoryId(uri);
                final String flashcardStatusId = DatabaseContract.Categories.getFlashcardStatusId(uri);
                // The three placeholders in the table string all take the user id, in this order:
                // the flashcard_states join, the category_states join and the bookmarks join. The
                // final asset_associations join uses a scalar subquery. It picks one association
                // from a 'Standard' grouping (shown without a category, and visible) to the
                // flashcard, so at most one such row joins per card, because a scalar subquery
                // yields only its first row.
                SelectionBuilder flashcardsBuilder = builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND categories.id=flashcard_states.category_id AND flashcard_states.user_id=? LEFT OUTER JOIN category_states ON categories.id=category_states.category_id AND category_states.user_id=? LEFT OUTER JOIN bookmarks ON bookmarks.bookmarkable_id=flashcards.id AND bookmarks.bookmarkable_type='Flashcard' AND bookmarks.context_id=categories.id AND bookmarks.context_type='Category' AND bookmarks.user_id=? AND bookmarks.deleted=0 LEFT OUTER JOIN asset_associations ON asset_associations.id=( SELECT asset_associations.id FROM groupings LEFT OUTER JOIN asset_associations ON asset_associations.asset_a_id=groupings.id AND asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_associations.asset_b_id=flashcards.id AND asset_associations.asset_b_type='V3Flashcard' AND asset_associations.asset_b_context IS NULL LEFT OUTER JOIN product_associations ON product_associations.asset_id=asset_associations.asset_a_id AND product_associations.asset_type='Grouping' AND product_associations.category_id IS 0 AND product_associations.visibility IS 1 WHERE groupings.id IS NOT NULL  AND groupings.grouping_type='Standard' AND asset_associations.id IS NOT NULL  AND product_associations.id IS NOT NULL )",
                        currentUserId, currentUserId, currentUserId).where("flashcards.id IS NOT NULL")
                        .where("flashcard_states.flashcard_status_id=?", flashcardStatusId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId);
                // Category id "0" leaves the category unfiltered
                if (!categoryId.equals("0")) {
                    flashcardsBuilder.where("categories.id=?", categoryId);
                }
                return flashcardsBuilder;
            }
            // The same flashcard join as the status case. It keeps only cards the user has
            // bookmarked in this category, that is, where the bookmark join matched a non-deleted
            // bookmark.
            case CATEGORIES_ID_FLASHCARDS_FLASHCARD_SAVED_STATUS: {
                final String currentUserId = getCurrentUserId(uri);
                final String categoryId = DatabaseContract.Categories.getCategoryId(uri);
                SelectionBuilder flashcardsBuilder = builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND categories.id=flashcard_states.category_id AND flashcard_states.user_id=? LEFT OUTER JOIN category_states ON categories.id=category_states.category_id AND category_states.user_id=? LEFT OUTER JOIN bookmarks ON bookmarks.bookmarkable_id=flashcards.id AND bookmarks.bookmarkable_type='Flashcard' AND bookmarks.context_id=categories.id AND bookmarks.context_type='Category' AND bookmarks.user_id=? AND bookmarks.deleted=0 LEFT OUTER JOIN asset_associations ON asset_associations.id=( SELECT asset_associations.id FROM groupings LEFT OUTER JOIN asset_associations ON asset_associations.asset_a_id=groupings.id AND asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_associations.asset_b_id=flashcards.id AND asset_associations.asset_b_type='V3Flashcard' AND asset_associations.asset_b_context IS NULL LEFT OUTER JOIN product_associations ON product_associations.asset_id=asset_associations.asset_a_id AND product_associations.asset_type='Grouping' AND product_associations.category_id IS 0 AND product_associations.visibility IS 1 WHERE groupings.id IS NOT NULL  AND groupings.grouping_type='Standard' AND asset_associations.id IS NOT NULL  AND product_associations.id IS NOT NULL )",
                        currentUserId, currentUserId, currentUserId).where("flashcards.id IS NOT NULL")
                        .where("bookmarks._id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId);
                // Only a non-zero category id narrows the result. 0 returns saved cards from every
                // visible category.
                if (!categoryId.equals("0")) {
                    flashcardsBuilder.where("categories.id=?", categoryId);
                }
                return flashcardsBuilder;
            }
            // Filters on the correct column of the user's state. A card with no state row has NULL
            // there and never matches.
            case CATEGORIES_ID_FLASHCARDS_FLASHCARD_STATE_CORRECT: {
                final String currentUserId = getCurrentUserId(uri);
                final String categoryId = DatabaseContract.Categories.getCategoryId(uri);
                final String flashcardStateCorrect = DatabaseContract.Categories.getFlashcardStateCorrect(uri);
                SelectionBuilder flashcardsBuilder = builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND categories.id=flashcard_states.category_id AND flashcard_states.user_id=? LEFT OUTER JOIN category_states ON categories.id=category_states.category_id AND category_states.user_id=? LEFT OUTER JOIN bookmarks ON bookmarks.bookmarkable_id=flashcards.id AND bookmarks.bookmarkable_type='Flashcard' AND bookmarks.context_id=categories.id AND bookmarks.context_type='Category' AND bookmarks.user_id=? AND bookmarks.deleted=0 LEFT OUTER JOIN asset_associations ON asset_associations.id=( SELECT asset_associations.id FROM groupings LEFT OUTER JOIN asset_associations ON asset_associations.asset_a_id=groupings.id AND asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_associations.asset_b_id=flashcards.id AND asset_associations.asset_b_type='V3Flashcard' AND asset_associations.asset_b_context IS NULL LEFT OUTER JOIN product_associations ON product_associations.asset_id=asset_associations.asset_a_id AND product_associations.asset_type='Grouping' AND product_associations.category_id IS 0 AND product_associations.visibility IS 1 WHERE groupings.id IS NOT NULL  AND groupings.grouping_type='Standard' AND asset_associations.id IS NOT NULL  AND product_associations.id IS NOT NULL )",
                        currentUserId, currentUserId, currentUserId).where("flashcards.id IS NOT NULL")
                        .where("flashcard_states.correct=?", flashcardStateCorrect)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId);
                // As in the other flashcard cases, category id 0 skips the category filter.
                if (!categoryId.equals("0")) {
                    flashcardsBuilder.where("categories.id=?", categoryId);
                }
                return flashcardsBuilder;
            }
            // Includes cards with no state row at all, where flashcard_id is NULL after the LEFT
            // OUTER JOIN, as well as cards whose state has the given status id.
            case CATEGORIES_ID_FLASHCARDS_FLASHCARD_STATE_UNANSWERED: {
                final String currentUserId = getCurrentUserId(uri);
                final String categoryId = DatabaseContract.Categories.getCategoryId(uri);
                final String flashcardStatusId = DatabaseContract.Categories.getFlashcardStatusId(uri);
                SelectionBuilder flashcardsBuilder = builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND categories.id=flashcard_states.category_id AND flashcard_states.user_id=? LEFT OUTER JOIN category_states ON categories.id=category_states.category_id AND category_states.user_id=? LEFT OUTER JOIN bookmarks ON bookmarks.bookmarkable_id=flashcards.id AND bookmarks.bookmarkable_type='Flashcard' AND bookmarks.context_id=categories.id AND bookmarks.context_type='Category' AND bookmarks.user_id=? AND bookmarks.deleted=0 LEFT OUTER JOIN asset_associations ON asset_associations.id=( SELECT asset_associations.id FROM groupings LEFT OUTER JOIN asset_associations ON asset_associations.asset_a_id=groupings.id AND asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_associations.asset_b_id=flashcards.id AND asset_associations.asset_b_type='V3Flashcard' AND asset_associations.asset_b_context IS NULL LEFT OUTER JOIN product_associations ON product_associations.asset_id=asset_associations.asset_a_id AND product_associations.asset_type='Grouping' AND product_associations.category_id IS 0 AND product_associations.visibility IS 1 WHERE groupings.id IS NOT NULL  AND groupings.grouping_type='Standard' AND asset_associations.id IS NOT NULL  AND product_associations.id IS NOT NULL )",
                        currentUserId, currentUserId, currentUserId).where("flashcards.id IS NOT NULL")
                        .where("flashcard_states.flashcard_id IS NULL OR flashcard_states.flashcard_status_id=?",
                                flashcardStatusId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId);
                if (!categoryId.equals("0")) {
                    flashcardsBuilder.where("categories.id=?", categoryId);
                }
                return flashcardsBuilder;
            }
            // Joins each category to its children under the alias categories_child. The groupBy on
            // categories.id collapses this back to one row per parent, which lets the caller's
            // projection aggregate over the children.
            case CATEGORIES_SUBCATEGORIES: {
                final String currentUserId = getCurrentUserId(uri);
                return builder.table("categories LEFT OUTER JOIN categories AS categories_child ON categories.id=categories_child.parent_category_id")
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId).groupBy("categories.id");
            }
            // Answers for one flashcard, read directly from the answers table.
            case FLASHCARDS_ID_ANSWERS: {
                final String flashcardId = DatabaseContract.Flashcards.getFlashcardId(uri);
                return builder.table("answers").where("answers.flashcard_id=?", flashcardId);
            }
            // Subtopics for one mnemonic. The id is parsed by the MnemonicSubtopics contract
            // helper.
            case MNEMONIC_ID: {
                final String mnemonicId = DatabaseContract.MnemonicSubtopics.getMnemonicId(uri);
                return builder.table("mnemonic_subtopics").where("mnemonic_id=?", mnemonicId);
            }
            // The current user's non-deleted quizzes, each joined to the category state of its
            // category. The state join is not limited to a user.
            case USER_QUIZZES_CATEGORY_STATES: {
                final String currentUserId = getCurrentUserId(uri);
                return builder.table("user_quizzes LEFT OUTER JOIN category_states ON user_quizzes.category_id=category_states.category_id")
                        .where("user_quizzes.user_id=?", currentUserId).where("deleted=?", "0");
            }
            // Quizzes still waiting to be synced (synced = 0) for the current user.
            case USER_QUIZZES_UNSYNCED: {
                final String currentUserId = getCurrentUserId(uri);
                return builder.table("user_quizzes").where("user_id=?", currentUserId).where("synced=?", "0");
            }
            // Quizzes the current user has marked deleted, for example so they can be removed
            // remotely.
            case USER_QUIZZES_DELETED: {
                final String currentUserId = getCurrentUserId(uri);
                return builder.table("user_quizzes").where("user_id=?", currentUserId).where("deleted=?", "1");
            }
            // Flashcards in one quiz, each with the current user's state for that flashcard in the
            // quiz's category. flashcard_id is tied to flashcards.
            case USER_QUIZZES_ID_FLASHCARDS: {
                final String currentUserId = getCurrentUserId(uri);
                final String userQuizId = DatabaseContract.UserQuiz.getUserQuizId(uri);
                return builder.table("user_quizzes LEFT OUTER JOIN user_quizzes_flashcards ON user_quizzes._id=user_quizzes_flashcards.user_quiz_id LEFT OUTER JOIN flashcards ON user_quizzes_flashcards.flashcard_id=flashcards.id LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND flashcard_states.category_id=user_quizzes.category_id AND flashcard_states.user_id=?",
                        currentUserId).mapToTable("flashcard_id", "flashcards")
                        .where("user_quizzes_flashcards.user_quiz_id=?", userQuizId);
            }
            // Search over mnemonics. The text is matched with LIKE against the full-text table,
            // which yields the matching row ids.
            case MNEMONICS_FTS: {
                final String currentUserId = getCurrentUserId(uri);
                final String searchText = DatabaseContract.MnemonicsFts.getSearchText(uri);
                // Wraps the search text for a substring match. For example, "heart" becomes
                // "%heart%". The pattern is bound as an argument, so quotes in the text do not
                // reach the SQL.
                final String searchPattern = "%" + searchText + "%";
                // Subquery selecting the ids of matching rows in the full-text table
                SQLiteQueryBuilder ftsQueryBuilder = new SQLiteQueryBuilder();
                ftsQueryBuilder.setTables("mnemonics_fts");
                // buildQuery produces a SELECT of docid from the full-text table, with two
                // placeholders. The pattern is passed twice below to fill them.
                final String ftsQuery = ftsQueryBuilder.buildQuery(new String[]{"docid"},
                        "title LIKE ? OR raw_content LIKE ?", null, null, null, null);
                // Mnemonics are reached from visible categories, so a mnemonic appears once per
                // visible category that links it. The id column is tied to mnemonics.
                return builder.table("categories LEFT OUTER JOIN categories_mnemonics ON categories.id=categories_mnemonics.category_id LEFT OUTER JOIN mnemonics ON categories_mnemonics.mnemonic_id=mnemonics.id")
                        .mapToTable("id", "mnemonics")
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId).where("mnemonics.id IN (" + ftsQuery + ")", searchPattern, searchPattern);
            }
            // Search over flashcards, using the standard flashcard join and requiring the card id
            // to be among the docids that match the question or rationale.
            case FLASHCARDS_FTS: {
                final String currentUserId = getCurrentUserId(uri);
                final String searchText = DatabaseContract.FlashcardsFts.getSearchText(uri);
                final String searchPattern = "%" + searchText + "%";
                SQLiteQueryBuilder ftsQueryBuilder = new SQLiteQueryBuilder();
                ftsQueryBuilder.setTables("flashcards_fts");
                final String ftsQuery = ftsQueryBuilder.buildQuery(new String[]{"docid"},
                        "question LIKE ? OR rationale LIKE ?", null, null, null, null);
                // The user id fills the three join placeholders here. It is bound again in each of
                // the two visibility where clauses, and the search pattern then fills the
                // subquery's two placeholders.
                return builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND categories.id=flashcard_states.category_id AND flashcard_states.user_id=? LEFT OUTER JOIN category_states ON categories.id=category_states.category_id AND category_states.user_id=? LEFT OUTER JOIN bookmarks ON bookmarks.bookmarkable_id=flashcards.id AND bookmarks.bookmarkable_type='Flashcard' AND bookmarks.context_id=categories.id AND bookmarks.context_type='Category' AND bookmarks.user_id=? AND bookmarks.deleted=0 LEFT OUTER JOIN asset_associations ON asset_associations.id=( SELECT asset_associations.id FROM groupings LEFT OUTER JOIN asset_associations ON asset_associations.asset_a_id=groupings.id AND asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_associations.asset_b_id=flashcards.id AND asset_associations.asset_b_type='V3Flashcard' AND asset_associations.asset_b_context IS NULL LEFT OUTER JOIN product_associations ON product_associations.asset_id=asset_associations.asset_a_id AND product_associations.asset_type='Grouping' AND product_associations.category_id IS 0 AND product_associations.visibility IS 1 WHERE groupings.id IS NOT NULL  AND groupings.grouping_type='Standard' AND asset_associations.id IS NOT NULL  AND product_associations.id IS NOT NULL )",
                        currentUserId, currentUserId, currentUserId).where("flashcards.id IS NOT NULL")
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId).where("flashcards.id IN (" + ftsQuery + ")", searchPattern, searchPattern);
            }
            // Attachment search. Only the name column is searched, so a single pattern argument
            // fills the subquery.
            case ATTACHMENT_FTS: {
                final String currentUserId = getCurrentUserId(uri);
                final String searchText = DatabaseContract.AttachmentsFts.getSearchText(uri);
                final String searchPattern = "%" + searchText + "%";
                SQLiteQueryBuilder ftsQueryBuilder = new SQLiteQueryBuilder();
                ftsQueryBuilder.setTables("attachments_fts");
                final String ftsQuery = ftsQueryBuilder.buildQuery(new String[]{"docid"}, "name LIKE ?", null, null, null,
                        null);
                return builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN attachments ON product_associations.asset_id=attachments.id AND product_associations.asset_type='Attachment' LEFT OUTER JOIN attachment_states ON attachments.id=attachment_states.attachment_id AND attachment_states.user_id=?",
                        currentUserId).where("attachments.id IS NOT NULL")
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId).where("attachments.id IN (" + ftsQuery + ")", searchPattern);
            }
            // Topic search. Visibility is checked on the root topic's product association, so a
            // child topic inherits its root's publish state.
            case TOPICS_FTS: {
                final String currentUserId = getCurrentUserId(uri);
                final String searchText = DatabaseContract.TopicsFts.getSearchText(uri);
                final String searchPattern = "%" + searchText + "%";
                SQLiteQueryBuilder ftsQueryBuilder = new SQLiteQueryBuilder();
                ftsQueryBuilder.setTables("topics_fts");
                final String ftsQuery = ftsQueryBuilder.buildQuery(new String[]{"docid"},
                        "title LIKE ? OR content LIKE ?", null, null, null, null);
                // root_id is not qualified. It must resolve to the searched topics table, because
                // topics_root is matched through it.
                return builder.table("topics LEFT OUTER JOIN topics AS topics_root ON root_id=topics_root.id LEFT OUTER JOIN product_associations ON root_id=product_associations.asset_id AND product_associations.asset_type='Topic' LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN topic_states ON topics.id=topic_states.topic_id AND topic_states.user_id=? AND topic_states.status='viewed' AND topic_states.deleted=0",
                        currentUserId).where("topics.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId).where("topics.id IN (" + ftsQuery + ")", searchPattern, searchPattern);
            }
            // Category search by name. The child join and the group by categories.id keep one row
            // per matching category.
            case CATEGORIES_FTS: {
                final String currentUserId = getCurrentUserId(uri);
                final String searchText = DatabaseContract.CategoriesFts.getSearchText(uri);
                final String searchPattern = "%" + searchText + "%";
                SQLiteQueryBuilder ftsQueryBuilder = new SQLiteQueryBuilder();
                ftsQueryBuilder.setTables("categories_fts");
                final String ftsQuery = ftsQueryBuilder.buildQuery(new String[]{"docid"}, "name LIKE ?", null, null, null,
                        null);
                return builder.table("categories LEFT OUTER JOIN categories AS categories_child ON categories.id=categories_child.parent_category_id")
                        .where("categories.id IS NOT NULL")
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId).where("categories.id IN (" + ftsQuery + ")", searchPattern).groupBy("categories.id");
            }
            // Monograph search over generic and trade names. A monograph appears once per visible
            // category that links it.
            case MONOGRAPH_FTS: {
                final String currentUserId = getCurrentUserId(uri);
                final String searchText = DatabaseContract.MonographsFts.getSearchText(uri);
                final String searchPattern = "%" + searchText + "%";
                SQLiteQueryBuilder ftsQueryBuilder = new SQLiteQueryBuilder();
                ftsQueryBuilder.setTables("monographs_fts");
                final String ftsQuery = ftsQueryBuilder.buildQuery(new String[]{"docid"},
                        "generic_name LIKE ? OR trade_names LIKE ?", null, null, null, null);
                return builder.table("monographs LEFT OUTER JOIN monographs_categories ON monographs.id=monographs_categories.monograph_id LEFT OUTER JOIN categories ON monographs_categories.category_id=categories.id")
                        .where("monographs.id IS NOT NULL")
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId).where("monographs.id IN (" + ftsQuery + ")", searchPattern, searchPattern);
            }
            // Drug-name listing with an optional name search. The search condition is added only
            // for some inputs.
            case MONOGRAPH_DRUG_NAME_FTS: {
                final String currentUserId = getCurrentUserId(uri);
                final String searchText = DatabaseContract.MonographDrugNamesFts.getSearchText(uri);
                // The search condition is skipped when the text is the literal word null.
                // sanitizeQuery only doubles single quotes, so it does not change the result of
                // this comparison.
                if (!sanitizeQuery(searchText).equals("null")) {
                    SQLiteQueryBuilder ftsQueryBuilder = new SQLiteQueryBuilder();
                    ftsQueryBuilder.setTables("monograph_drug_names_fts");
                    // The where clause is attached to the builder before its table is chosen. The
                    // search pattern here is built inline rather than through a local variable.
                    builder.where("monograph_drug_names.id IN (" + ftsQueryBuilder.buildQuery(new String[]{"docid"},
                            "name LIKE ?", null, null, null, null) + ")", "%" + searchText + "%");
                }
                // Names that are missing, or blank after trimming, are excluded. The group by on
                // the drug name id removes duplicates that come from a name linked to several
                // categories.
                return builder.table("monograph_drug_names LEFT OUTER JOIN monographs_categories ON monograph_drug_names.monograph_id=monographs_categories.monograph_id LEFT OUTER JOIN categories ON monographs_categories.category_id=categories.id")
                        .where("monograph_drug_names.id IS NOT NULL").where("monograph_drug_names.name IS NOT NULL")
                        .where("TRIM(monograph_drug_names.name) != \"\"")
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId).groupBy("monograph_drug_names.id");
            }
            // Certifications the current user has not added yet.
            case CERTIFICATIONS_AVAILABLE: {
                final String currentUserId = getCurrentUserId(uri);
                return builder.table("certifications")
                        .where("id NOT IN (SELECT certification_id FROM user_certifications WHERE user_id=?)",
                                currentUserId);
            }
            // The two join placeholders are filled in order with the category id from the URI and
            // then the current user id. The state join therefore picks the user's state for each
            // ase_flashcards row in that category.
            case CERTIFICATION_FLASHCARDS_USER_CERTIFICATION_ID_CATEGORY_ID: {
                final String userCertificationId = DatabaseContract.CertificationFlashcards.getUserCertificationId(uri);
                return builder.table("ase_flashcards LEFT OUTER JOIN flashcards ON ase_flashcards.id=flashcards.id LEFT OUTER JOIN flashcard_states ON ase_flashcards.id=flashcard_states.flashcard_id AND flashcard_states.category_id=? AND flashcard_states.user_id=?",
                        DatabaseContract.CertificationFlashcards.getCategoryId(uri),
                        getCurrentUserId(uri))
                        .where("user_certification_id=?", userCertificationId);
            }
            // Searches the current user's non-deleted monograph bookmarks. Bookmarks of other
            // types find no monograph, and the IS NOT NULL test drops them.
            case BOOKMARKS_BOOKMARKABLE_TYPE_MONOGRAPH: {
                final String currentUserId = getCurrentUserId(uri);
                final String searchText = DatabaseContract.Bookmarks.getBookmarkableTypeSearchQuery(uri);
                final String searchPattern = "%" + searchText + "%";
                SQLiteQueryBuilder ftsQueryBuilder = new SQLiteQueryBuilder();
                ftsQueryBuilder.setTables("monographs_fts");
                final String ftsQuery = ftsQueryBuilder.buildQuery(new String[]{"docid"},
                        "generic_name LIKE ? OR trade_names LIKE ?", null, null, null, null);
                return builder.table("bookmarks LEFT OUTER JOIN monographs ON bookmarks.bookmarkable_id=monographs.id AND bookmarks.bookmarkable_type='Monograph' AND bookmarks.user_id=? AND bookmarks.deleted=0",
                        currentUserId).where("monographs.id IS NOT NULL").where("monographs.id IN (" + ftsQuery + ")", searchPattern, searchPattern);
            }
            // Topic bookmark search. The user id fills the bookmark join and then the topic state
            // join; visibility comes from the topic's product association.
            case BOOKMARKS_BOOKMARKABLE_TYPE_TOPIC: {
                final String currentUserId = getCurrentUserId(uri);
                final String searchText = DatabaseContract.Bookmarks.getBookmarkableTypeSearchQuery(uri);
                final String searchPattern = "%" + searchText + "%";
                SQLiteQueryBuilder ftsQueryBuilder = new SQLiteQueryBuilder();
                ftsQueryBuilder.setTables("topics_fts");
                final String ftsQuery = ftsQueryBuilder.buildQuery(new String[]{"docid"},
                        "title LIKE ? OR content LIKE ?", null, null, null, null);
                return builder.table("bookmarks LEFT OUTER JOIN topics ON bookmarks.bookmarkable_id=topics.id AND bookmarks.bookmarkable_type='Topic' AND bookmarks.user_id=? AND bookmarks.deleted=0 LEFT OUTER JOIN product_associations ON topics.id=product_associations.asset_id AND product_associations.asset_type='Topic' LEFT OUTER JOIN topic_states ON topics.id=topic_states.topic_id AND topic_states.user_id=? AND topic_states.status='viewed' AND topic_states.deleted=0",
                        currentUserId, currentUserId).where("topics.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId).where("topics.id IN (" + ftsQuery + ")", searchPattern, searchPattern);
            }
            // Root topics (parent_id IS 0) that have a visible product association, with the
            // current user's view state joined.
            case PRODUCT_ASSOCIATIONS_TYPE_TOPIC: {
                final String currentUserId = getCurrentUserId(uri);
                return builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN topics ON product_associations.asset_id=topics.id AND product_associations.asset_type='Topic' LEFT OUTER JOIN topic_states ON topics.id=topic_states.topic_id AND topic_states.user_id=? AND topic_states.status='viewed' AND topic_states.deleted=0",
                        currentUserId).where("topics.id IS NOT NULL").where("topics.parent_id IS 0")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId);
            }
            // Root topics whose category has the given category type. Both the association and the
            // category must pass the visibility rules.
            case PRODUCT_ASSOCIATIONS_TYPE_TOPIC_CATEGORY_TYPES_TOPICS: {
                final String currentUserId = getCurrentUserId(uri);
                final String categoryTypeId = DatabaseContract.ProductAssociations.getCategoryTypeId(uri);
                return builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN topics ON product_associations.asset_id=topics.id AND product_associations.asset_type='Topic' LEFT OUTER JOIN topic_states ON topics.id=topic_states.topic_id AND topic_states.user_id=? AND topic_states.status='viewed' AND topic_states.deleted=0",
                        currentUserId).where("topics.id IS NOT NULL").where("topics.parent_id IS 0")
                        .where("categories.category_type_id=?", categoryTypeId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId);
            }
            // Root topics associated with one specific category.
            case PRODUCT_ASSOCIATIONS_TYPE_TOPIC_CATEGORIES_TOPICS: {
                final String currentUserId = getCurrentUserId(uri);
                final String categoryId = DatabaseContract.ProductAssociations.getCategoryId(uri);
                return builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN topics ON product_associations.asset_id=topics.id AND product_associations.asset_type='Topic' LEFT OUTER JOIN topic_states ON topics.id=topic_states.topic_id AND topic_states.user_id=? AND topic_states.status='viewed' AND topic_states.deleted=0",
                        currentUserId).where("topics.id IS NOT NULL").where("topics.parent_id IS 0")
                        .where("categories.id=?", categoryId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId);
            }
            // Attachments with a visible product association, with the user's attachment state
            // joined.
            case PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT: {
                final String currentUserId = getCurrentUserId(uri);
                return builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN attachments ON product_associations.asset_id=attachments.id AND product_associations.asset_type='Attachment' LEFT OUTER JOIN attachment_states ON attachments.id=attachment_states.attachment_id AND attachment_states.user_id=?",
                        currentUserId).where("attachments.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId);
            }
            // Attachments in categories of one category type.
            case PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_CATEGORY_TYPES_ATTACHMENTS: {
                final String currentUserId = getCurrentUserId(uri);
                final String categoryTypeId = DatabaseContract.ProductAssociations.getCategoryTypeId(uri);
                return builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN attachments ON product_associations.asset_id=attachments.id AND product_associations.asset_type='Attachment' LEFT OUTER JOIN attachment_states ON attachments.id=attachment_states.attachment_id AND attachment_states.user_id=?",
                        currentUserId).where("attachments.id IS NOT NULL")
                        .where("categories.category_type_id=?", categoryTypeId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId);
            }
            // Attachments in one category.
            case PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_CATEGORIES_ATTACHMENTS: {
                final String currentUserId = getCurrentUserId(uri);
                final String categoryId = DatabaseContract.ProductAssociations.getCategoryId(uri);
                return builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN attachments ON product_associations.asset_id=attachments.id AND product_associations.asset_type='Attachment' LEFT OUTER JOIN attachment_states ON attachments.id=attachment_states.attachment_id AND attachment_states.user_id=?",
                        currentUserId).where("attachments.id IS NOT NULL").where("categories.id=?", categoryId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId);
            }
            // Every visible flashcard in every visible category, with the user's state, category
            // state and bookmark joined on each row.
            case PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD: {
                final String currentUserId = getCurrentUserId(uri);
                return builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND categories.id=flashcard_states.category_id AND flashcard_states.user_id=? LEFT OUTER JOIN category_states ON categories.id=category_states.category_id AND category_states.user_id=? LEFT OUTER JOIN bookmarks ON bookmarks.bookmarkable_id=flashcards.id AND bookmarks.bookmarkable_type='Flashcard' AND bookmarks.context_id=categories.id AND bookmarks.context_type='Category' AND bookmarks.user_id=? AND bookmarks.deleted=0 LEFT OUTER JOIN asset_associations ON asset_associations.id=( SELECT asset_associations.id FROM groupings LEFT OUTER JOIN asset_associations ON asset_associations.asset_a_id=groupings.id AND asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_associations.asset_b_id=flashcards.id AND asset_associations.asset_b_type='V3Flashcard' AND asset_associations.asset_b_context IS NULL LEFT OUTER JOIN product_associations ON product_associations.asset_id=asset_associations.asset_a_id AND product_associations.asset_type='Grouping' AND product_associations.category_id IS 0 AND product_associations.visibility IS 1 WHERE groupings.id IS NOT NULL  AND groupings.grouping_type='Standard' AND asset_associations.id IS NOT NULL  AND product_associations.id IS NOT NULL )",
                        currentUserId, currentUserId, currentUserId).where("flashcards.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId);
            }
            // Visible flashcards limited to categories of one category type.
            case PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_CATEGORY_TYPES_FLASHCARDS: {
                final String currentUserId = getCurrentUserId(uri);
                final String categoryTypeId = DatabaseContract.ProductAssociations.getCategoryTypeId(uri);
                return builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND categories.id=flashcard_states.category_id AND flashcard_states.user_id=? LEFT OUTER JOIN category_states ON categories.id=category_states.category_id AND category_states.user_id=? LEFT OUTER JOIN bookmarks ON bookmarks.bookmarkable_id=flashcards.id AND bookmarks.bookmarkable_type='Flashcard' AND bookmarks.context_id=categories.id AND bookmarks.context_type='Category' AND bookmarks.user_id=? AND bookmarks.deleted=0 LEFT OUTER JOIN asset_associations ON asset_associations.id=( SELECT asset_associations.id FROM groupings LEFT OUTER JOIN asset_associations ON asset_associations.asset_a_id=groupings.id AND asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_associations.asset_b_id=flashcards.id AND asset_associations.asset_b_type='V3Flashcard' AND asset_associations.asset_b_context IS NULL LEFT OUTER JOIN product_associations ON product_associations.asset_id=asset_associations.asset_a_id AND product_associations.asset_type='Grouping' AND product_associations.category_id IS 0 AND product_associations.visibility IS 1 WHERE groupings.id IS NOT NULL  AND groupings.grouping_type='Standard' AND asset_associations.id IS NOT NULL  AND product_associations.id IS NOT NULL )",
                        currentUserId, currentUserId, currentUserId).where("flashcards.id IS NOT NULL")
                        .where("categories.category_type_id=?", categoryTypeId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId);
            }
            // Visible flashcards in one category. Unlike the status-filtered cases, this one has
            // no category-id 0 shortcut.
            case PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_CATEGORIES_FLASHCARDS: {
                final String currentUserId = getCurrentUserId(uri);
                final String categoryId = DatabaseContract.ProductAssociations.getCategoryId(uri);
                return builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND categories.id=flashcard_states.category_id AND flashcard_states.user_id=? LEFT OUTER JOIN category_states ON categories.id=category_states.category_id AND category_states.user_id=? LEFT OUTER JOIN bookmarks ON bookmarks.bookmarkable_id=flashcards.id AND bookmarks.bookmarkable_type='Flashcard' AND bookmarks.context_id=categories.id AND bookmarks.context_type='Category' AND bookmarks.user_id=? AND bookmarks.deleted=0 LEFT OUTER JOIN asset_associations ON asset_associations.id=( SELECT asset_associations.id FROM groupings LEFT OUTER JOIN asset_associations ON asset_associations.asset_a_id=groupings.id AND asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_associations.asset_b_id=flashcards.id AND asset_associations.asset_b_type='V3Flashcard' AND asset_associations.asset_b_context IS NULL LEFT OUTER JOIN product_associations ON product_associations.asset_id=asset_associations.asset_a_id AND product_associations.asset_type='Grouping' AND product_associations.category_id IS 0 AND product_associations.visibility IS 1 WHERE groupings.id IS NOT NULL  AND groupings.grouping_type='Standard' AND asset_associations.id IS NOT NULL  AND product_associations.id IS NOT NULL )",
                        currentUserId, currentUserId, currentUserId).where("categories.id=?", categoryId)
                        .where("flashcards.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId);
            }
            // The categories a given flashcard belongs to. There is one row per visible category
            // association.
            case PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_FLASHCARDS_CATEGORIES: {
                final String currentUserId = getCurrentUserId(uri);
                final String flashcardId = DatabaseContract.ProductAssociations.getFlashcardId(uri);
                return builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND categories.id=flashcard_states.category_id AND flashcard_states.user_id=? LEFT OUTER JOIN category_states ON categories.id=category_states.category_id AND category_states.user_id=? LEFT OUTER JOIN bookmarks ON bookmarks.bookmarkable_id=flashcards.id AND bookmarks.bookmarkable_type='Flashcard' AND bookmarks.context_id=categories.id AND bookmarks.context_type='Category' AND bookmarks.user_id=? AND bookmarks.deleted=0 LEFT OUTER JOIN asset_associations ON asset_associations.id=( SELECT asset_associations.id FROM groupings LEFT OUTER JOIN asset_associations ON asset_associations.asset_a_id=groupings.id AND asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_associations.asset_b_id=flashcards.id AND asset_associations.asset_b_type='V3Flashcard' AND asset_associations.asset_b_context IS NULL LEFT OUTER JOIN product_associations ON product_associations.asset_id=asset_associations.asset_a_id AND product_associations.asset_type='Grouping' AND product_associations.category_id IS 0 AND product_associations.visibility IS 1 WHERE groupings.id IS NOT NULL  AND groupings.grouping_type='Standard' AND asset_associations.id IS NOT NULL  AND product_associations.id IS NOT NULL )",
                        currentUserId, currentUserId, currentUserId).where("flashcards.id=?", flashcardId)
                        .where("categories.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId);
            }
            // A single flashcard within a single category, carrying the user's state for that
            // pair.
            case PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_FLASHCARD_ID_CATEGORY_ID: {
                final String currentUserId = getCurrentUserId(uri);
                final String flashcardCategoryFlashcardId = DatabaseContract.ProductAssociations.getFlashcardCategoryFlashcardId(uri);
                final String flashcardCategoryCategoryId = DatabaseContract.ProductAssociations.getFlashcardCategoryCategoryId(uri);
                return builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND categories.id=flashcard_states.category_id AND flashcard_states.user_id=? LEFT OUTER JOIN category_states ON categories.id=category_states.category_id AND category_states.user_id=? LEFT OUTER JOIN bookmarks ON bookmarks.bookmarkable_id=flashcards.id AND bookmarks.bookmarkable_type='Flashcard' AND bookmarks.context_id=categories.id AND bookmarks.context_type='Category' AND bookmarks.user_id=? AND bookmarks.deleted=0 LEFT OUTER JOIN asset_associations ON asset_associations.id=( SELECT asset_associations.id FROM groupings LEFT OUTER JOIN asset_associations ON asset_associations.asset_a_id=groupings.id AND asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_associations.asset_b_id=flashcards.id AND asset_associations.asset_b_type='V3Flashcard' AND asset_associations.asset_b_context IS NULL LEFT OUTER JOIN product_associations ON product_associations.asset_id=asset_associations.asset_a_id AND product_associations.asset_type='Grouping' AND product_associations.category_id IS 0 AND product_associations.visibility IS 1 WHERE groupings.id IS NOT NULL  AND groupings.grouping_type='Standard' AND asset_associations.id IS NOT NULL  AND product_associations.id IS NOT NULL )",
                        currentUserId, currentUserId, currentUserId)
                        .where("categories.id=?", flashcardCategoryCategoryId)
                        .where("flashcards.id=?", flashcardCategoryFlashcardId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId);
            }
            // Learning modules reachable through visible product associations in visible
            // categories.
            case PRODUCT_ASSOCIATIONS_TYPE_LEARNING_MODULE: {
                final String currentUserId = getCurrentUserId(uri);
                return builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN learning_modules ON product_associations.asset_id=learning_modules.id AND product_associations.asset_type='LearningModule'")
                        .where("learning_modules.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId);
            }
            // Learning modules joined through their sections to associated assets. Grouping assets
            // are expanded to the flashcards or topics inside them, and the current user's
            // association states are attached. The group by on learning_modules.id collapses this
            // back to one row per module, so the caller's projection can aggregate progress.
            case PRODUCT_ASSOCIATIONS_TYPE_LEARNING_MODULE_STATES: {
                final String currentUserId = getCurrentUserId(uri);
                return builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN learning_modules ON product_associations.asset_id=learning_modules.id AND product_associations.asset_type='LearningModule' LEFT OUTER JOIN module_sections ON learning_modules.id=module_sections.learning_module_id LEFT OUTER JOIN asset_associations ON module_sections.id=asset_associations.asset_a_id AND asset_associations.asset_a_type='ModuleSection' LEFT OUTER JOIN asset_associations AS grouping_asset_associations ON asset_associations.asset_b_id=grouping_asset_associations.asset_a_id AND asset_associations.asset_b_type='Grouping' AND (grouping_asset_associations.asset_b_type='V3Flashcard' OR grouping_asset_associations.asset_b_type='Topic') LEFT OUTER JOIN asset_association_states ON (asset_associations.id=asset_association_states.asset_association_id OR grouping_asset_associations.id=asset_association_states.asset_association_id) AND asset_association_states.user_id=?",
                        currentUserId).where("learning_modules.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId).groupBy("learning_modules.id");
            }
            // The same progress join as above, limited to one category type.
            case PRODUCT_ASSOCIATIONS_TYPE_LEARNING_MODULE_CATEGORY_TYPES_LEARNING_MODULES: {
                final String currentUserId = getCurrentUserId(uri);
                final String categoryTypeId = DatabaseContract.ProductAssociations.getCategoryTypeId(uri);
                return builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN learning_modules ON product_associations.asset_id=learning_modules.id AND product_associations.asset_type='LearningModule' LEFT OUTER JOIN module_sections ON learning_modules.id=module_sections.learning_module_id LEFT OUTER JOIN asset_associations ON module_sections.id=asset_associations.asset_a_id AND asset_associations.asset_a_type='ModuleSection' LEFT OUTER JOIN asset_associations AS grouping_asset_associations ON asset_associations.asset_b_id=grouping_asset_associations.asset_a_id AND asset_associations.asset_b_type='Grouping' AND (grouping_asset_associations.asset_b_type='V3Flashcard' OR grouping_asset_associations.asset_b_type='Topic') LEFT OUTER JOIN asset_association_states ON (asset_associations.id=asset_association_states.asset_association_id OR grouping_asset_associations.id=asset_association_states.asset_association_id) AND asset_association_states.user_id=?",
                        currentUserId).where("learning_modules.id IS NOT NULL")
                        .where("categories.category_type_id=?", categoryTypeId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId).groupBy("learning_modules.id");
            }
            // Groupings associated with categories of one category type, joined with the category
            // type itself.
            case PRODUCT_ASSOCIATIONS_TYPE_INTERACTIVE_CASE_STUDIES: {
                final String currentUserId = getCurrentUserId(uri);
                final String categoryTypeId = DatabaseContract.ProductAssociations.getCategoryTypeId(uri);
                return builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN category_types ON categories.category_type_id=category_types.id LEFT OUTER JOIN groupings ON product_associations.asset_id=groupings.id AND product_associations.asset_type='Grouping'")
                        .where("groupings.id IS NOT NULL").where("categories.category_type_id=?", categoryTypeId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId);
            }
            // A topic together with its product association that has no category (category_id IS
            // 0). The visibility rule then decides whether the topic is returned at all.
            case PRODUCT_ASSOCIATIONS_TYPE_TOPIC_TOPIC_ID: {
                final String currentUserId = getCurrentUserId(uri);
                final String topicId = DatabaseContract.ProductAssociations.getTopicIdUri(uri);
                return builder.table("topics LEFT OUTER JOIN product_associations ON topics.id=product_associations.asset_id AND product_associations.asset_type='Topic' AND product_associations.category_id IS 0")
                        .where("topics.id=?", topicId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId);
            }
            // An attachment with its product association that has no category, returned only when
            // that association is visible or the user is a previewer.
            case PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_ATTACHMENT_ID: {
                final String currentUserId = getCurrentUserId(uri);
                final String attachmentId = DatabaseContract.ProductAssociations.getAttachmentIdUri(uri);
                return builder.table("attachments LEFT OUTER JOIN product_associations ON attachments.id=product_associations.asset_id AND product_associations.asset_type='Attachment' AND product_associations.category_id IS 0")
                        .where("attachments.id=?", attachmentId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId);
            }
            // A flashcard with its product association that has no category, under the same
            // visibility rule.
            case PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_FLASHCARD_ID: {
                final String currentUserId = getCurrentUserId(uri);
                final String flashcardId = DatabaseContract.ProductAssociations.getFlashcardIdUri(uri);
                return builder.table("flashcards LEFT OUTER JOIN product_associations ON flashcards.id=product_associations.asset_id AND product_associations.asset_type='V3Flashcard' AND product_associations.category_id IS 0")
                        .where("flashcards.id=?", flashcardId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId);
            }
            // Attachments linked to a flashcard's question context. The context is compared with
            // COLLATE NOCASE, so 'Question' and 'question' both match. The attachment's own
            // product association must be visible.
            case ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_ATTACHMENT: {
                final String currentUserId = getCurrentUserId(uri);
                final String flashcardId = DatabaseContract.AssetAssociations.getFlashcardId(uri);
                return builder.table("asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_a_id=flashcards.id AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='question' COLLATE NOCASE AND asset_associations.asset_b_type='Attachment' LEFT OUTER JOIN attachments ON asset_associations.asset_b_id=attachments.id LEFT OUTER JOIN product_associations ON attachments.id=product_associations.asset_id AND product_associations.asset_type='Attachment' AND product_associations.category_id IS 0")
                        .where("flashcards.id=?", flashcardId).where("attachments.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId);
            }
            // The same lookup, for attachments linked to the flashcard's rationale context.
            case ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_RATIONALE_TYPE_ATTACHMENT: {
                final String currentUserId = getCurrentUserId(uri);
                final String flashcardId = DatabaseContract.AssetAssociations.getFlashcardId(uri);
                return builder.table("asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_a_id=flashcards.id AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='rationale' COLLATE NOCASE AND asset_associations.asset_b_type='Attachment' LEFT OUTER JOIN attachments ON asset_associations.asset_b_id=attachments.id LEFT OUTER JOIN product_associations ON attachments.id=product_associations.asset_id AND product_associations.asset_type='Attachment' AND product_associations.category_id IS 0")
                        .where("flashcards.id=?", flashcardId).where("attachments.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId);
            }
            // Topics linked from a flashcard's question context, with the topic's visibility
            // checked.
            case ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_TOPIC: {
                final String currentUserId = getCurrentUserId(uri);
                final String flashcardId = DatabaseContract.AssetAssociations.getFlashcardId(uri);
                return builder.table("asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_a_id=flashcards.id AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='question' COLLATE NOCASE AND asset_associations.asset_b_type='Topic' LEFT OUTER JOIN topics ON asset_associations.asset_b_id=topics.id LEFT OUTER JOIN product_associations ON topics.id=product_associations.asset_id AND product_associations.asset_type='Topic' AND product_associations.category_id IS 0")
                        .where("flashcards.id=?", flashcardId).where("topics.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId);
            }
            // Topics linked from a flashcard's rationale context.
            case ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_RATIONALE_TYPE_TOPIC: {
                final String currentUserId = getCurrentUserId(uri);
                final String flashcardId = DatabaseContract.AssetAssociations.getFlashcardId(uri);
                return builder.table("asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_a_id=flashcards.id AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='rationale' COLLATE NOCASE AND asset_associations.asset_b_type='Topic' LEFT OUTER JOIN topics ON asset_associations.asset_b_id=topics.id LEFT OUTER JOIN product_associations ON topics.id=product_associations.asset_id AND product_associations.asset_type='Topic' AND product_associations.category_id IS 0")
                        .where("flashcards.id=?", flashcardId).where("topics.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId);
            }
            // Flashcards linked from another flashcard's question. Here the join runs on asset_b,
            // and the source card is matched by asset_a_id, not through a flashcards join.
            case ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_FLASHCARD: {
                final String currentUserId = getCurrentUserId(uri);
                final String flashcardId = DatabaseContract.AssetAssociations.getFlashcardId(uri);
                return builder.table("asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_b_id=flashcards.id AND asset_associations.asset_b_type='V3Flashcard' AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='question' COLLATE NOCASE LEFT OUTER JOIN product_associations ON flashcards.id=product_associations.asset_id AND product_associations.asset_type='V3Flashcard' AND product_associations.category_id IS 0")
                        .where("asset_associations.asset_a_id =?", flashcardId).where("flashcards.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId);
            }
            // Flashcards linked from another flashcard's rationale, matched the same way on
            // asset_a_id.
            case ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_RATIONALE_TYPE_FLASHCARD: {
                final String currentUserId = getCurrentUserId(uri);
                final String flashcardId = DatabaseContract.AssetAssociations.getFlashcardId(uri);
                return builder.table("asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_b_id=flashcards.id AND asset_associations.asset_b_type='V3Flashcard' AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='rationale' COLLATE NOCASE LEFT OUTER JOIN product_associations ON flashcards.id=product_associations.asset_id AND product_associations.asset_type='V3Flashcard' AND product_associations.category_id IS 0")
                        .where("asset_associations.asset_a_id =?", flashcardId).where("flashcards.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId);
            }
            // Associations whose source is the topic, with no context or the context 'primary
            // action'. No visibility filter is applied.
            case ASSET_ASSOCIATIONS_TYPE_TOPIC_PRIMARY_ACTION: {
                final String topicId = DatabaseContract.AssetAssociations.getTopicId(uri);
                return builder.table("asset_associations LEFT OUTER JOIN topics ON asset_associations.asset_a_id=topics.id AND asset_associations.asset_a_type='Topic' AND (asset_associations.asset_a_context IS NULL OR asset_associations.asset_a_context='primary action' COLLATE NOCASE)")
                        .where("topics.id=?", topicId);
            }
            // Associations in the topic's 'asset tray' context.
            case ASSET_ASSOCIATIONS_TYPE_TOPIC_ASSET_TRAY: {
                final String topicId = DatabaseContract.AssetAssociations.getTopicId(uri);
                return builder.table("asset_associations LEFT OUTER JOIN topics ON asset_associations.asset_a_id=topics.id AND asset_associations.asset_a_type='Topic' AND asset_associations.asset_a_context='asset tray' COLLATE NOCASE")
                        .where("topics.id=?", topicId);
            }
            // Attachments linked into a topic's content context, filtered by each attachment's
            // visibility.
            case ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_ATTACHMENT: {
                final String currentUserId = getCurrentUserId(uri);
                final String topicId = DatabaseContract.AssetAssociations.getTopicId(uri);
                return builder.table("asset_associations LEFT OUTER JOIN topics ON asset_associations.asset_a_id=topics.id AND asset_associations.asset_a_type='Topic' AND asset_associations.asset_a_context='content' COLLATE NOCASE AND asset_associations.asset_b_type='Attachment' LEFT OUTER JOIN attachments ON asset_associations.asset_b_id=attachments.id LEFT OUTER JOIN product_associations ON attachments.id=product_associations.asset_id AND product_associations.asset_type='Attachment' AND product_associations.category_id IS 0")
                        .where("topics.id=?", topicId).where("attachments.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId);
            }
            // Flashcards linked into a topic's content context.
            case ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_FLASHCARD: {
                final String currentUserId = getCurrentUserId(uri);
                final String topicId = DatabaseContract.AssetAssociations.getTopicId(uri);
                return builder.table("asset_associations LEFT OUTER JOIN topics ON asset_associations.asset_a_id=topics.id AND asset_associations.asset_a_type='Topic' AND asset_associations.asset_a_context='content' COLLATE NOCASE AND asset_associations.asset_b_type='V3Flashcard' LEFT OUTER JOIN flashcards ON asset_associations.asset_b_id=flashcards.id LEFT OUTER JOIN product_associations ON flashcards.id=product_associations.asset_id AND product_associations.asset_type='V3Flashcard' AND product_associations.category_id IS 0")
                        .where("topics.id=?", topicId).where("flashcards.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId);
            }
            // Topics linked from another topic's content. As with the flashcard-to-flashcard case,
            // the target is joined on asset_b and the source is matched by asset_a_id.
            case ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_TOPIC: {
                final String currentUserId = getCurrentUserId(uri);
                final String topicId = DatabaseContract.AssetAssociations.getTopicId(uri);
                return builder.table("asset_associations LEFT OUTER JOIN topics ON asset_associations.asset_b_id=topics.id AND asset_associations.asset_b_type='Topic' AND asset_associations.asset_a_type='Topic' AND asset_associations.asset_a_context='content' COLLATE NOCASE LEFT OUTER JOIN product_associations ON topics.id=product_associations.asset_id AND product_associations.asset_type='Topic' AND product_associations.category_id IS 0")
                        .where("asset_associations.asset_a_id =?", topicId).where("topics.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId);
            }
            // Exhibit groupings attached to a flashcard's question. Only groupings whose type is
            // 'Exhibit' are kept.
            case ASSET_ASSOCIATIONS_TYPE_EXHIBIT_GROUPING: {
                final String currentUserId = getCurrentUserId(uri);
                final String exhibitFlashcardId = DatabaseContract.AssetAssociations.getExhibitFlashcardId(uri);
                return builder.table("asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_a_id=flashcards.id AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='question' COLLATE NOCASE AND asset_associations.asset_b_type='Grouping' LEFT OUTER JOIN groupings ON asset_associations.asset_b_id=groupings.id LEFT OUTER JOIN product_associations ON groupings.id=product_associations.asset_id AND product_associations.asset_type='Grouping' AND product_associations.category_id IS 0")
                        .where("flashcards.id=?", exhibitFlashcardId).where("groupings.id IS NOT NULL")
                        .where("groupings.grouping_type=?", "Exhibit")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId);
            }
            // Topics inside one grouping. Visibility is checked on the grouping's product
            // association, not on each topic's.
            case ASSET_ASSOCIATIONS_TYPE_GROUPING_TOPICS: {
                final String currentUserId = getCurrentUserId(uri);
                final String groupingId = DatabaseContract.AssetAssociations.getGroupingId(uri);
                return builder.table("asset_associations LEFT OUTER JOIN groupings ON asset_associations.asset_a_id=groupings.id AND asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_associations.asset_b_type='Topic' LEFT OUTER JOIN topics ON asset_associations.asset_b_id=topics.id LEFT OUTER JOIN product_associations ON groupings.id=product_associations.asset_id AND product_associations.asset_type='Grouping' AND product_associations.category_id IS 0")
                        .where("groupings.id=?", groupingId).where("topics.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId);
            }
            // Associations from one module section, with the current user's state for each. The
            // type, context and user conditions sit in the ON clause, so associations that do not
            // meet them still return, with NULL state columns.
            case ASSET_ASSOCIATIONS_TYPE_MODULE_SECTION_ASSET_ASSOCIATION: {
                final String currentUserId = getCurrentUserId(uri);
                final String moduleSectionId = DatabaseContract.AssetAssociations.getModuleSectionId(uri);
                return builder.table("asset_associations LEFT OUTER JOIN asset_association_states ON asset_associations.id=asset_association_states.asset_association_id AND asset_associations.asset_a_type='ModuleSection' AND asset_associations.asset_a_context IS NULL AND asset_association_states.user_id=?",
                        currentUserId).where("asset_associations.asset_a_id=?", moduleSectionId)
                        .where("asset_associations.id IS NOT NULL");
            }
            // Associations from one grouping, with state joined in the same way as for module
            // sections.
            case ASSET_ASSOCIATIONS_TYPE_GROUPING_ASSET_ASSOCIATION: {
                final String currentUserId = getCurrentUserId(uri);
                final String groupingId = DatabaseContract.AssetAssociations.getGroupingId(uri);
                return builder.table("asset_associations LEFT OUTER JOIN asset_association_states ON asset_associations.id=asset_association_states.asset_association_id AND asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_association_states.user_id=?",
                        currentUserId).where("asset_associations.asset_a_id=?", groupingId)
                        .where("asset_associations.id IS NOT NULL");
            }
            // Widgets of every mobile dashboard that matches the user's classification. A hidden
            // widget link is returned only to previewers.
            case APP_DASHBOARDS_ALL_DASHBOARD_WIDGETS: {
                final String currentUserId = getCurrentUserId(uri);
                return builder.table("app_dashboards LEFT OUTER JOIN app_dashboards_dashboard_widgets ON app_dashboards.id=app_dashboards_dashboard_widgets.app_dashboard_id LEFT OUTER JOIN dashboard_widgets ON app_dashboards_dashboard_widgets.dashboard_widget_id=dashboard_widgets.id")
                        .where("app_dashboards.platform=?", "mobile")
                        .where("(IFNULL(app_dashboards.user_classification, '') IS (SELECT IFNULL(user.classification, '') FROM user WHERE user.id=?))",
                                currentUserId)
                        .where("(app_dashboards_dashboard_widgets.hidden IS 0 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId);
            }
            // Widgets of one mobile dashboard chosen by id. There is no classification check here.
            case APP_DASHBOARD_ID_DASHBOARD_WIDGETS: {
                final String currentUserId = getCurrentUserId(uri);
                final String appDashboardId = DatabaseContract.AppDashboards.getAppDashboardId(uri);
                return builder.table("app_dashboards LEFT OUTER JOIN app_dashboards_dashboard_widgets ON app_dashboards.id=app_dashboards_dashboard_widgets.app_dashboard_id LEFT OUTER JOIN dashboard_widgets ON app_dashboards_dashboard_widgets.dashboard_widget_id=dashboard_widgets.id")
                        .where("app_dashboards.id=?", appDashboardId).where("app_dashboards.platform=?", "mobile")
                        .where("(app_dashboards_dashboard_widgets.hidden IS 0 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId);
            }
            // The profile configuration for one column name, limited to configurations whose
            // classification matches the user's. An unset classification on both sides counts as a
            // match.
            case USER_PROFILE_CONFIGURATIONS_USER_PROFILE_COLUMN_NAME: {
                final String userProfileColumnName = DatabaseContract.UserProfileConfigurations.getUserProfileConfigurationUserProfileColumnName(uri);
                final String currentUserId = getCurrentUserId(uri);
                return builder.table("user_profile_configuration LEFT OUTER JOIN classifications ON user_profile_configuration.classification_id=classifications.id")
                        .where("user_profile_column_name=?", userProfileColumnName)
                        .where("(IFNULL(classifications.name, '') IS (SELECT IFNULL(user.classification, '') FROM user WHERE user.id=?))",
                                currentUserId);
            }
            // Decks shown on one dashboard widget, with each deck's icon attachment. Links whose
            // deck is missing are dropped.
            case DASHBOARD_WIDGETS_DECKS_DECKS: {
                final String dashboardWidgetId = DatabaseContract.DashboardWidgetsDecks.getDashboardWidgetId(uri);
                return builder.table("dashboard_widgets_decks LEFT OUTER JOIN decks ON dashboard_widgets_decks.deck_id=decks.id LEFT OUTER JOIN attachments ON decks.icon_id=attachments.id")
                        .where("decks.id IS NOT NULL")
                        .where("dashboard_widgets_decks.dashboard_widget_id=?", dashboardWidgetId);
            }
            // Categories that have flashcard states, limited to categories whose type is used by a
            // navigation item that points to flashcard or quiz categories. The flashcard_states
            // join has no user condition.
            case CATEGORIES_RESUME: {
                final String currentUserId = getCurrentUserId(uri);
                return builder.table("categories LEFT OUTER JOIN flashcard_states ON categories.id=flashcard_states.category_id LEFT OUTER JOIN navigation_items ON categories.category_type_id=navigation_items.resource_id LEFT OUTER JOIN product_associations ON categories.id=product_associations.category_id AND product_associations.asset_type='V3Flashcard' AND flashcard_states.flashcard_id=product_associations.asset_id")
                        .where("categories.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                currentUserId)
                        .where("navigation_items.navigation_destination=? OR navigation_items.navigation_destination=?",
                                "flashcard_categories", "quiz_categories");
            }
            // Codes the matcher knows but that have no read query here end up at this branch.
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
    }

    /**
     * Builds a simple selection for the given URI by matching it to a table or row query.
     */
    private SelectionBuilder buildSimpleSelection(Uri uri) {
        // Builds the write-side selection used by update and delete. It matches the URI directly
        // and mostly returns the bare table, so writes touch one table and are not affected by the
        // read-side joins. The selection and arguments passed by the caller are added afterwards.
        final SelectionBuilder builder = new SelectionBuilder();
        final DatabaseUriEnum matched = mUriMatcher.matchUri(uri);
        switch (matched) {

            // Unlike the read path, the state lists here are not scoped to a user. A bulk update
            // or delete reaches all users' rows unless the caller's selection narrows it.
            case CATEGORY_STATES: {
                return builder.table("category_states");
            }

            case FLASHCARD_STATES: {
                return builder.table("flashcard_states");
            }

            // Writes to one flashcard/category state keep the user and reset filters, so they
            // affect only the current user's live state.
            case FLASHCARD_STATE_FLASHCARD_ID_CATEGORY_ID: {
                final String userId = getCurrentUserId(uri);
                final String flashcardId = DatabaseContract.FlashcardStates.getFlashcardId(uri);
                final String categoryId = DatabaseContract.FlashcardStates.getCategoryId(uri);
                return builder.table("flashcard_states")
                        .where("flashcard_id=? AND category_id=?", flashcardId, categoryId)
                        .where("(last_reset_at IS NULL OR last_reset_at < mobile_created_at)")
                        .where("user_id=?", userId);
            }

            // Tables written as a whole. The table name comes from the matched enum value, and the
            // caller's selection picks the rows.
            case PURCHASE_ORDERS:
            case FLASHCARDS:
            case CATEGORIES:
            case CATEGORY_TYPES:
            case ANSWERS:
            case IMAGES:
            case MATHML_IMAGES:
            case CASES:
            case MNEMONICS:
            case PRODUCT_VAR_TYPES:
            case PRODUCT_VARS:
            case APP:
            case WEB_PAGES:
            case EXAM_STRATEGIES:
            case STUDY_STRATEGIES:
            case PURCHASE_ORDER_TYPES:
            case CATEGORY_STATUSES:
            case FLASHCARD_STATUSES:
            case USER:
            case NAVIGATION_ICONS:
            case NAVIGATION_GROUPS:
            case NAVIGATION_ITEMS:
            case ATTACHMENTS:
            case CROSS_SELLS:
            case HOTSPOTS:
            case MNEMONIC_SUBTOPICS:
            case EXHIBITS:
            case THEMES:
            case CERTIFICATIONS:
            case CERTIFICATION_FLASHCARDS:
            case MONOGRAPHS:
            case MONOGRAPH_DRUG_NAMES:
            case MONOGRAPHS_CATEGORIES:
            case ANNOTATIONS:
            case TOPICS:
            case ASSET_ASSOCIATIONS:
            case PRODUCT_ASSOCIATIONS:
            case APP_DASHBOARDS:
            case DASHBOARD_WIDGETS:
            case APP_DASHBOARDS_DASHBOARD_WIDGETS:
            case GROUPINGS:
            case CLASSIFICATIONS:
            case USER_PROFILE_CONFIGURATIONS:
            case LEARNING_MODULES:
            case MODULE_SECTIONS:
            case CARDS:
            case DECKS:
            case DASHBOARD_WIDGETS_DECKS:
            case PURCHASE_ORDERS_CATEGORIES:
            case PURCHASE_ORDERS_NAVIGATION_ITEMS:
            case PURCHASE_ORDERS_ATTACHMENTS:
            case PURCHASE_ORDERS_FEATURES:
            case PURCHASE_ORDERS_LEARNING_MODULES:
            case FLASHCARDS_IMAGES:
            case FLASHCARDS_MNEMONICS:
            case FLASHCARDS_ATTACHMENTS:
            case CASES_IMAGES:
            case CATEGORIES_MNEMONICS:
            case CATEGORIES_WEB_PAGES:
            case MNEMONICS_IMAGES:
            case QUESTIONNAIRE_STATES: {
                // Plain table access; the table name comes from the matched URI type
                return builder.table(matched.table);
            }

            // Writes to a single purchase order by id.
            case PURCHASE_ORDER_ID: {
                final String id = DatabaseContract.PurchaseOrders.getPurchaseOrderId(uri);
                return builder.table("purchase_orders").where("id=?", id);
            }

            // Link-table paths write the link rows for the parent id given in the path, not the
            // linked records themselves.
            case FLASHCARDS_ID_IMAGES: {
                final String id = DatabaseContract.Flashcards.getFlashcardId(uri);
                return builder.table("flashcards_images")
                        .where("flashcard_id=?", id);
            }

            case FLASHCARDS_ID_MNEMONICS: {
                final String id = DatabaseContract.Flashcards.getFlashcardId(uri);
                return builder.table("flashcards_mnemonics")
                        .where("flashcard_id=?", id);
            }

            case FLASHCARDS_ID_ATTACHMENTS: {
                final String id = DatabaseContract.Flashcards.getFlashcardId(uri);
                return builder.table("flashcards_attachments")
                        .where("flashcard_id=?", id);
            }

            case CATEGORIES_ID_MNEMONICS: {
                final String id = DatabaseContract.Categories.getCategoryId(uri);
                return builder.table("categories_mnemonics")
                        .where("category_id=?", id);
            }

            case CATEGORIES_ID_WEB_PAGES: {
                final String id = DatabaseContract.Categories.getCategoryId(uri);
                return builder.table("categories_web_pages")
                        .where("category_id=?", id);
            }

            // Sync history rows for one asset URI, shared across users.
            case SYNC_HISTORY_ASSET_URI: {
                final String assetUri = DatabaseContract.SyncHistory.getAssetUri(uri);
                return builder.table("sync_history").where(
                        "asset_uri=?", assetUri
                );
            }

            // Sync user history limited to the current user and one asset URI.
            case SYNC_USER_HISTORY_ASSET_URI: {
                final String userId = getCurrentUserId(uri);
                final String assetUri = DatabaseContract.SyncUserHistory.getAssetUri(uri);
                return builder.table("sync_user_history").where(
                        "asset_uri=?", assetUri
                ).where("user_id=?", userId);
            }

            case CASES_ID_IMAGES: {
                final String id = DatabaseContract.Cases.getCaseId(uri);
                return builder.table("cases_images").where("case_id=?", id);
            }

            case MNEMONICS_ID_IMAGES: {
                final String id = DatabaseContract.Mnemonics.getMnemonicId(uri);
                return builder.table("mnemonics_images").where("mnemonic_id=?", id);
            }

            // User row by the id in the path.
            case USER_ID: {
                final String id = DatabaseContract.User.getUserId(uri);
                return builder.table("user").where(
                        "id=?", id
                );
            }

            // Bulk writes on the per-user tables below have no user filter in this method.
            case PURCHASE_RECEIPTS: {
                return builder.table("purchase_receipts");
            }

            case USER_STATES: {
                return builder.table("user_states");
            }

            case BOOKMARKS: {
                return builder.table("bookmarks");
            }

            case HIGHLIGHTS: {
                return builder.table("highlights");
            }

            case NOTES: {
                return builder.table("notes");
            }

            case TOPIC_STATES: {
                return builder.table("topic_states");
            }

            case ASSET_ASSOCIATION_STATES: {
                return builder.table("asset_association_states");
            }

            case QUESTIONS_ANSWERED_COUNT_STATES: {
                return builder.table("questions_answered_count_states");
            }

            case ATTACHMENT_STATES: {
                return builder.table("attachment_states");
            }

            case FLASHCARD_STATES_ANSWERS: {
                return builder.table("flashcard_states_answers");
            }

            case NAVIGATION_ICONS_ID: {
                final String id = DatabaseContract.NavigationIcons.getNavigationIconId(uri);
                return builder.table("navigation_icons").where(
                        "id=?", id
                );
            }

            case NAVIGATION_GROUPS_ID: {
                final String id = DatabaseContract.NavigationGroups.getNavigationGroupId(uri);
                return builder.table("navigation_groups").where(
                        "id=?", id
                );
            }

            case NAVIGATION_ITEMS_ID: {
                final String id = DatabaseContract.NavigationItems.getNavigationItemId(uri);
                return builder.table("navigation_items").where(
                        "id=?", id
                );
            }

            case ATTACHMENTS_ID: {
                final String id = DatabaseContract.Attachments.getAttachmentId(uri);
                return builder.table("attachments").where(
                        "id=?", id
                );
            }

            // Quiz writes through this path are limited to the current user's quizzes.
            case USER_QUIZZES: {
                final String userId = getCurrentUserId(uri);
                return builder.table("user_quizzes").where(
                        "user_quizzes.user_id=?", userId
                );
            }

            case USER_QUIZZES_FLASHCARDS: {
                return builder.table("user_quizzes_flashcards");
            }

            case THEMES_ID: {
                final String id = DatabaseContract.Themes.getThemeId(uri);
                return builder.table("themes").where(
                        "id=?", id
                );
            }

            case USER_CERTIFICATIONS: {
                return builder.table("user_certifications");
            }

            // Questionnaire state for one hlt_user_id and questionnaire.
            case QUESTIONNAIRE_STATES_HLT_USER_ID_QUESTIONNAIRE_ID: {
                final String hltUserId = DatabaseContract.QuestionnaireState.getHltUserId(uri);
                final String questionnaireId = DatabaseContract.QuestionnaireState.getQuestionnaireId(uri);
                return builder.table("questionnaire_state")
                        .where("hlt_user_id=?", hltUserId)
                        .where("questionnaire_id=?", questionnaireId);
            }

            // Profile entry writes are limited to the current user.
            case USER_PROFILE_STATE: {
                final String userId = getCurrentUserId(uri);
                return builder.table("user_profile_states")
                        .where("user_id=?", userId);
            }

            case USER_PROFILE_STATE_ID: {
                final String id = DatabaseContract.UserProfileStateEntries.getUserProfileStateEntryId(uri);
                return builder.table("user_profile_states").where(
                        "_id=?", id
                );
            }

            // Writes through this path use the same product-association join as the read case. The
            // target row is a flashcard found through its association that has no category.
            case FLASHCARDS_ID: {
                final String userId = getCurrentUserId(uri);
                final String flashcardId = DatabaseContract.Flashcards.getFlashcardId(uri);
                return builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' AND product_associations.category_id IS 0")
                        .where("flashcards.id=?", flashcardId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId);
            }

            // Writes to the flashcard row named by the user-quiz flashcard id.
            case USER_QUIZZES_FLASHCARDS_ID: {
                final String userQuizFlashcardId = DatabaseContract.Flashcards.getUserQuizzesFlashcardId(uri);
                return builder.table("flashcards").where(
                        "flashcards.id=?",
                        userQuizFlashcardId
                );
            }

            case CATEGORIES_ID: {
                final String id = DatabaseContract.Categories.getCategoryId(uri);
                return builder.table("categories").where(
                        "id=?", id
                );
            }

            case CATEGORY_TYPES_ID: {
                final String id = DatabaseContract.CategoryTypes.getCategoryTypeId(uri);
                return builder.table("category_types").where(
                        "id=?", id
                );
            }

            case ANSWERS_ID: {
                final String id = DatabaseContract.Answers.getAnswerId(uri);
                return builder.table("answers").where(
                        "id=?", id
                );
            }

            case CASES_ID: {
                final String id = DatabaseContract.Cases.getCaseId(uri);
                return builder.table("cases").where(
                        "id=?", id
                );
            }

            case IMAGES_ID: {
                final String id = DatabaseContract.Images.getImageId(uri);
                return builder.table("images").where(
                        "id=?", id
                );
            }

            case MATHML_IMAGES_NAME: {
                final String id = DatabaseContract.MathmlImages.getMathmlImageName(uri);
                return builder.table("mathml_images").where(
                        "name=?", id
                );
            }

            case MNEMONICS_ID: {
                final String id = DatabaseContract.Mnemonics.getMnemonicId(uri);
                return builder.table("mnemonics").where(
                        "id=?", id
                );
            }

            case MNEMONICS_ID_CATEGORIES: {
                final String id = DatabaseContract.Mnemonics.getMnemonicId(uri);
                return builder.table("categories_mnemonics")
                        .where("mnemonic_id=?", id);
            }

            case PRODUCT_VAR_TYPES_ID: {
                final String id = DatabaseContract.ProductVarTypes.getProductVarTypeId(uri);
                return builder.table("product_var_types").where(
                        "id=?", id
                );
            }

            case PRODUCT_VARS_ID: {
                final String id = DatabaseContract.ProductVars.getProductVarId(uri);
                return builder.table("product_vars").where(
                        "id=?", id
                );
            }

            case WEB_PAGES_ID: {
                final String id = DatabaseContract.WebPages.getWebPageId(uri);
                return builder.table("web_pages").where(
                        "id=?", id
                );
            }

            case WEB_PAGES_ID_CATEGORIES: {
                final String id = DatabaseContract.WebPages.getWebPageId(uri);
                return builder.table("categories_web_pages")
                        .where("web_page_id=?", id);
            }

            case EXAM_STRATEGIES_ID: {
                final String id = DatabaseContract.ExamStrategies.getExamStrategyId(uri);
                return builder.table("exam_strategies").where(
                        "id=?", id
                );
            }

            case STUDY_STRATEGIES_ID: {
                final String id = DatabaseContract.StudyStrategies.getStudyStrategyId(uri);
                return builder.table("study_strategies").where(
                        "id=?", id
                );
            }

            case PURCHASE_ORDER_TYPES_ID: {
                final String id = DatabaseContract.PurchaseOrderTypes.getPurchaseOrderTypeId(uri);
                return builder.table("purchase_order_types").where(
                        "id=?", id
                );
            }

            case PURCHASE_RECEIPT_ID: {
                final String id = DatabaseContract.PurchaseReceipts.getPurchaseReceiptId(uri);
                return builder.table("purchase_receipts").where(
                        "_id=?", id
                );
            }

            case FLASHCARD_STATE_ID: {
                final String id = DatabaseContract.FlashcardStates.getFlashcardStateId(uri);
                return builder.table("flashcard_states").where(
                        "_id=?", id
                );
            }

            // Clears or updates all of the current user's flashcard states; used for a full reset.
            case FLASHCARD_STATES_RESET: {
                final String userId = getCurrentUserId(uri);
                return builder.table("flashcard_states")
                        .where("user_id=?", userId);
            }

            case FLASHCARD_STATES_ANSWERS_FLASHCARD_STATE_ID: {
                final String flashcardStateId = DatabaseContract.FlashcardStatesAnswers.getFlashcardStateId(uri);
                return builder.table("flashcard_states_answers").where(
                        "flashcard_state_id=?", flashcardStateId
                );
            }

            case CATEGORY_STATE_ID: {
                final String id = DatabaseContract.CategoryStates.getCategoryStateId(uri);
                return builder.table("category_states").where(
                        "_id=?", id
                );
            }

            // The current user's state for one category.
            case CATEGORY_STATE_CATEGORY_ID: {
                final String userId = getCurrentUserId(uri);
                final String id = DatabaseContract.CategoryStates.getCategoryStateCategoryId(uri);
                return builder.table("category_states").where(
                        "category_id=?", id
                ).where("user_id=?", userId);
            }

            // Every category state of the current user.
            case CATEGORY_STATES_RESET: {
                final String userId = getCurrentUserId(uri);
                return builder.table("category_states")
                        .where("user_id=?", userId);
            }

            case USER_STATE_ID: {
                final String id = DatabaseContract.UserStates.getUserStateId(uri);
                return builder.table("user_states").where(
                        "_id=?", id
                );
            }

            // Every user state row of the current user.
            case USER_STATES_RESET: {
                final String userId = getCurrentUserId(uri);
                return builder.table("user_states")
                        .where("user_id=?", userId);
            }

            case HOTSPOTS_ID: {
                final String id = DatabaseContract.Hotspots.getHotspotId(uri);
                return builder.table("hotspots").where(
                        "id=?", id
                );
            }

            case MNEMONIC_SUBTOPICS_ID: {
                final String id = DatabaseContract.MnemonicSubtopics.getMnemonicSubtopicId(uri);
                return builder.table("mnemonic_subtopics").where(
                        "id=?", id
                );
            }

            // Matches the read path, so deleted exhibits and deleted items are left untouched.
            case EXHIBITS_EXHIBIT_ITEM_ID: {
                final String exhibitItemId = DatabaseContract.Exhibits.getExhibitItemId(uri);
                return builder.table("exhibits")
                        .where("exhibit_item_id=?", exhibitItemId)
                        .where("exhibit_deleted=?", "0")
                        .where("exhibit_item_deleted=?", "0");
            }

            case EXHIBITS_EXHIBIT_ID: {
                final String exhibitId = DatabaseContract.Exhibits.getExhibitId(uri);
                return builder.table("exhibits")
                        .where("exhibit_id=?", exhibitId)
                        .where("exhibit_deleted=?", "0")
                        .where("exhibit_item_deleted=?", "0");
            }

            case USER_QUIZZES_ALL: {
                return builder.table("user_quizzes");
            }

            // Quiz rows by local _id, with no user filter.
            case USER_QUIZZES_ID: {
                final String id = DatabaseContract.UserQuiz.getUserQuizId(uri);
                return builder.table("user_quizzes").where(
                        "_id=?", id
                );
            }

            case CERTIFICATIONS_ID: {
                final String id = DatabaseContract.Certifications.getCertificationId(uri);
                return builder.table("certifications").where(
                        "id=?", id
                );
            }

            case USER_CERTIFICATIONS_ID: {
                final String id = DatabaseContract.UserCertifications.getUserCertificationId(uri);
                return builder.table("user_certifications").where(
                        "id=?", id
                );
            }

            // One ase_flashcards row within one user certification.
            case CERTIFICATION_FLASHCARDS_USER_CERTIFICATION_ID_CERTIFICATION_FLASHCARD_ID: {
                final String userCertificationId = DatabaseContract.CertificationFlashcards.getUserCertificationId(uri);
                final String certificationFlashcardId = DatabaseContract.CertificationFlashcards.getCertificationFlashcardId(uri);
                return builder.table("ase_flashcards")
                        .where("user_certification_id=?", userCertificationId)
                        .where("id=?", certificationFlashcardId);
            }

            case BOOKMARK_ID: {
                final String id = DatabaseContract.Bookmarks.getBookmarkId(uri);
                return builder.table("bookmarks").where(
                        "_id=?", id
                );
            }

            // The RESET paths target every row the current user owns in their table, for bulk
            // clearing.
            case BOOKMARKS_RESET: {
                final String userId = getCurrentUserId(uri);
                return builder.table("bookmarks")
                        .where("user_id=?", userId);
            }

            case HIGHLIGHT_ID: {
                final String id = DatabaseContract.Highlights.getHighlightId(uri);
                return builder.table("highlights").where(
                        "_id=?", id
                );
            }

            case NOTE_ID: {
                final String id = DatabaseContract.Notes.getNoteId(uri);
                return builder.table("notes").where(
                        "_id=?", id
                );
            }

            case NOTES_RESET: {
                final String userId = getCurrentUserId(uri);
                return builder.table("notes")
                        .where("user_id=?", userId);
            }

            case TOPIC_STATE_ID: {
                final String id = DatabaseContract.TopicStates.getTopicStateId(uri);
                return builder.table("topic_states").where(
                        "_id=?", id
                );
            }

            case TOPIC_STATES_RESET: {
                final String userId = getCurrentUserId(uri);
                return builder.table("topic_states")
                        .where("user_id=?", userId);
            }

            case ASSET_ASSOCIATION_STATES_RESET: {
                final String userId = getCurrentUserId(uri);
                return builder.table("asset_association_states")
                        .where("user_id=?", userId);
            }

            case ASSET_ASSOCIATION_STATE_ID: {
                final String id = DatabaseContract.AssetAssociationStates.getAssetAssociationStateId(uri);
                return builder.table("asset_association_states").where(
                        "_id=?", id
                );
            }

            case ATTACHMENT_STATES_RESET: {
                final String userId = getCurrentUserId(uri);
                return builder.table("attachment_states")
                        .where("user_id=?", userId);
            }

            case ATTACHMENT_STATES_ID: {
                final String id = DatabaseContract.AttachmentStates.getAttachmentStateId(uri);
                return builder.table("attachment_states").where(
                        "_id=?", id
                );
            }

            case MONOGRAPHS_ID: {
                final String id = DatabaseContract.Monographs.getMonographId(uri);
                return builder.table("monographs").where(
                        "id=?", id
                );
            }

            // Monograph drug names are matched by name here, although the match type is named for
            // an id.
            case MONOGRAPH_DRUG_NAMES_ID: {
                final String name = DatabaseContract.MonographDrugNames.getMonographDrugName(uri);
                return builder.table("monograph_drug_names").where(
                        "name=?", name
                );
            }

            case ANNOTATIONS_ID: {
                final String id = DatabaseContract.Annotations.getAnnotationId(uri);
                return builder.table("annotations").where(
                        "id=?", id
                );
            }

            case TOPICS_ID: {
                final String id = DatabaseContract.Topics.getTopicId(uri);
                return builder.table("topics").where(
                        "id=?", id
                );
            }

            case APP_DASHBOARDS_ID: {
                final String id = DatabaseContract.AppDashboards.getAppDashboardId(uri);
                return builder.table("app_dashboards").where(
                        "id=?", id
                );
            }

            case DASHBOARD_WIDGETS_ID: {
                final String id = DatabaseContract.DashboardWidgets.getDashboardWidgetId(uri);
                return builder.table("dashboard_widgets").where(
                        "id=?", id
                );
            }

            // Exact match on questionnaire_id here, while the read path uses LIKE.
            case QUESTIONNAIRE_STATES_HLT_USER_ID_QUESTIONNAIRE_ID_QUESTION_ID: {
                final String hltUserId = DatabaseContract.QuestionnaireState.getHltUserId(uri);
                final String questionnaireId = DatabaseContract.QuestionnaireState.getQuestionnaireId(uri);
                final String questionId = DatabaseContract.QuestionnaireState.getQuestionId(uri);
                return builder.table("questionnaire_state")
                        .where("hlt_user_id=?", hltUserId)
                        .where("questionnaire_id=?", questionnaireId)
                        .where("question_id=?", questionId);
            }

            case GROUPINGS_ID: {
                final String id = DatabaseContract.Groupings.getGroupingId(uri);
                return builder.table("groupings").where(
                        "id=?", id
                );
            }

            case CLASSIFICATIONS_ID: {
                final String id = DatabaseContract.Classifications.getClassificationId(uri);
                return builder.table("classifications").where(
                        "id=?", id
                );
            }

            case USER_PROFILE_CONFIGURATIONS_ID: {
                final String id = DatabaseContract.UserProfileConfigurations.getUserProfileConfigurationId(uri);
                return builder.table("user_profile_configuration").where(
                        "id=?", id
                );
            }

            case LEARNING_MODULE_ID: {
                final String id = DatabaseContract.LearningModules.getLearningModuleId(uri);
                return builder.table("learning_modules").where(
                        "id=?", id
                );
            }

            case MODULE_SECTION_ID: {
                final String id = DatabaseContract.ModuleSections.getModuleSectionId(uri);
                return builder.table("module_sections").where(
                        "id=?", id
                );
            }

            case CARDS_ID: {
                final String id = DatabaseContract.Cards.getCardId(uri);
                return builder.table("cards").where(
                        "id=?", id
                );
            }

            case DECKS_ID: {
                final String id = DatabaseContract.Decks.getDeckId(uri);
                return builder.table("decks").where(
                        "id=?", id
                );
            }

            case DASHBOARD_WIDGETS_DECKS_ID: {
                final String id = DatabaseContract.DashboardWidgetsDecks.getDashboardWidgetsDeckId(uri);
                return builder.table("dashboard_widgets_decks").where(
                        "id=?", id
                );
            }

            // Any match type not listed here cannot be updated or deleted.
            default: {
                throw new UnsupportedOperationException("Unknown uri for " + uri);
            }

        }
    }

    /**
     * Delete and recreate the database.
     */
    private void deleteDatabase() {
        // Closes the current helper before the file is removed, so no open handle points at it. A
        // fresh helper is then created for later calls to open a new database.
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
        // An override user id carried on the URI wins over the active user. This lets a caller
        // read or write another user's rows.
        String userId = DatabaseContractHelper.getOverrideUserId(uri);

        if (null == userId) {
            // With no override, the active user from UserHelper is converted to its string form
            // for use as a bound argument.
            userId = String.valueOf(UserHelper.getActiveUser(getContext()));
        }

        return userId;
    }

    /**
     * Changes made by the sync adapter do not notify observers. Every other write tells the
     * content resolver that the URI changed, and cursors registered in query then reload.
     */
    private void notifyChange(Uri uri) {
        if (!DatabaseContractHelper.isUriCalledFromSyncAdapter(uri)) {
            Context context = getContext();
            if (context != null) {
                context.getContentResolver().notifyChange(uri, null);
            }
        }
    }

    /**
     * Doubles each single quote, so "O'Brien" becomes "O''Brien". Null input is returned
     * unchanged.
     */
    private String sanitizeQuery(@Nullable String query) {
        if (query != null) {
            query = query.replace("'", "''");
        }
        return query;
    }

    /**
     * Runs every operation inside one transaction. If any operation throws,
     * setTransactionSuccessful is never reached, endTransaction rolls back, and earlier operations
     * in the batch are undone.
     */
    @Override
    @NonNull public ContentProviderResult[] applyBatch(@NonNull ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            final int numOperations = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[numOperations];
            for (int i = 0; i < numOperations; i++) {
                // Each operation receives the results gathered so far, so it can back-reference
                // the id produced by an earlier insert in the same batch.
                results[i] = operations.get(i).apply(this, results, i);
            }
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes the rows picked by the write-side selection together with the caller's selection,
     * and returns the number of rows removed.
     */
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

    /**
     * Returns the MIME type stored on the matched enum value.
     */
    @Override public String getType(@NonNull Uri uri) {
        DatabaseUriEnum matchedUri = mUriMatcher.matchUri(uri);
        return matchedUri.contentType;
    }

    /**
     * Gives callers direct access to the writable database of the current helper. After a full
     * delete, this is the new database.
     */
    public SQLiteDatabase getWritableDatabase() {
        return mOpenHelper.getWritableDatabase();
    }

    /**
     * Inserts a row and returns a URI that identifies it. When the matched type has a table name,
     * the row is first written there with replace-on-conflict and observers are notified. The
     * switch then picks the URI, and for per-user tables it also stamps user_id and writes the
     * row.
     */
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        DatabaseUriEnum matchedUri = mUriMatcher.matchUri(uri);
        // Types without a table name skip this generic write and rely on their own case below.
        if (matchedUri.table != null) {
            db.insertWithOnConflict(matchedUri.table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            notifyChange(uri);
        }
        switch (matchedUri) {
            // Stamps the current user id into the values before writing, and returns a URI built
            // from the new row id.
            case CATEGORY_STATES: {
                values.put("user_id", getCurrentUserId(uri));
                long id = db.insertWithOnConflict("category_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                return DatabaseContract.CategoryStates.buildCategoryStateUri(String.valueOf(id));
            }
            case FLASHCARD_STATES: {
                values.put("user_id", getCurrentUserId(uri));
                long id = db.insertWithOnConflict("flashcard_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                return DatabaseContract.FlashcardStates.buildFlashcardStateUri(String.valueOf(id));
            }
            // For many content types the returned URI is built from an id in the values, for
            // example values id "42" gives the flashcard URI for 42. A missing id gives a null
            // string to the builder.
            case PURCHASE_ORDERS: {
                return DatabaseContract.PurchaseOrders.CONTENT_URI;
            }
            case NAVIGATION_ITEMS_ID_PURCHASE_ORDERS: {
                return DatabaseContract.NavigationItems.buildPurchaseOrderDirUri(values.getAsString("id"));
            }
            case FLASHCARDS: {
                return DatabaseContract.Flashcards.buildFlashcardUri(values.getAsString("id"));
            }
            case FLASHCARDS_IMAGES: {
                return DatabaseContract.Images.buildImageUri(values.getAsString("image_id"));
            }
            case FLASHCARDS_MNEMONICS: {
                return DatabaseContract.Mnemonics.buildMnemonicUri(values.getAsString("mnemonic_id"));
            }
            case FLASHCARDS_ATTACHMENTS: {
                return DatabaseContract.Attachments.buildAttachmentUri(values.getAsString("attachment_id"));
            }
            case CATEGORIES: {
                return DatabaseContract.Categories.buildCategoryUri(values.getAsString("id"));
            }
            case CATEGORIES_MNEMONICS: {
                return DatabaseContract.Mnemonics.buildMnemonicUri(values.getAsString("mnemonic_id"));
            }
            case CATEGORIES_WEB_PAGES: {
                return DatabaseContract.WebPages.buildWebPageUri(values.getAsString("web_page_id"));
            }
            case CATEGORY_TYPES: {
                return DatabaseContract.CategoryTypes.buildCategoryTypeUri(values.getAsString("id"));
            }
            case ANSWERS: {
                return DatabaseContract.Answers.buildAnswerUri(values.getAsString("id"));
            }
            case IMAGES: {
                return DatabaseContract.Images.buildImageUri(values.getAsString("id"));
            }
            case MATHML_IMAGES: {
                return DatabaseContract.MathmlImages.buildMathmlImageUri(values.getAsString("name"));
            }
            case SYNC_HISTORY_ASSET_URI:
            case SYNC_HISTORY: {
                return DatabaseContract.SyncHistory.buildSyncHistoryUri(values.getAsString("id"));
            }
            case SYNC_USER_HISTORY_ASSET_URI:
            case SYNC_USER_HISTORY: {
                return DatabaseContract.SyncUserHistory.buildSyncUserHistoryUri(values.getAsString("id"));
            }
            case CASES: {
                return DatabaseContract.Cases.buildCaseUri(values.getAsString("id"));
            }
            case CASES_IMAGES: {
                return DatabaseContract.Images.buildImageUri(values.getAsString("image_id"));
            }
            case MNEMONICS: {
                return DatabaseContract.Mnemonics.buildMnemonicUri(values.getAsString("id"));
            }
            case MNEMONICS_IMAGES: {
                return DatabaseContract.Images.buildImageUri(values.getAsString("image_id"));
            }
            case PRODUCT_VAR_TYPES: {
                return DatabaseContract.ProductVarTypes.buildProductVarTypeUri(values.getAsString("key"));
            }
            case PRODUCT_VARS: {
                return DatabaseContract.ProductVars.buildProductVarUri(values.getAsString("id"));
            }
            case PRODUCT_VAR_TYPES_KEY_PRODUCT_VARS: {
                return DatabaseContract.ProductVarTypes.buildProductVarDirUri(values.getAsString("key"));
            }
            case APP: {
                return DatabaseContract.App.CONTENT_URI;
            }
            case WEB_PAGES: {
                return DatabaseContract.WebPages.buildWebPageUri(values.getAsString("id"));
            }
            case EXAM_STRATEGIES: {
                return DatabaseContract.ExamStrategies.buildExamStrategyUri(values.getAsString("id"));
            }
            case STUDY_STRATEGIES: {
                return DatabaseContract.StudyStrategies.buildStudyStrategyUri(values.getAsString("id"));
            }
            case PURCHASE_ORDERS_CATEGORIES: {
                return DatabaseContract.PurchaseOrders.buildCategoriesDirUri(values.getAsString("category_id"));
            }
            case PURCHASE_ORDERS_NAVIGATION_ITEMS: {
                return DatabaseContract.PurchaseOrders.buildNavigationItemsDirUri(values.getAsString("navigation_item_id"));
            }
            case PURCHASE_ORDERS_ATTACHMENTS: {
                return DatabaseContract.PurchaseOrders.buildAttachmentsDirUri(values.getAsString("attachment_id"));
            }
            case PURCHASE_ORDERS_FEATURES: {
                return DatabaseContract.PurchaseOrders.buildFeaturesDirUri(values.getAsString("feature"));
            }
            case PURCHASE_ORDERS_LEARNING_MODULES: {
                return DatabaseContract.PurchaseOrders.buildLearningModulesDirUri(values.getAsString("learning_module_id"));
            }
            case PURCHASE_ORDER_TYPES: {
                return DatabaseContract.PurchaseOrderTypes.buildPurchaseOrderTypeUri(values.getAsString("id"));
            }
            case CATEGORY_STATUSES: {
                return DatabaseContract.CategoryStatuses.CONTENT_URI;
            }
            case FLASHCARD_STATUSES: {
                return DatabaseContract.FlashcardStatuses.CONTENT_URI;
            }
            case USER:
            case USER_ID: {
                return DatabaseContract.User.CONTENT_URI;
            }
            // Per-user tables stamp user_id with getCurrentUserId, insert with
            // replace-on-conflict, and return a URI built from the row id SQLite assigned.
            case PURCHASE_RECEIPTS: {
                values.put("user_id", getCurrentUserId(uri));
                long id = db.insertWithOnConflict("purchase_receipts", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                return DatabaseContract.PurchaseReceipts.buildPurchaseReceiptUri(String.valueOf(id));
            }
            case USER_STATES: {
                values.put("user_id", getCurrentUserId(uri));
                long id = db.insertWithOnConflict("user_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                return DatabaseContract.UserStates.buildUserStateUri(String.valueOf(id));
            }
            case BOOKMARKS: {
                values.put("user_id", getCurrentUserId(uri));
                long id = db.insertWithOnConflict("bookmarks", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                return DatabaseContract.Bookmarks.buildBookmarksUri(String.valueOf(id));
            }
            case HIGHLIGHTS: {
                values.put("user_id", getCurrentUserId(uri));
                long id = db.insertWithOnConflict("highlights", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                return DatabaseContract.Highlights.buildHighlightsUri(String.valueOf(id));
            }
            case NOTES: {
                values.put("user_id", getCurrentUserId(uri));
                long id = db.insertWithOnConflict("notes", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                return DatabaseContract.Notes.buildNoteUri(String.valueOf(id));
            }
            case TOPIC_STATES: {
                values.put("user_id", getCurrentUserId(uri));
                long id = db.insertWithOnConflict("topic_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                return DatabaseContract.TopicStates.buildTopicStateUri(String.valueOf(id));
            }
            case ASSET_ASSOCIATION_STATES: {
                values.put("user_id", getCurrentUserId(uri));
                long id = db.insertWithOnConflict("asset_association_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                return DatabaseContract.AssetAssociationStates.buildAssetAssociationStateUri(String.valueOf(id));
            }
            case QUESTIONS_ANSWERED_COUNT_STATES: {
                values.put("user_id", getCurrentUserId(uri));
                long id = db.insertWithOnConflict("questions_answered_count_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                return DatabaseContract.QuestionsAnsweredCountStates.buildQuestionsAnsweredCountStateUri(String.valueOf(id));
            }
            // Increments the count for the date in the URI and the current user. The subquery
            // reads the current count; IFNULL turns a missing row into 0. For example, an existing
            // count of 4 becomes 5, and a first answer writes 1.
            case QUESTIONS_ANSWERED_COUNT_STATES_DATE: {
                String userId = getCurrentUserId(uri);
                String date = DatabaseContract.QuestionsAnsweredCountStates.getQuestionsAnsweredCountStateDate(uri);
                // The bound arguments are date and user id for the new row, then date and user id
                // again for the subquery, in that order.
                db.execSQL("INSERT OR REPLACE INTO questions_answered_count_states (date, user_id, count)"
                        + " VALUES(?, ?, IFNULL("
                        + "(SELECT count FROM questions_answered_count_states"
                        + " WHERE date=? AND user_id=?), 0) + 1)",
                        new String[]{ date, userId, date, userId });
                notifyChange(uri);
                // Returns the request URI itself, because the row is keyed by date and user rather
                // than by a new id.
                return uri;
            }
            case ATTACHMENT_STATES: {
                values.put("user_id", getCurrentUserId(uri));
                long id = db.insertWithOnConflict("attachment_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                return DatabaseContract.AttachmentStates.buildAttachmentStateUri(String.valueOf(id));
            }
            case FLASHCARD_STATES_ANSWERS: {
                return DatabaseContract.FlashcardStatesAnswers.buildFlashcardStateDirUri(String.valueOf(values.getAsString("flashcard_state_id")));
            }
            case NAVIGATION_ICONS: {
                return DatabaseContract.NavigationIcons.CONTENT_URI;
            }
            case NAVIGATION_ICONS_ID: {
                return DatabaseContract.NavigationIcons.buildNavigationIconUri(values.getAsString("id"));
            }
            case NAVIGATION_GROUPS: {
                return DatabaseContract.NavigationGroups.CONTENT_URI;
            }
            case NAVIGATION_GROUPS_ID: {
                return DatabaseContract.NavigationGroups.buildNavigationGroupUri(values.getAsString("id"));
            }
            case NAVIGATION_ITEMS: {
                return DatabaseContract.NavigationItems.CONTENT_URI;
            }
            case NAVIGATION_ITEMS_ID: {
                return DatabaseContract.NavigationItems.buildNavigationItemUri(values.getAsString("id"));
            }
            case ATTACHMENTS: {
                return DatabaseContract.Attachments.CONTENT_URI;
            }
            case ATTACHMENTS_ID: {
                return DatabaseContract.Attachments.buildAttachmentUri(values.getAsString("id"));
            }
            case CROSS_SELLS: {
                return DatabaseContract.CrossSells.buildCrossSellUri(values.getAsString("_id"));
            }
            case HOTSPOTS: {
                return DatabaseContract.Hotspots.buildHotspotUri(values.getAsString("id"));
            }
            case MNEMONIC_SUBTOPICS: {
                return DatabaseContract.MnemonicSubtopics.buildMnemonicSubtopicUri(values.getAsString("id"));
            }
            case EXHIBITS: {
                return DatabaseContract.Exhibits.buildExhibitItemUri(values.getAsString("exhibit_item_id"));
            }
            // Quiz inserts ignore conflicts, so an existing quiz with the same key is kept
            // unchanged. The returned URI uses the _id supplied in the values, not a generated
            // one.
            case USER_QUIZZES: {
                values.put("user_id", getCurrentUserId(uri));
                db.insertWithOnConflict("user_quizzes", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                notifyChange(uri);
                return DatabaseContract.UserQuiz.buildUserQuizUri(values.getAsString("_id"));
            }
            case USER_QUIZZES_FLASHCARDS: {
                return DatabaseContract.UserQuizzesFlashcards.buildUserQuizUri(values.getAsString("user_quiz_id"));
            }
            case THEMES: {
                return DatabaseContract.Themes.CONTENT_URI;
            }
            case THEMES_ID: {
                return DatabaseContract.Themes.buildThemeUri(values.getAsString("id"));
            }
            case CERTIFICATIONS: {
                return DatabaseContract.Certifications.buildCertificationUri(values.getAsString("id"));
            }
            case USER_CERTIFICATIONS: {
                return DatabaseContract.UserCertifications.buildUserCertificationUri(values.getAsString("id"));
            }
            case CERTIFICATION_FLASHCARDS: {
                return DatabaseContract.CertificationFlashcards.buildCertificationFlashcardUri(values.getAsString("user_certification_id"),
                        values.getAsString("id"));
            }
            case MONOGRAPHS: {
                return DatabaseContract.Monographs.buildMonographUri(values.getAsString("id"));
            }
            case MONOGRAPH_DRUG_NAMES: {
                return DatabaseContract.MonographDrugNames.buildMonographDrugNameUri(values.getAsString("name"));
            }
            case MONOGRAPHS_CATEGORIES: {
                return DatabaseContract.MonographsCategories.buildMonographUri(values.getAsString("monograph_id"));
            }
            case ANNOTATIONS: {
                return DatabaseContract.Annotations.buildAnnotationUri(values.getAsString("id"));
            }
            case TOPICS: {
                return DatabaseContract.Topics.buildTopicUri(values.getAsString("id"));
            }
            case ASSET_ASSOCIATIONS: {
                return DatabaseContract.AssetAssociations.buildAssetAssociationUri(values.getAsString("id"));
            }
            case PRODUCT_ASSOCIATIONS: {
                return DatabaseContract.ProductAssociations.buildProductAssociationUri(values.getAsString("id"));
            }
            case APP_DASHBOARDS: {
                return DatabaseContract.AppDashboards.buildAppDashboardUri(values.getAsString("id"));
            }
            case DASHBOARD_WIDGETS: {
                return DatabaseContract.DashboardWidgets.buildDashboardWidgetUri(values.getAsString("id"));
            }
            case APP_DASHBOARDS_DASHBOARD_WIDGETS: {
                return DatabaseContract.AppDashboardsDashboardWidgets.buildAppDashboardUri(values.getAsString("app_dashboard_id"));
            }
            case QUESTIONNAIRE_STATES_HLT_USER_ID_QUESTIONNAIRE_ID: {
                return DatabaseContract.QuestionnaireState.CONTENT_URI;
            }
            case GROUPINGS: {
                return DatabaseContract.Groupings.buildGroupingUri(values.getAsString("id"));
            }
            // Both profile-state paths insert a new entry for the current user. The change is
            // announced on the new entry's URI rather than on the request URI.
            case USER_PROFILE_STATE_ID:
            case USER_PROFILE_STATE: {
                values.put("user_id", getCurrentUserId(uri));
                long id = db.insertWithOnConflict("user_profile_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                Uri userProfileStateEntryUri = DatabaseContract.UserProfileStateEntries.buildUserProfileStateEntryUri(String.valueOf(id));
                notifyChange(userProfileStateEntryUri);
                return userProfileStateEntryUri;
            }
            case CLASSIFICATIONS: {
                return DatabaseContract.Classifications.buildClassificationUri(values.getAsString("id"));
            }
            case USER_PROFILE_CONFIGURATIONS: {
                return DatabaseContract.UserProfileConfigurations.buildUserProfileConfigurationUri(values.getAsString("id"));
            }
            case LEARNING_MODULES: {
                return DatabaseContract.LearningModules.buildLearningModuleUri(values.getAsString("id"));
            }
            case MODULE_SECTIONS: {
                return DatabaseContract.ModuleSections.buildModuleSectionUri(values.getAsString("id"));
            }
            case CARDS: {
                return DatabaseContract.Cards.buildCardUri(values.getAsString("id"));
            }
            case DECKS: {
                return DatabaseContract.Decks.buildDeckUri(values.getAsString("id"));
            }
            case DASHBOARD_WIDGETS_DECKS: {
                return DatabaseContract.DashboardWidgetsDecks.buildDashboardWidgetsDeckUri(values.getAsString("id"));
            }
        }
        // Reached when no case matched the type, even if the generic table write above has already
        // run.
        throw new UnsupportedOperationException("Unknown insert uri: " + uri);
    }

    /**
     * Sets up the open helper and URI matcher that every other method depends on. Returning true
     * reports that the provider loaded.
     */
    @Override public boolean onCreate() {
        mOpenHelper = new DatabaseHelper(getContext());
        mUriMatcher = new DatabaseProviderUriMatcher();
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Cursor query(@NonNull Uri uri, String[] selectionColumns, String selection, String[] selectionArgs, String sortOrder) {
        // A few match types are answered with hand-written SQL and return right away. All others
        // go through buildExpandedSelection, an optional default projection, and a cursor
        // registered for change notification.
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        final DatabaseUriEnum databaseUriEnum = mUriMatcher.matchUri(uri);
        switch (databaseUriEnum) {
            // Lists every category below the given parent, however deep, with the current user's
            // category state. The result is ordered by category number.
            case CATEGORIES_STATS_ID: {
                String categoryId = DatabaseContract.Categories.getCategoryStatsIdUri(uri);
                String userId = getCurrentUserId(uri);
                // The recursive CTE starts with the direct children of the parent, then adds
                // children of rows already found. For example, parent 5 with children 7 and 8,
                // where 8 has child 12, yields 7, 8 and 12. The caller's selection is appended
                // with AND.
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
                // Arguments are bound in placeholder order: parent id, user id for the state join,
                // user id for the previewer test, then the caller's own arguments. If the caller
                // passed none, addAll simply returns the first three.
                return db.rawQuery(sql, ArrayUtils.addAll(new String[]{categoryId, userId, userId}, selectionArgs));
            }
            // Collects the ids of categories of one type, starting from top-level categories
            // (parent 0) and including all their descendants. Each category must be visible and
            // have a visible product association.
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
                // The first argument fills the type test in the CTE seed. The two user ids fill
                // the two visibility clauses.
                return db.rawQuery(sql, new String[]{categoryTypeId, userId, userId});
            }
            // Gathers every visible flashcard in one category and all categories beneath it,
            // returning flashcard id, category id and case id.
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
                // The category id seeds the CTE; the user id is bound for each of the two
                // visibility clauses.
                return db.rawQuery(sql, new String[]{categoryId, userId, userId});
            }
            // Leaf categories of one type that also have a parent. The first NOT IN excludes NULLs
            // from its subquery, because NOT IN against a list that contains NULL would match no
            // rows.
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
                // The category type id comes first, then the user id for the published/previewer
                // clause.
                return db.rawQuery(sql, new String[]{value, userId});
            }
            // Finds the topic in the subtree under the given root that the current user viewed
            // most recently.
            case TOPICS_ROOT_TOPIC_ID_USER_TOPIC_STATES_VIEWED_LIMIT_1: {
                String userId = getCurrentUserId(uri);
                String topicId = DatabaseContract.Topics.getRootTopicId(uri);
                // Ordering by mobile_created_at DESC puts the latest view first, and LIMIT 1 keeps
                // only that row. SQLite sorts NULL as smallest, so unviewed topics fall to the
                // end. If no topic in the subtree was viewed, a topic with a NULL timestamp is
                // returned instead.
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

        // Throws UnsupportedOperationException for match types that have no read query.
        final SelectionBuilder builder = buildExpandedSelection(uri, databaseUriEnum.code);
        // The URI can ask for DISTINCT rows; the flag is read from it and passed to the builder's
        // query.
        boolean distinct = DatabaseContractHelper.isQueryDistinct(uri);
        // Gives certain match types a model-class projection when the caller passed null for the
        // columns. An explicit projection is always left as given.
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
        // The caller's selection and arguments are added to the builder's own conditions before
        // the query runs.
        Cursor cursor = builder.where(selection, selectionArgs).query(db, distinct, selectionColumns, sortOrder, null);
        Context ctx = getContext();
        // Registering the request URI lets the cursor be notified when notifyChange later fires
        // for it. The raw-SQL cases above return before reaching this step.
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
        // Updates the rows chosen by the write-side selection together with the caller's
        // selection. Observers are notified even when no row changed, and the number of updated
        // rows is returned.
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int count = buildSimpleSelection(uri).where(selection, selectionArgs).update(db, values);
        notifyChange(uri);
        return count;
    }
}
