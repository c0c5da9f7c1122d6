package com.qualadex.android.provider;

import android.content.ContentResolver;
import android.net.Uri;

import com.qualadex.android.provider.DatabaseHelper.Tables;

/**
 * Contract between {@link DatabaseProvider} and its callers: the content authority and, per table or
 * view, its content URIs, the builders of row / sub-directory URIs and the getters that read their ids
 * back. Path patterns are those of {@link DatabaseUriEnum}; the first path segment is the table name.
 */
public final class DatabaseContract {

    /**
     * Authority of {@link DatabaseProvider}.
     */
    public static final String CONTENT_AUTHORITY = "com.qualadex.crc.provider.DatabaseProvider";

    /**
     * Base of every provider URI. Deleting it deletes and recreates the whole database.
     */
    public static final Uri BASE_CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + CONTENT_AUTHORITY);

    /**
     * Prefix of the vendor specific part of the MIME types.
     */
    private static final String CONTENT_TYPE_APP_BASE = "vnd.qualadex.";

    // Sub-path segments (the others are table names from DatabaseHelper.Tables).
    private static final String PATH_RESET = "reset";
    private static final String PATH_ALL = "all";
    private static final String PATH_ITEMS = "items";
    private static final String PATH_DASHBOARD_WIDGETS = "dashboard_widgets";
    private static final String PATH_LEARNING_MODULES = "learning_modules";
    private static final String PATH_FEATURES = "features";
    private static final String PATH_PURCHASE_ORDERS = "purchase_orders";

    private DatabaseContract() {
    }

    /**
     * @param id type id, the table name
     * @return MIME type of a directory of rows
     */
    static String makeContentType(String id) {
        return ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_TYPE_APP_BASE + id;
    }

    /**
     * @param id type id, the table name
     * @return MIME type of a single row
     */
    static String makeContentItemType(String id) {
        return ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_TYPE_APP_BASE + id;
    }

    private static Uri buildContentUri(String table) {
        return BASE_CONTENT_URI.buildUpon().appendPath(table).build();
    }

    /**
     * Annotations.
     */
    public static class Annotations {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.ANNOTATIONS);

        /** @return URI of the row with the given annotationId */
        public static Uri buildAnnotationUri(String annotationId) {
            return CONTENT_URI.buildUpon().appendPath(annotationId).build();
        }

        /** @return path segment 1 of the URI */
        public static String getAnnotationId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Answers of flashcards.
     */
    public static class Answers {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.ANSWERS);

        /** @return URI of the row with the given answerId */
        public static Uri buildAnswerUri(String answerId) {
            return CONTENT_URI.buildUpon().appendPath(answerId).build();
        }

        /** @return path segment 1 of the URI */
        public static String getAnswerId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * The app row, joined with its theme and purchase order type on query.
     */
    public static class App {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.APP);
    }

    /**
     * App dashboards.
     */
    public static class AppDashboards {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.APP_DASHBOARDS);

        /**
         * @return app_dashboards/{id}
         */
        public static Uri buildAppDashboardUri(String appDashboardId) {
            return CONTENT_URI.buildUpon().appendPath(appDashboardId).build();
        }

        /** @return path segment 1 of the URI */
        public static String getAppDashboardId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Links of app dashboards to their dashboard widgets.
     */
    public static class AppDashboardsDashboardWidgets implements DatabaseHelper.AppDashboardsDashboardWidgets {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.APP_DASHBOARDS_DASHBOARD_WIDGETS);

        /**
         * @return app_dashboards/{id}/dashboard_widgets, the visible widgets of the dashboard
         */
        public static Uri buildAppDashboardUri(String appDashboardId) {
            return AppDashboards.CONTENT_URI.buildUpon().appendPath(appDashboardId)
                    .appendPath(PATH_DASHBOARD_WIDGETS).build();
        }
    }

    /**
     * User states of asset associations.
     */
    public static class AssetAssociationStates {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.ASSET_ASSOCIATION_STATES);

        /**
         * Every row of the user, for deletion.
         */
        public static final Uri CONTENT_URI_RESET = CONTENT_URI.buildUpon().appendPath(PATH_RESET).build();

        /** @return URI of the row with the given assetAssociationStateId */
        public static Uri buildAssetAssociationStateUri(String assetAssociationStateId) {
            return CONTENT_URI.buildUpon().appendPath(assetAssociationStateId).build();
        }

        /** @return path segment 1 of the URI */
        public static String getAssetAssociationStateId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Asset associations; the typed URIs are asset_associations/{asset type}/{id}/...
     */
    public static class AssetAssociations {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.ASSET_ASSOCIATIONS);

        /** @return URI of the row with the given assetAssociationId */
        public static Uri buildAssetAssociationUri(String assetAssociationId) {
            return CONTENT_URI.buildUpon().appendPath(assetAssociationId).build();
        }

        /** @return path segment 2 of the URI */
        public static String getFlashcardId(Uri uri) {
            return uri.getPathSegments().get(2);
        }

        /** @return path segment 2 of the URI */
        public static String getExhibitFlashcardId(Uri uri) {
            return uri.getPathSegments().get(2);
        }

        /** @return path segment 2 of the URI */
        public static String getTopicId(Uri uri) {
            return uri.getPathSegments().get(2);
        }

        /** @return path segment 2 of the URI */
        public static String getGroupingId(Uri uri) {
            return uri.getPathSegments().get(2);
        }

        /** @return path segment 2 of the URI */
        public static String getModuleSectionId(Uri uri) {
            return uri.getPathSegments().get(2);
        }
    }

    /**
     * User states (play position) of attachments.
     */
    public static class AttachmentStates {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.ATTACHMENT_STATES);

        /**
         * Every row of the user, for deletion.
         */
        public static final Uri CONTENT_URI_RESET = CONTENT_URI.buildUpon().appendPath(PATH_RESET).build();

        /** @return URI of the row with the given attachmentStateId */
        public static Uri buildAttachmentStateUri(String attachmentStateId) {
            return CONTENT_URI.buildUpon().appendPath(attachmentStateId).build();
        }

        /** @return path segment 1 of the URI */
        public static String getAttachmentStateId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Attachments.
     */
    public static class Attachments {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.ATTACHMENTS);

        /** @return URI of the row with the given attachmentId */
        public static Uri buildAttachmentUri(String attachmentId) {
            return CONTENT_URI.buildUpon().appendPath(attachmentId).build();
        }

        /** @return path segment 1 of the URI */
        public static String getAttachmentId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Full text search of attachments: attachments_fts/{search text}.
     */
    public static class AttachmentsFts {
        /** @return path segment 1 of the URI */
        public static String getSearchText(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Bookmarks of the user.
     */
    public static class Bookmarks {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.BOOKMARKS);

        /**
         * Every row of the user, for deletion.
         */
        public static final Uri CONTENT_URI_RESET = CONTENT_URI.buildUpon().appendPath(PATH_RESET).build();

        /** @return URI of the row with the given bookmarkId */
        public static Uri buildBookmarksUri(String bookmarkId) {
            return CONTENT_URI.buildUpon().appendPath(bookmarkId).build();
        }

        /** @return path segment 1 of the URI */
        public static String getBookmarkId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /**
         * @return the search text of bookmarks/{monographs|topics}/{search text}
         */
        public static String getBookmarkableTypeSearchQuery(Uri uri) {
            return uri.getPathSegments().get(2);
        }
    }

    /**
     * Cards of decks.
     */
    public static class Cards {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.CARDS);

        /** @return URI of the row with the given cardId */
        public static Uri buildCardUri(String cardId) {
            return CONTENT_URI.buildUpon().appendPath(cardId).build();
        }

        /** @return path segment 1 of the URI */
        public static String getCardId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Cases.
     */
    public static class Cases {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.CASES);

        /** @return URI of the row with the given caseId */
        public static Uri buildCaseUri(String caseId) {
            return CONTENT_URI.buildUpon().appendPath(caseId).build();
        }

        /** @return path segment 1 of the URI */
        public static String getCaseId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Links of cases to images.
     */
    public static class CasesImages implements DatabaseHelper.CasesImages {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.CASES_IMAGES);
    }

    /**
     * Categories; category URIs are categories/{id}/...
     */
    public static class Categories {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.CATEGORIES);

        /** @return URI of the row with the given categoryId */
        public static Uri buildCategoryUri(String categoryId) {
            return CONTENT_URI.buildUpon().appendPath(categoryId).build();
        }

        /** @return path segment 1 of the URI */
        public static String getCategoryId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /**
         * @return the category id of categories/{id}/recursive_flashcards
         */
        public static String getCategoryRecursiveFlashcardsIdUri(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /**
         * @return the parent category id of categories/stats/{id}
         */
        public static String getCategoryStatsIdUri(Uri uri) {
            return uri.getPathSegments().get(2);
        }

        /**
         * @return the category type id of categories/type_recursive_assets/{id}
         */
        public static String getCategoryTypeRecursiveAssetsIdUri(Uri uri) {
            return uri.getPathSegments().get(2);
        }

        /**
         * @return the category type id of categories/type_quizzes/{id}
         */
        public static String getQuizzesCategoryTypeId(Uri uri) {
            return uri.getPathSegments().get(2);
        }

        /**
         * @return the status of categories/{id}/flashcards/{flashcard_status|unanswered}/{status}
         */
        public static String getFlashcardStatusId(Uri uri) {
            return uri.getPathSegments().get(4);
        }

        /**
         * @return the value of categories/{id}/flashcards/correct/{0|1}
         */
        public static String getFlashcardStateCorrect(Uri uri) {
            return uri.getPathSegments().get(4);
        }
    }

    /**
     * Full text search of categories: categories_fts/{search text}.
     */
    public static class CategoriesFts {
        /** @return path segment 1 of the URI */
        public static String getSearchText(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Links of categories to mnemonics; queried joined with category types, categories and mnemonics.
     */
    public static class CategoriesMnemonics implements DatabaseHelper.CategoriesMnemonics {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.CATEGORIES_MNEMONICS);
    }

    /**
     * Links of categories to web pages; queried joined with categories.
     */
    public static class CategoriesWebPages implements DatabaseHelper.CategoriesWebPages {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.CATEGORIES_WEB_PAGES);
    }

    /**
     * Category states of the user.
     */
    public static class CategoryStates {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.CATEGORY_STATES);

        /**
         * Every row of the user, for deletion.
         */
        public static final Uri CONTENT_URI_RESET = CONTENT_URI.buildUpon().appendPath(PATH_RESET).build();

        /** @return URI of the row with the given categoryStateId */
        public static Uri buildCategoryStateUri(String categoryStateId) {
            return CONTENT_URI.buildUpon().appendPath(categoryStateId).build();
        }

        /**
         * @return category_states/categories/{category id}
         */
        public static Uri buildCategoryStateCategoryIdUri(String categoryId) {
            return CONTENT_URI.buildUpon().appendPath(Tables.CATEGORIES).appendPath(categoryId).build();
        }

        /** @return path segment 1 of the URI */
        public static String getCategoryStateId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /** @return path segment 2 of the URI */
        public static String getCategoryStateCategoryId(Uri uri) {
            return uri.getPathSegments().get(2);
        }
    }

    /**
     * Category statuses.
     */
    public static class CategoryStatuses {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.CATEGORY_STATUSES);
    }

    /**
     * Category types.
     */
    public static class CategoryTypes {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.CATEGORY_TYPES);

        /** @return URI of the row with the given categoryTypeId */
        public static Uri buildCategoryTypeUri(String categoryTypeId) {
            return CONTENT_URI.buildUpon().appendPath(categoryTypeId).build();
        }

        /** @return path segment 1 of the URI */
        public static String getCategoryTypeId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Flashcards delivered for user certifications: ase_flashcards/{user certification id}/...
     */
    public static class CertificationFlashcards {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.CERTIFICATION_FLASHCARDS);

        /**
         * @return ase_flashcards/{user certification id}/{flashcard id}
         */
        public static Uri buildCertificationFlashcardUri(String userCertificationId, String certificationFlashcardId) {
            return CONTENT_URI.buildUpon().appendPath(userCertificationId).appendPath(certificationFlashcardId).build();
        }

        /** @return path segment 1 of the URI */
        public static String getUserCertificationId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /** @return path segment 2 of the URI */
        public static String getCertificationFlashcardId(Uri uri) {
            return uri.getPathSegments().get(2);
        }

        /**
         * @return the category id of ase_flashcards/{user certification id}/categories/{category id}
         */
        public static String getCategoryId(Uri uri) {
            return uri.getPathSegments().get(3);
        }
    }

    /**
     * Certifications.
     */
    public static class Certifications {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.CERTIFICATIONS);

        /** @return URI of the row with the given certificationId */
        public static Uri buildCertificationUri(String certificationId) {
            return CONTENT_URI.buildUpon().appendPath(certificationId).build();
        }

        /** @return path segment 1 of the URI */
        public static String getCertificationId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * User classifications.
     */
    public static class Classifications {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.CLASSIFICATIONS);

        /** @return URI of the row with the given classificationId */
        public static Uri buildClassificationUri(String classificationId) {
            return CONTENT_URI.buildUpon().appendPath(classificationId).build();
        }

        /** @return path segment 1 of the URI */
        public static String getClassificationId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Cross sells of the app.
     */
    public static class CrossSells {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.CROSS_SELLS);

        /** @return URI of the row with the given crossSellId */
        public static Uri buildCrossSellUri(String crossSellId) {
            return CONTENT_URI.buildUpon().appendPath(crossSellId).build();
        }
    }

    /**
     * Dashboard widgets.
     */
    public static class DashboardWidgets {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.DASHBOARD_WIDGETS);

        /** @return URI of the row with the given dashboardWidgetId */
        public static Uri buildDashboardWidgetUri(String dashboardWidgetId) {
            return CONTENT_URI.buildUpon().appendPath(dashboardWidgetId).build();
        }

        /** @return path segment 1 of the URI */
        public static String getDashboardWidgetId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Links of dashboard widgets to decks.
     */
    public static class DashboardWidgetsDecks {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.DASHBOARD_WIDGETS_DECKS);

        /** @return URI of the row with the given dashboardWidgetsDeckId */
        public static Uri buildDashboardWidgetsDeckUri(String dashboardWidgetsDeckId) {
            return CONTENT_URI.buildUpon().appendPath(dashboardWidgetsDeckId).build();
        }

        /** @return path segment 1 of the URI */
        public static String getDashboardWidgetsDeckId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /**
         * @return the widget id of dashboard_widgets_decks/dashboard_widgets/{id}/decks
         */
        public static String getDashboardWidgetId(Uri uri) {
            return uri.getPathSegments().get(2);
        }
    }

    /**
     * Decks of cards.
     */
    public static class Decks {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.DECKS);

        /** @return URI of the row with the given deckId */
        public static Uri buildDeckUri(String deckId) {
            return CONTENT_URI.buildUpon().appendPath(deckId).build();
        }

        /** @return path segment 1 of the URI */
        public static String getDeckId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Exam strategies.
     */
    public static class ExamStrategies {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.EXAM_STRATEGIES);

        /** @return URI of the row with the given examStrategyId */
        public static Uri buildExamStrategyUri(String examStrategyId) {
            return CONTENT_URI.buildUpon().appendPath(examStrategyId).build();
        }

        /** @return path segment 1 of the URI */
        public static String getExamStrategyId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Exhibit items: exhibits/{exhibit id} lists the items of an exhibit, exhibits/items/{id} is one item.
     */
    public static class Exhibits {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.EXHIBITS);

        /** @return URI of the row with the given exhibitItemId */
        public static Uri buildExhibitItemUri(String exhibitItemId) {
            return CONTENT_URI.buildUpon().appendPath(PATH_ITEMS).appendPath(exhibitItemId).build();
        }

        /** @return path segment 1 of the URI */
        public static String getExhibitId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /** @return path segment 2 of the URI */
        public static String getExhibitItemId(Uri uri) {
            return uri.getPathSegments().get(2);
        }
    }

    /**
     * Flashcard states of the user.
     */
    public static class FlashcardStates {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.FLASHCARD_STATES);

        /**
         * Every row of the user, for deletion.
         */
        public static final Uri CONTENT_URI_RESET = CONTENT_URI.buildUpon().appendPath(PATH_RESET).build();

        /** @return URI of the row with the given flashcardStateId */
        public static Uri buildFlashcardStateUri(String flashcardStateId) {
            return CONTENT_URI.buildUpon().appendPath(flashcardStateId).build();
        }

        /** @return path segment 1 of the URI */
        public static String getFlashcardStateId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /**
         * @return the flashcard id of flashcard_states/flashcards/{flashcard id}/categories/{category id}
         */
        public static String getFlashcardId(Uri uri) {
            return uri.getPathSegments().get(2);
        }

        /**
         * @return the category id of flashcard_states/flashcards/{flashcard id}/categories/{category id}
         */
        public static String getCategoryId(Uri uri) {
            return uri.getPathSegments().get(4);
        }
    }

    /**
     * Answers chosen in flashcard states.
     */
    public static class FlashcardStatesAnswers implements DatabaseHelper.FlashcardStatesAnswers {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.FLASHCARD_STATES_ANSWERS);

        /**
         * @return flashcard_states_answers/{flashcard state id}, the answers of one flashcard state
         */
        public static Uri buildFlashcardStateDirUri(String flashcardStateId) {
            return CONTENT_URI.buildUpon().appendPath(flashcardStateId).build();
        }

        /** @return path segment 1 of the URI */
        public static String getFlashcardStateId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Flashcard statuses.
     */
    public static class FlashcardStatuses {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.FLASHCARD_STATUSES);
    }

    /**
     * Flashcards; flashcard URIs are flashcards/{id}/...
     */
    public static class Flashcards {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.FLASHCARDS);

        /** @return URI of the row with the given flashcardId */
        public static Uri buildFlashcardUri(String flashcardId) {
            return CONTENT_URI.buildUpon().appendPath(flashcardId).build();
        }

        /** @return path segment 1 of the URI */
        public static String getFlashcardId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /**
         * @return the mnemonic id of flashcards_mnemonics/{mnemonic id}
         */
        public static String getFlashcardsMnemonicId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /**
         * @return the flashcard id of user_quizzes_flashcards/{flashcard id}
         */
        public static String getUserQuizzesFlashcardId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Links of flashcards to attachments.
     */
    public static class FlashcardsAttachments implements DatabaseHelper.FlashcardsAttachments {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.FLASHCARDS_ATTACHMENTS);
    }

    /**
     * Links of flashcards to images.
     */
    public static class FlashcardsImages implements DatabaseHelper.FlashcardsImages {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.FLASHCARDS_IMAGES);
    }

    /**
     * Links of flashcards to mnemonics; flashcards_mnemonics/{mnemonic id} lists the links of a mnemonic.
     */
    public static class FlashcardsMnemonics implements DatabaseHelper.FlashcardsMnemonics {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.FLASHCARDS_MNEMONICS);
    }

    /**
     * Full text search of flashcards: flashcards_fts/{search text}.
     */
    public static class FlashcardsFts {
        /** @return path segment 1 of the URI */
        public static String getSearchText(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Groupings.
     */
    public static class Groupings {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.GROUPINGS);

        /** @return URI of the row with the given groupingId */
        public static Uri buildGroupingUri(String groupingId) {
            return CONTENT_URI.buildUpon().appendPath(groupingId).build();
        }

        /** @return path segment 1 of the URI */
        public static String getGroupingId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Text highlights of the user.
     */
    public static class Highlights {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.HIGHLIGHTS);

        /** @return URI of the row with the given highlightId */
        public static Uri buildHighlightsUri(String highlightId) {
            return CONTENT_URI.buildUpon().appendPath(highlightId).build();
        }

        /** @return path segment 1 of the URI */
        public static String getHighlightId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Image hotspots.
     */
    public static class Hotspots {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.HOTSPOTS);

        /** @return URI of the row with the given hotspotId */
        public static Uri buildHotspotUri(String hotspotId) {
            return CONTENT_URI.buildUpon().appendPath(hotspotId).build();
        }

        /** @return path segment 1 of the URI */
        public static String getHotspotId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Images.
     */
    public static class Images {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.IMAGES);

        /** @return URI of the row with the given imageId */
        public static Uri buildImageUri(String imageId) {
            return CONTENT_URI.buildUpon().appendPath(imageId).build();
        }

        /** @return path segment 1 of the URI */
        public static String getImageId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Learning modules.
     */
    public static class LearningModules {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.LEARNING_MODULES);

        /** @return URI of the row with the given learningModuleId */
        public static Uri buildLearningModuleUri(String learningModuleId) {
            return CONTENT_URI.buildUpon().appendPath(learningModuleId).build();
        }

        /** @return path segment 1 of the URI */
        public static String getLearningModuleId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Rendered MathML images, by name (hash).
     */
    public static class MathmlImages {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.MATHML_IMAGES);

        /** @return URI of the row with the given mathmlImageName */
        public static Uri buildMathmlImageUri(String mathmlImageName) {
            return CONTENT_URI.buildUpon().appendPath(mathmlImageName).build();
        }

        /** @return path segment 1 of the URI */
        public static String getMathmlImageName(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Mnemonic subtopics; mnemonic_subtopics/mnemonics/{mnemonic id} lists those of a mnemonic.
     */
    public static class MnemonicSubtopics {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.MNEMONIC_SUBTOPICS);

        /** @return URI of the row with the given mnemonicSubtopicId */
        public static Uri buildMnemonicSubtopicUri(String mnemonicSubtopicId) {
            return CONTENT_URI.buildUpon().appendPath(mnemonicSubtopicId).build();
        }

        /** @return path segment 1 of the URI */
        public static String getMnemonicSubtopicId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /** @return path segment 2 of the URI */
        public static String getMnemonicId(Uri uri) {
            return uri.getPathSegments().get(2);
        }
    }

    /**
     * Mnemonics.
     */
    public static class Mnemonics {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.MNEMONICS);

        /** @return URI of the row with the given mnemonicId */
        public static Uri buildMnemonicUri(String mnemonicId) {
            return CONTENT_URI.buildUpon().appendPath(mnemonicId).build();
        }

        /** @return path segment 1 of the URI */
        public static String getMnemonicId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Full text search of mnemonics: mnemonics_fts/{search text}.
     */
    public static class MnemonicsFts {
        /** @return path segment 1 of the URI */
        public static String getSearchText(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Links of mnemonics to images.
     */
    public static class MnemonicsImages implements DatabaseHelper.MnemonicsImages {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.MNEMONICS_IMAGES);
    }

    /**
     * Sections of learning modules.
     */
    public static class ModuleSections {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.MODULE_SECTIONS);

        /** @return URI of the row with the given moduleSectionId */
        public static Uri buildModuleSectionUri(String moduleSectionId) {
            return CONTENT_URI.buildUpon().appendPath(moduleSectionId).build();
        }

        /** @return path segment 1 of the URI */
        public static String getModuleSectionId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Drug names of monographs, by name.
     */
    public static class MonographDrugNames {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.MONOGRAPH_DRUG_NAMES);

        /** @return URI of the row with the given monographDrugName */
        public static Uri buildMonographDrugNameUri(String monographDrugName) {
            return CONTENT_URI.buildUpon().appendPath(monographDrugName).build();
        }

        /** @return path segment 1 of the URI */
        public static String getMonographDrugName(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Full text search of monograph drug names: monograph_drug_names_fts/{search text}.
     */
    public static class MonographDrugNamesFts {
        /** @return path segment 1 of the URI */
        public static String getSearchText(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Drug monographs.
     */
    public static class Monographs {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.MONOGRAPHS);

        /** @return URI of the row with the given monographId */
        public static Uri buildMonographUri(String monographId) {
            return CONTENT_URI.buildUpon().appendPath(monographId).build();
        }

        /** @return path segment 1 of the URI */
        public static String getMonographId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Links of monographs to categories.
     */
    public static class MonographsCategories implements DatabaseHelper.MonographsCategories {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.MONOGRAPHS_CATEGORIES);

        /**
         * @return monographs/{monograph id}, the monograph of a link row
         */
        public static Uri buildMonographUri(String monographId) {
            return Monographs.buildMonographUri(monographId);
        }
    }

    /**
     * Full text search of monographs: monographs_fts/{search text}.
     */
    public static class MonographsFts {
        /** @return path segment 1 of the URI */
        public static String getSearchText(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Navigation groups.
     */
    public static class NavigationGroups {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.NAVIGATION_GROUPS);

        /** @return URI of the row with the given navigationGroupId */
        public static Uri buildNavigationGroupUri(String navigationGroupId) {
            return CONTENT_URI.buildUpon().appendPath(navigationGroupId).build();
        }

        /** @return path segment 1 of the URI */
        public static String getNavigationGroupId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Navigation icons.
     */
    public static class NavigationIcons {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.NAVIGATION_ICONS);

        /** @return URI of the row with the given navigationIconId */
        public static Uri buildNavigationIconUri(String navigationIconId) {
            return CONTENT_URI.buildUpon().appendPath(navigationIconId).build();
        }

        /** @return path segment 1 of the URI */
        public static String getNavigationIconId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Navigation items; navigation_items/{id}/purchase_orders lists the purchase orders unlocking an item.
     */
    public static class NavigationItems {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.NAVIGATION_ITEMS);

        /** @return URI of the row with the given navigationItemId */
        public static Uri buildNavigationItemUri(String navigationItemId) {
            return CONTENT_URI.buildUpon().appendPath(navigationItemId).build();
        }

        /** @return navigation_items/{id}/purchase_orders, the purchase orders unlocking the item */
        public static Uri buildPurchaseOrderDirUri(String navigationItemId) {
            return CONTENT_URI.buildUpon().appendPath(navigationItemId).appendPath(PATH_PURCHASE_ORDERS).build();
        }

        /** @return path segment 1 of the URI */
        public static String getNavigationItemId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Notes of the user.
     */
    public static class Notes {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.NOTES);

        /**
         * Every row of the user, for deletion.
         */
        public static final Uri CONTENT_URI_RESET = CONTENT_URI.buildUpon().appendPath(PATH_RESET).build();

        /** @return URI of the row with the given noteId */
        public static Uri buildNoteUri(String noteId) {
            return CONTENT_URI.buildUpon().appendPath(noteId).build();
        }

        /** @return path segment 1 of the URI */
        public static String getNoteId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Product associations (which assets a category holds and their visibility); typed URIs are
     * product_associations/{flashcards|attachments|topics|learning_modules}/...
     */
    public static class ProductAssociations {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.PRODUCT_ASSOCIATIONS);

        /** Directory URI of the rows of that type. */
        public static final Uri CONTENT_URI_TYPE_FLASHCARDS = CONTENT_URI.buildUpon().appendPath(Tables.FLASHCARDS).build();

        /** Directory URI of the rows of that type. */
        public static final Uri CONTENT_URI_TYPE_ATTACHMENTS = CONTENT_URI.buildUpon().appendPath(Tables.ATTACHMENTS).build();

        /** Directory URI of the rows of that type. */
        public static final Uri CONTENT_URI_TYPE_TOPICS = CONTENT_URI.buildUpon().appendPath(Tables.TOPICS).build();

        /** Directory URI of the rows of that type. */
        public static final Uri CONTENT_URI_TYPE_LEARNING_MODULES = CONTENT_URI.buildUpon().appendPath(PATH_LEARNING_MODULES).build();

        /** @return URI of the row with the given productAssociationId */
        public static Uri buildProductAssociationUri(String productAssociationId) {
            return CONTENT_URI.buildUpon().appendPath(productAssociationId).build();
        }

        /**
         * @return the id of product_associations/{type}/categories/{category id}
         */
        public static String getCategoryId(Uri uri) {
            return uri.getPathSegments().get(3);
        }

        /**
         * @return the id of product_associations/{type}/category_types/{category type id}
         */
        public static String getCategoryTypeId(Uri uri) {
            return uri.getPathSegments().get(3);
        }

        /**
         * @return the id of product_associations/flashcards/{flashcard id}/categories
         */
        public static String getFlashcardId(Uri uri) {
            return uri.getPathSegments().get(2);
        }

        /**
         * @return the id of product_associations/flashcards/{flashcard id}
         */
        public static String getFlashcardIdUri(Uri uri) {
            return uri.getPathSegments().get(2);
        }

        /**
         * @return the flashcard id of product_associations/flashcards/{flashcard id}/categories/{category id}
         */
        public static String getFlashcardCategoryFlashcardId(Uri uri) {
            return uri.getPathSegments().get(2);
        }

        /**
         * @return the category id of product_associations/flashcards/{flashcard id}/categories/{category id}
         */
        public static String getFlashcardCategoryCategoryId(Uri uri) {
            return uri.getPathSegments().get(4);
        }

        /**
         * @return the id of product_associations/attachments/{attachment id}
         */
        public static String getAttachmentIdUri(Uri uri) {
            return uri.getPathSegments().get(2);
        }

        /**
         * @return the id of product_associations/topics/{topic id}
         */
        public static String getTopicIdUri(Uri uri) {
            return uri.getPathSegments().get(2);
        }
    }

    /**
     * Product variable types, by key: product_var_types/{key}/product_vars lists the values of a key.
     */
    public static class ProductVarTypes {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.PRODUCT_VAR_TYPES);

        /** @return URI of the row with the given productVarTypeId */
        public static Uri buildProductVarTypeUri(String productVarTypeId) {
            return CONTENT_URI.buildUpon().appendPath(productVarTypeId).build();
        }

        /** @return product_var_types/{key}/product_vars, the values of the key */
        public static Uri buildProductVarDirUri(String productVarTypeKey) {
            return CONTENT_URI.buildUpon().appendPath(productVarTypeKey).appendPath(Tables.PRODUCT_VARS).build();
        }

        /** @return path segment 1 of the URI */
        public static String getProductVarTypeId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /** @return path segment 1 of the URI */
        public static String getProductVarTypeKey(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Product variable values.
     */
    public static class ProductVars {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.PRODUCT_VARS);

        /** @return URI of the row with the given productVarId */
        public static Uri buildProductVarUri(String productVarId) {
            return CONTENT_URI.buildUpon().appendPath(productVarId).build();
        }

        /** @return path segment 1 of the URI */
        public static String getProductVarId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Purchase order types.
     */
    public static class PurchaseOrderTypes {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.PURCHASE_ORDER_TYPES);

        /** @return URI of the row with the given purchaseOrderTypeId */
        public static Uri buildPurchaseOrderTypeUri(String purchaseOrderTypeId) {
            return CONTENT_URI.buildUpon().appendPath(purchaseOrderTypeId).build();
        }

        /** @return path segment 1 of the URI */
        public static String getPurchaseOrderTypeId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Purchase orders; purchase_orders/{id}/{categories|navigation_items|attachments|features|learning_modules}
     * list what an order unlocks.
     */
    public static class PurchaseOrders {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.PURCHASE_ORDERS);

        /** @return purchase_orders/{id}/categories, what the purchase order unlocks */
        public static Uri buildCategoriesDirUri(String purchaseOrderId) {
            return CONTENT_URI.buildUpon().appendPath(purchaseOrderId).appendPath(Tables.CATEGORIES).build();
        }

        /** @return purchase_orders/{id}/navigation_items, what the purchase order unlocks */
        public static Uri buildNavigationItemsDirUri(String purchaseOrderId) {
            return CONTENT_URI.buildUpon().appendPath(purchaseOrderId).appendPath(Tables.NAVIGATION_ITEMS).build();
        }

        /** @return purchase_orders/{id}/attachments, what the purchase order unlocks */
        public static Uri buildAttachmentsDirUri(String purchaseOrderId) {
            return CONTENT_URI.buildUpon().appendPath(purchaseOrderId).appendPath(Tables.ATTACHMENTS).build();
        }

        /** @return purchase_orders/{id}/features, what the purchase order unlocks */
        public static Uri buildFeaturesDirUri(String purchaseOrderId) {
            return CONTENT_URI.buildUpon().appendPath(purchaseOrderId).appendPath(PATH_FEATURES).build();
        }

        /** @return purchase_orders/{id}/learning_modules, what the purchase order unlocks */
        public static Uri buildLearningModulesDirUri(String purchaseOrderId) {
            return CONTENT_URI.buildUpon().appendPath(purchaseOrderId).appendPath(PATH_LEARNING_MODULES).build();
        }

        /** @return path segment 1 of the URI */
        public static String getPurchaseOrderId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Links of purchase orders to attachments.
     */
    public static class PurchaseOrdersAttachments implements DatabaseHelper.PurchaseOrdersAttachments {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.PURCHASE_ORDERS_ATTACHMENTS);
    }

    /**
     * Links of purchase orders to categories.
     */
    public static class PurchaseOrdersCategories implements DatabaseHelper.PurchaseOrdersCategories {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.PURCHASE_ORDERS_CATEGORIES);
    }

    /**
     * Features unlocked by purchase orders.
     */
    public static class PurchaseOrdersFeatures implements DatabaseHelper.PurchaseOrdersFeatures {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.PURCHASE_ORDERS_FEATURES);
    }

    /**
     * Links of purchase orders to learning modules.
     */
    public static class PurchaseOrdersLearningModules implements DatabaseHelper.PurchaseOrdersLearningModules {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.PURCHASE_ORDERS_LEARNING_MODULES);
    }

    /**
     * Links of purchase orders to navigation items.
     */
    public static class PurchaseOrdersNavigationItems implements DatabaseHelper.PurchaseOrdersNavigationItems {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.PURCHASE_ORDERS_NAVIGATION_ITEMS);
    }

    /**
     * Purchase receipts of the user.
     */
    public static class PurchaseReceipts {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.PURCHASE_RECEIPTS);

        /** @return URI of the row with the given purchaseReceiptId */
        public static Uri buildPurchaseReceiptUri(String purchaseReceiptId) {
            return CONTENT_URI.buildUpon().appendPath(purchaseReceiptId).build();
        }

        /** @return path segment 1 of the URI */
        public static String getPurchaseReceiptId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Questionnaire answers: questionnaire_state/{hlt user id}/{questionnaire id}[/{question id}].
     */
    public static class QuestionnaireState implements DatabaseHelper.QuestionnaireState {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.QUESTIONNAIRE_STATE);

        /** @return questionnaire_state/{hlt user id}/{questionnaire id}, the answers of the questionnaire */
        public static Uri buildStateUri(String hltUserId, String questionnaireId) {
            return CONTENT_URI.buildUpon().appendPath(hltUserId).appendPath(questionnaireId).build();
        }

        /**
         * @param questionnaireId questionnaire id, or {@code %} for any questionnaire
         */
        public static Uri buildStateUri(String hltUserId, String questionnaireId, String questionId) {
            return buildStateUri(hltUserId, questionnaireId).buildUpon().appendPath(questionId).build();
        }

        /** @return path segment 1 of the URI */
        public static String getHltUserId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /** @return path segment 2 of the URI */
        public static String getQuestionnaireId(Uri uri) {
            return uri.getPathSegments().get(2);
        }

        /** @return path segment 3 of the URI */
        public static String getQuestionId(Uri uri) {
            return uri.getPathSegments().get(3);
        }
    }

    /**
     * Daily counts of answered questions; inserting into questions_answered_count_states/{date}
     * adds one to the user's count of that date.
     */
    public static class QuestionsAnsweredCountStates {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.QUESTIONS_ANSWERED_COUNT_STATES);

        /** @return URI of the row with the given questionsAnsweredCountStateDate */
        public static Uri buildQuestionsAnsweredCountStateUri(String questionsAnsweredCountStateDate) {
            return CONTENT_URI.buildUpon().appendPath(questionsAnsweredCountStateDate).build();
        }

        /** @return path segment 1 of the URI */
        public static String getQuestionsAnsweredCountStateDate(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Study strategies.
     */
    public static class StudyStrategies {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.STUDY_STRATEGIES);

        /** @return URI of the row with the given studyStrategyId */
        public static Uri buildStudyStrategyUri(String studyStrategyId) {
            return CONTENT_URI.buildUpon().appendPath(studyStrategyId).build();
        }

        /** @return path segment 1 of the URI */
        public static String getStudyStrategyId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Content sync history, one row per asset: sync_history/{asset}.
     */
    public static class SyncHistory {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.SYNC_HISTORY);

        /** @return URI of the row with the given syncHistoryId */
        public static Uri buildSyncHistoryUri(String syncHistoryId) {
            return CONTENT_URI.buildUpon().appendPath(syncHistoryId).build();
        }

        /** @return URI of the sync history row of the given asset */
        public static Uri buildSyncHistoryAssetUri(String assetUri) {
            return CONTENT_URI.buildUpon().appendPath(assetUri).build();
        }

        /** @return path segment 1 of the URI */
        public static String getAssetUri(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * User state sync history, one row per asset path and user: sync_user_history/{asset}.
     */
    public static class SyncUserHistory {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.SYNC_USER_HISTORY);

        /** @return URI of the row with the given syncUserHistoryId */
        public static Uri buildSyncUserHistoryUri(String syncUserHistoryId) {
            return CONTENT_URI.buildUpon().appendPath(syncUserHistoryId).build();
        }

        /** @return URI of the sync history row of the given asset */
        public static Uri buildSyncUserHistoryAssetUri(String assetUri) {
            return CONTENT_URI.buildUpon().appendPath(assetUri).build();
        }

        /** @return path segment 1 of the URI */
        public static String getAssetUri(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Themes.
     */
    public static class Themes {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.THEMES);

        /** @return URI of the row with the given themeId */
        public static Uri buildThemeUri(String themeId) {
            return CONTENT_URI.buildUpon().appendPath(themeId).build();
        }

        /** @return path segment 1 of the URI */
        public static String getThemeId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Topic states (views) of the user.
     */
    public static class TopicStates {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.TOPIC_STATES);

        /**
         * Every row of the user, for deletion.
         */
        public static final Uri CONTENT_URI_RESET = CONTENT_URI.buildUpon().appendPath(PATH_RESET).build();

        /** @return URI of the row with the given topicStateId */
        public static Uri buildTopicStateUri(String topicStateId) {
            return CONTENT_URI.buildUpon().appendPath(topicStateId).build();
        }

        /** @return path segment 1 of the URI */
        public static String getTopicStateId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Topics; topics/root/{id}/last_viewed is the last viewed topic below a root topic.
     */
    public static class Topics {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.TOPICS);

        /** @return URI of the row with the given topicId */
        public static Uri buildTopicUri(String topicId) {
            return CONTENT_URI.buildUpon().appendPath(topicId).build();
        }

        /** @return path segment 1 of the URI */
        public static String getTopicId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /** @return path segment 2 of the URI */
        public static String getRootTopicId(Uri uri) {
            return uri.getPathSegments().get(2);
        }
    }

    /**
     * Full text search of topics: topics_fts/{search text}.
     */
    public static class TopicsFts {
        /** @return path segment 1 of the URI */
        public static String getSearchText(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Signed in users.
     */
    public static class User {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.USER);

        /** @return path segment 1 of the URI */
        public static String getUserId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Certifications the user is enrolled in.
     */
    public static class UserCertifications {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.USER_CERTIFICATIONS);

        /** @return URI of the row with the given userCertificationId */
        public static Uri buildUserCertificationUri(String userCertificationId) {
            return CONTENT_URI.buildUpon().appendPath(userCertificationId).build();
        }

        /** @return path segment 1 of the URI */
        public static String getUserCertificationId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Fields of the user profile per classification; user_profile_configuration/column/{column name}.
     */
    public static class UserProfileConfigurations {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.USER_PROFILE_CONFIGURATION);

        /** @return URI of the row with the given userProfileConfigurationId */
        public static Uri buildUserProfileConfigurationUri(String userProfileConfigurationId) {
            return CONTENT_URI.buildUpon().appendPath(userProfileConfigurationId).build();
        }

        /**
         * @return the id (second path segment) of a row URI
         */
        public static String getUserProfileConfigurationId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /** @return path segment 2 of the URI */
        public static String getUserProfileConfigurationUserProfileColumnName(Uri uri) {
            return uri.getPathSegments().get(2);
        }
    }

    /**
     * User profile values (key / value rows) of the user.
     */
    public static class UserProfileStateEntries {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.USER_PROFILE_STATES);

        /** @return URI of the row with the given userProfileStateEntryId */
        public static Uri buildUserProfileStateEntryUri(String userProfileStateEntryId) {
            return CONTENT_URI.buildUpon().appendPath(userProfileStateEntryId).build();
        }

        /** @return path segment 1 of the URI */
        public static String getUserProfileStateEntryId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Custom quizzes of the user.
     */
    public static class UserQuiz {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.USER_QUIZZES);

        /** @return URI of the row with the given userQuizId */
        public static Uri buildUserQuizUri(String userQuizId) {
            return CONTENT_URI.buildUpon().appendPath(userQuizId).build();
        }

        /**
         * @return user_quizzes/all, the quizzes of every user
         */
        public static Uri buildUserQuizzesAllUri() {
            return CONTENT_URI.buildUpon().appendPath(PATH_ALL).build();
        }

        /** @return path segment 1 of the URI */
        public static String getUserQuizId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Flashcards of custom quizzes.
     */
    public static class UserQuizzesFlashcards implements DatabaseHelper.UserQuizzesFlashcards {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.USER_QUIZZES_FLASHCARDS);

        /**
         * @return user_quizzes/{user quiz id}/flashcards
         */
        public static Uri buildUserQuizUri(String userQuizId) {
            return UserQuiz.buildUserQuizUri(userQuizId).buildUpon().appendPath(Tables.FLASHCARDS).build();
        }
    }

    /**
     * User states (streaks) of the user.
     */
    public static class UserStates {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.USER_STATES);

        /**
         * Every row of the user, for deletion.
         */
        public static final Uri CONTENT_URI_RESET = CONTENT_URI.buildUpon().appendPath(PATH_RESET).build();

        /** @return URI of the row with the given userStateId */
        public static Uri buildUserStateUri(String userStateId) {
            return CONTENT_URI.buildUpon().appendPath(userStateId).build();
        }

        /** @return path segment 1 of the URI */
        public static String getUserStateId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Web pages.
     */
    public static class WebPages {
        /** Directory URI of the table. */
        public static final Uri CONTENT_URI = buildContentUri(Tables.WEB_PAGES);

        /** @return URI of the row with the given webPageId */
        public static Uri buildWebPageUri(String webPageId) {
            return CONTENT_URI.buildUpon().appendPath(webPageId).build();
        }

        /** @return path segment 1 of the URI */
        public static String getWebPageId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }
}
