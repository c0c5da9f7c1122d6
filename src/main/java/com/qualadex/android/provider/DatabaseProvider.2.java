package com.qualadex.android.provider;

import android.content.ContentProvider;
import android.net.Uri;

public class DatabaseProvider extends ContentProvider {

    private DatabaseProviderUriMatcher mUriMatcher;

    /**
     * Builds a simple selection for the given URI by matching it to a table or row query.
     */
    private SelectionBuilder buildSimpleSelection(Uri uri) {
        final SelectionBuilder builder = new SelectionBuilder();
        final DatabaseUriEnum matched = mUriMatcher.matchUri(uri);
        switch (matched) {

            case CATEGORY_STATES: {
                return builder.table("category_states");
            }

            case FLASHCARD_STATES: {
                return builder.table("flashcard_states");
            }

            case FLASHCARD_STATE_FLASHCARD_ID_CATEGORY_ID: {
                final String userId = getCurrentUserId(uri);
                final String flashcardId = DatabaseContract.FlashcardStates.getFlashcardId(uri);
                final String categoryId = DatabaseContract.FlashcardStates.getCategoryId(uri);
                return builder.table("flashcard_states")
                        .where("flashcard_id=? AND category_id=?", flashcardId, categoryId)
                        .where("(last_reset_at IS NULL OR last_reset_at < mobile_created_at)")
                        .where("user_id=?", userId);
            }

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

            case PURCHASE_ORDER_ID: {
                final String id = DatabaseContract.PurchaseOrders.getPurchaseOrderId(uri);
                return builder.table("purchase_orders").where("id=?", id);
            }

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

            case SYNC_HISTORY_ASSET_URI: {
                final String assetUri = DatabaseContract.SyncHistory.getAssetUri(uri);
                return builder.table("sync_history").where(
                        "asset_uri=?", assetUri
                );
            }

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

            case USER_ID: {
                final String id = DatabaseContract.User.getUserId(uri);
                return builder.table("user").where(
                        "id=?", id
                );
            }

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

            case QUESTIONNAIRE_STATES_HLT_USER_ID_QUESTIONNAIRE_ID: {
                final String hltUserId = DatabaseContract.QuestionnaireState.getHltUserId(uri);
                final String questionnaireId = DatabaseContract.QuestionnaireState.getQuestionnaireId(uri);
                return builder.table("questionnaire_state")
                        .where("hlt_user_id=?", hltUserId)
                        .where("questionnaire_id=?", questionnaireId);
            }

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

            case FLASHCARDS_ID: {
                final String userId = getCurrentUserId(uri);
                final String flashcardId = DatabaseContract.Flashcards.getFlashcardId(uri);
                return builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' AND product_associations.category_id IS 0")
                        .where("flashcards.id=?", flashcardId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId);
            }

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

            case CATEGORY_STATE_CATEGORY_ID: {
                final String id = DatabaseContract.CategoryStates.getCategoryStateCategoryId(uri);
                return builder.table("category_states").where(
                        "category_id=?", id
                );
            }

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

            default: {
                throw new UnsupportedOperationException("Unknown uri for " + uri);
            }

        }
    }

}
