/*
 * Holds each destination identifier as a String constant and answers, through static predicates,
 * which group a destination falls into and whether the app can show it. The group predicates are
 * plain equality checks, so groups overlap: LEARNING_MODULE_ASSET counts as both a flashcard and a
 * learning module, and isQuiz is built from isQuizReview and isUserQuiz. isSupported is an allow
 * list where some mnemonic, web page and strategy destinations depend on TopicsMigrationHelper at
 * call time. isNavigationItemSupportedInsideTab and isStaticContentViewSupported are deny lists
 * that accept anything unlisted. The class is abstract and has only static members.
 */
package com.qualadex.android.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.TopicsMigrationHelper;

/**
 * Defines navigation destinations as static constants and exposes util methods which can be used to
 * determine whether a destination belongs to a particular category.
 */
public abstract class NavigationDestination {

    /**
     * Navigation destinations.
     */
    public static final String ABOUT = "about";
    public static final String BOOKMARKS = "bookmarks";
    public static final String CERTIFICATION = "certification";
    public static final String CERTIFICATIONS = "certifications";
    public static final String CREATE_BOOKMARK = "create_bookmark";
    public static final String CREATE_NOTE = "create_note";
    public static final String CROSS_SELLS = "cross_sells";
    public static final String CUSTOM_QUIZ = "custom_quiz";
    public static final String DASHBOARD = "dashboard";
    public static final String EMAIL = "email";
    public static final String EXAM_DATE = "exam_date";
    public static final String EXAM_STRATEGY = "exam_strategy";
    public static final String EXAM_STRATEGIES = "exam_strategies";
    public static final String FLASHCARD = "flashcard";
    public static final String FLASHCARDS = "flashcards";
    public static final String FLASHCARD_CATEGORIES = "flashcard_categories";
    public static final String FLASHCARD_CATEGORY = "flashcard_category";
    public static final String FLASHCARD_QUICKSTART = "flashcard_quickstart";
    public static final String GRAD_DATE = "grad_date";
    public static final String GRAD_STATUS = "grad_status";
    public static final String HOME = "home";
    public static final String HOME_REFERENCE = "home_reference";
    public static final String INTERACTIVE_CASE_STUDIES = "interactive_case_studies";
    public static final String INTERACTIVE_CASE_STUDY = "interactive_case_study";
    public static final String LEARNING_MODULE = "learning_module";
    public static final String LEARNING_MODULES = "learning_modules";
    public static final String LEARNING_MODULE_CATEGORIES = "learning_module_categories";
    public static final String LOGIN = "login";
    public static final String MESSAGES = "messages";
    public static final String MNEMONIC = "mnemonic";
    public static final String MNEMONICS = "mnemonics";
    public static final String MNEMONIC_CATEGORIES = "mnemonic_categories";
    public static final String MONOGRAPH = "monograph";
    public static final String MONOGRAPHS = "monographs";
    public static final String MONOGRAPH_CATEGORIES = "monograph_categories";
    public static final String MONOGRAPH_CATEGORY = "monograph_category";
    public static final String NAVIGATION_GROUP = "navigation_group";
    public static final String PROGRESS = "progress";
    public static final String PURCHASE_ORDER = "purchase_order";
    public static final String QUESTIONNAIRE = "questionnaire";
    public static final String QUIZ = "quiz";
    public static final String QUIZZES = "quizzes";
    public static final String QUIZ_CATEGORIES = "quiz_categories";
    public static final String SEARCH = "search";
    public static final String SHARE = "share";
    public static final String STUDY_STRATEGY = "study_strategy";
    public static final String STUDY_STRATEGIES = "study_strategies";
    public static final String TERM = "term";
    public static final String TERMINOLOGY = "terminology";
    public static final String TERM_CATEGORIES = "term_categories";
    public static final String TOPICS = "topics";
    public static final String TOPIC = "topic";
    public static final String TOPIC_CATEGORIES = "topic_categories";
    public static final String UPGRADE = "upgrade";
    public static final String UPGRADE_SUBSCRIPTION = "upgrade_subscription";
    public static final String USER_ACCOUNT = "user_account";
    /**
     * Some values carry an internal_ prefix that the constant name lacks, e.g. USER_CERTIFICATION
     * is "internal_user_certification", so comparisons must use the constant rather than a string
     * built from its name.
     */
    public static final String USER_CERTIFICATION = "internal_user_certification";
    public static final String USER_CERTIFICATIONS = "user_certifications";
    public static final String USER_CERTIFICATION_REVIEW = "internal_user_certification_review";
    public static final String USER_QUIZ_ITEM_QUESTIONS_STYLE = "internal_user_quiz_item_questions_style";
    public static final String USER_QUIZ_ITEM_QUIZ_STYLE = "internal_user_quiz_item_quiz_style";
    public static final String WEB_PAGE = "web_page";
    public static final String WEB_PAGES = "web_pages";
    public static final String WEB_PAGE_CATEGORIES = "web_page_categories";
    public static final String WEB_PAGE_OVERLAY = "web_page_overlay";
    public static final String ZENDESK = "zendesk";
    public static final String ZENDESK_TICKETS = "zendesk_tickets";

    /**
     * Further destinations, most of them used internally by the application.
     */
    public static final String ALL_CATEGORIES = "internal_all_categories";
    /**
     * This group mixes prefixed internal values with plain ones such as "attachment" and "fdb".
     */
    public static final String ATTACHMENT = "attachment";
    public static final String ATTACHMENTS = "attachments";
    public static final String ATTACHMENT_CATEGORIES = "attachment_categories";
    public static final String CARNIVAL_MESSAGE = "internal_carnival_message";
    public static final String CUSTOM_QUIZ_REVIEW = "internal_custom_quiz_review";
    public static final String DECK = "internal_deck";
    public static final String DISCUSSION = "internal_discussion";
    public static final String DISCUSSION_REPLY = "internal_discussion_reply";
    public static final String EXHIBIT = "internal_exhibit";
    public static final String FDB = "fdb";
    public static final String FDB_DRUG = "internal_fdb_drug";
    public static final String HUMANKIT = "internal_humankit";
    public static final String LANDING = "internal_landing";
    public static final String LEARN_MORE = "internal_learn_more";
    public static final String LEARNING_MODULE_ASSET = "internal_learning_module_asset";
    public static final String MNEMONIC_VIEWPAGER = "internal_mnemonic_viewpager";
    public static final String PLAYER = "internal_player";
    public static final String QUIZ_REVIEW = "internal_quiz_review";
    public static final String TRANSITIONS_MESSAGE = "internal_transitions_message";
    public static final String UNDEFINED = "internal_undefined";
    public static final String USER_QUIZ_BUILDER = "internal_user_quiz_builder";

    /**
     * Pieces of a deep link URL: scheme, host and a path prefix ending in a slash, so a segment
     * can be appended directly after it.
     */
    public static final class Deeplink {
        public static final String KEY = "deeplink";
        public static final String host = "app.company.example";
        public static final String path = "/deeplinks/";
        public static final String scheme = "https";
    }

    /**
     * True for the categories list, the list and a single attachment.
     */
    public static boolean isAttachment(@NonNull String destination) {
        return ATTACHMENT_CATEGORIES.equals(destination)
                || ATTACHMENTS.equals(destination)
                || ATTACHMENT.equals(destination);
    }

    /**
     * Only DASHBOARD matches; no other value is treated as a dashboard.
     */
    public static boolean isDashboard(@NonNull String destination) {
        return DASHBOARD.equals(destination);
    }

    public static boolean isExamStrategy(@NonNull String destination) {
        return EXAM_STRATEGIES.equals(destination)
                || EXAM_STRATEGY.equals(destination);
    }

    /**
     * Besides the flashcard destinations themselves, this also claims
     * USER_QUIZ_ITEM_QUESTIONS_STYLE, USER_CERTIFICATION and LEARNING_MODULE_ASSET. Those values
     * also match isUserQuiz, isUserCertification and isLearningModule respectively, so the order
     * in which a caller tests the groups decides which one wins.
     */
    public static boolean isFlashcard(@NonNull String destination) {
        return FLASHCARD_CATEGORIES.equals(destination)
                || FLASHCARDS.equals(destination)
                || FLASHCARD.equals(destination)
                || FLASHCARD_QUICKSTART.equals(destination)
                || FLASHCARD_CATEGORY.equals(destination)
                || USER_QUIZ_ITEM_QUESTIONS_STYLE.equals(destination)
                || USER_CERTIFICATION.equals(destination)
                || LEARNING_MODULE_ASSET.equals(destination);
    }

    /**
     * HOME_REFERENCE is grouped with HOME, so both count as home.
     */
    public static boolean isHome(@NonNull String destination) {
        return HOME.equals(destination)
                || HOME_REFERENCE.equals(destination);
    }

    /**
     * LEARNING_MODULE_ASSET matches here and in isFlashcard.
     */
    public static boolean isLearningModule(@NonNull String destination) {
        return LEARNING_MODULE_CATEGORIES.equals(destination)
                || LEARNING_MODULES.equals(destination)
                || LEARNING_MODULE.equals(destination)
                || LEARNING_MODULE_ASSET.equals(destination);
    }

    /**
     * MNEMONIC_VIEWPAGER is included although isSupported does not list it, so it can match this
     * group yet be unsupported.
     */
    public static boolean isMnemonic(@NonNull String destination) {
        return MNEMONIC_CATEGORIES.equals(destination)
                || MNEMONICS.equals(destination)
                || MNEMONIC.equals(destination)
                || MNEMONIC_VIEWPAGER.equals(destination);
    }

    /**
     * Four destinations match, including the single-category MONOGRAPH_CATEGORY alongside
     * MONOGRAPH_CATEGORIES.
     */
    public static boolean isMonograph(@NonNull String destination) {
        return MONOGRAPH_CATEGORIES.equals(destination)
                || MONOGRAPH_CATEGORY.equals(destination)
                || MONOGRAPHS.equals(destination)
                || MONOGRAPH.equals(destination);
    }

    public static boolean isNavigationItemSupportedInsideTab(@NonNull String destination) {
        switch (destination) {
            case BOOKMARKS:
            case CROSS_SELLS:
            case UPGRADE:
            case UPGRADE_SUBSCRIPTION:
            case SEARCH:
                return false;
        }

        return true;
    }

    /**
     * Composed of the quiz destinations plus both review and user-quiz groups, e.g.
     * CUSTOM_QUIZ_REVIEW matches through isQuizReview and isUserQuiz alike. CUSTOM_QUIZ itself is
     * not listed, so isQuiz(CUSTOM_QUIZ) is false.
     */
    public static boolean isQuiz(@NonNull String destination) {
        return QUIZ_CATEGORIES.equals(destination)
                || QUIZZES.equals(destination)
                || QUIZ.equals(destination)
                || isQuizReview(destination)
                || isUserQuiz(destination);
    }

    /**
     * Covers both the plain and the custom quiz review.
     */
    public static boolean isQuizReview(@NonNull String destination) {
        return QUIZ_REVIEW.equals(destination)
                || CUSTOM_QUIZ_REVIEW.equals(destination);
    }

    /**
     * Deny list like isNavigationItemSupportedInsideTab: account, upgrade and messages
     * destinations return false, anything else true; a null argument would throw on the switch.
     */
    public static boolean isStaticContentViewSupported(@NonNull String destination) {
        switch (destination) {
            case USER_ACCOUNT:
            case UPGRADE:
            case UPGRADE_SUBSCRIPTION:
            case MESSAGES:
                return false;
        }

        return true;
    }

    /**
     * True when either the exam or the study strategy group matches.
     */
    public static boolean isStrategy(@NonNull String destination) {
        return isExamStrategy(destination)
                || isStudyStrategy(destination);
    }

    /**
     * Two destinations match: the list and a single study strategy.
     */
    public static boolean isStudyStrategy(@NonNull String destination) {
        return STUDY_STRATEGIES.equals(destination)
                || STUDY_STRATEGY.equals(destination);
    }

    /**
     * Checks if a NavigationItem with the provided destination is supported by the application.
     *
     * @param destination the destination.
     * @return {@code true} if the NavigationItem with the destination is supported;
     * otherwise, {@code false}.
     */
    public static boolean isSupported(@Nullable String destination) {
        // Null is checked first because the switch below would throw on a null String.
        if (destination == null) {
            return false;
        }

        // Fixed allow list; anything not named in a case, including the internal destinations,
        // WEB_PAGES, TERM and TERMINOLOGY, reaches default and returns false. Adding a destination
        // that should be shown needs a case here as well as its constant.
        switch (destination) {
            case FLASHCARD_CATEGORIES:
            case ATTACHMENT:
            case MONOGRAPHS:
            case CUSTOM_QUIZ:
            case FLASHCARD_QUICKSTART:
            case MONOGRAPH_CATEGORIES:
            case HOME_REFERENCE:
            case GRAD_DATE:
            case MONOGRAPH:
            case CREATE_BOOKMARK:
            case FLASHCARD:
            case CROSS_SELLS:
            case DASHBOARD:
            case QUESTIONNAIRE:
            case PROGRESS:
            case SEARCH:
            case TOPICS:
            case ATTACHMENTS:
            case FLASHCARD_CATEGORY:
            case GRAD_STATUS:
            case TERM_CATEGORIES:
            case LEARNING_MODULE:
            case CREATE_NOTE:
            case MESSAGES:
            case ZENDESK:
            case QUIZ_CATEGORIES:
            case UPGRADE:
            case MONOGRAPH_CATEGORY:
            case EXAM_DATE:
            case FDB:
            case HOME:
            case QUIZ:
            case ABOUT:
            case EMAIL:
            case LOGIN:
            case SHARE:
            case TOPIC:
            case USER_ACCOUNT:
            case INTERACTIVE_CASE_STUDIES:
            case ZENDESK_TICKETS:
            case UPGRADE_SUBSCRIPTION:
            case ATTACHMENT_CATEGORIES:
            case QUIZZES:
            case LEARNING_MODULES:
            case USER_CERTIFICATIONS:
            case LEARNING_MODULE_CATEGORIES:
            case TOPIC_CATEGORIES:
            case CERTIFICATIONS:
            case NAVIGATION_GROUP:
            case PURCHASE_ORDER:
            case INTERACTIVE_CASE_STUDY:
            case BOOKMARKS:
                return true;

            // dynamic
            case MNEMONIC:
            case MNEMONIC_CATEGORIES:
            case MNEMONICS:
                return !TopicsMigrationHelper.getInstance().isTopicsDisableMnemonicsDestinations();

            // dynamic
            case WEB_PAGE:
            case WEB_PAGE_CATEGORIES:
                return !TopicsMigrationHelper.getInstance().isTopicsDisableWebPagesDestinations();

            // dynamic
            case WEB_PAGE_OVERLAY:
                return !TopicsMigrationHelper.getInstance().isTopicsDisableWebPageOverlay();

            // dynamic
            case EXAM_STRATEGIES:
                return !TopicsMigrationHelper.getInstance().isTopicsDisableExamStrategiesDestinations();

            // dynamic
            case STUDY_STRATEGIES:
                return !TopicsMigrationHelper.getInstance().isTopicsDisableStudyStrategiesDestinations();

            default:
                return false;
        }
    }

    /**
     * Three destinations match; note that isSupported accepts only TERM_CATEGORIES of these.
     */
    public static boolean isTerminology(@NonNull String destination) {
        return TERM_CATEGORIES.equals(destination)
                || TERMINOLOGY.equals(destination)
                || TERM.equals(destination);
    }

    /**
     * The categories list, the topics list and a single topic match.
     */
    public static boolean isTopic(@NonNull String destination) {
        return TOPIC_CATEGORIES.equals(destination)
                || TOPICS.equals(destination)
                || TOPIC.equals(destination);
    }

    /**
     * Both upgrade destinations match; each is also refused by the two deny-list predicates.
     */
    public static boolean isUpgradeDestination(@NonNull String destination) {
        return UPGRADE.equals(destination)
                || UPGRADE_SUBSCRIPTION.equals(destination);
    }

    /**
     * Includes the review destination as well as the list and single certification;
     * USER_CERTIFICATION also matches isFlashcard.
     */
    public static boolean isUserCertification(@NonNull String destination) {
        return USER_CERTIFICATIONS.equals(destination)
                || USER_CERTIFICATION.equals(destination)
                || USER_CERTIFICATION_REVIEW.equals(destination);
    }

    /**
     * CUSTOM_QUIZ_REVIEW is shared with isQuizReview, and USER_QUIZ_ITEM_QUESTIONS_STYLE with
     * isFlashcard.
     */
    public static boolean isUserQuiz(@NonNull String destination) {
        return USER_QUIZ_ITEM_QUIZ_STYLE.equals(destination)
                || USER_QUIZ_ITEM_QUESTIONS_STYLE.equals(destination)
                || CUSTOM_QUIZ_REVIEW.equals(destination);
    }

    /**
     * WEB_PAGES matches here although isSupported returns false for it; WEB_PAGE_OVERLAY is not
     * part of this group.
     */
    public static boolean isWebPage(@NonNull String destination) {
        return WEB_PAGE_CATEGORIES.equals(destination)
                || WEB_PAGES.equals(destination)
                || WEB_PAGE.equals(destination);
    }
}
