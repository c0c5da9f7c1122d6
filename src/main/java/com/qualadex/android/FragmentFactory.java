package com.qualadex.android;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.qualadex.android.activity.ExhibitTabActivity;
import com.qualadex.android.activity.HKActivity;
import com.qualadex.android.activity.HomeActivity;
import com.qualadex.android.activity.HomeWidgetActivity;
import com.qualadex.android.activity.InteractiveCaseStudyActivity;
import com.qualadex.android.activity.LearningModuleActivity;
import com.qualadex.android.activity.PlayerActivity;
import com.qualadex.android.activity.QuestionnaireActivity;
import com.qualadex.android.activity.SearchActivity;
import com.qualadex.android.activity.TiersUpgradeActivity;
import com.qualadex.android.activity.TransitionActivity;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.activity.ViewActivity;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.WebPageDialogFragment;
import com.qualadex.android.fragment.AboutFragment;
import com.qualadex.android.fragment.AttachmentsListFragment;
import com.qualadex.android.fragment.CardsListFragment;
import com.qualadex.android.fragment.CarnivalMessageFragment;
import com.qualadex.android.fragment.CarnivalMessageStreamFragment;
import com.qualadex.android.fragment.CategoriesFragment;
import com.qualadex.android.fragment.CategoriesHeaderFragment;
import com.qualadex.android.fragment.CategoriesMnemonicsFragment;
import com.qualadex.android.fragment.CertificationFragment;
import com.qualadex.android.fragment.CrossSellFragment;
import com.qualadex.android.fragment.CustomQuizBuilderFragment;
import com.qualadex.android.fragment.CustomQuizListFragment;
import com.qualadex.android.fragment.DashboardWidgetFragment;
import com.qualadex.android.fragment.DiscussionFragment;
import com.qualadex.android.fragment.DiscussionReplyFragment;
import com.qualadex.android.fragment.DrugFragment;
import com.qualadex.android.fragment.DrugListFragment;
import com.qualadex.android.fragment.HKFragment;
import com.qualadex.android.fragment.HomeFragment;
import com.qualadex.android.fragment.ImportantDatesFragment;
import com.qualadex.android.fragment.InteractiveCaseStudyListFragment;
import com.qualadex.android.fragment.LearnMoreFragment;
import com.qualadex.android.fragment.LearningModulesListFragment;
import com.qualadex.android.fragment.MonographFragment;
import com.qualadex.android.fragment.NavigationFragment;
import com.qualadex.android.fragment.PreferredSubscriptionFragment;
import com.qualadex.android.fragment.PreferredSubscriptionMasteryFragment;
import com.qualadex.android.fragment.ProgressFragment;
import com.qualadex.android.fragment.ResetPasswordFragment;
import com.qualadex.android.fragment.ReviewFragment;
import com.qualadex.android.fragment.SignInFragment;
import com.qualadex.android.fragment.SignUpFragment;
import com.qualadex.android.fragment.TopicFragment;
import com.qualadex.android.fragment.TransitionMessageFragment;
import com.qualadex.android.fragment.UpdatePasswordFragment;
import com.qualadex.android.fragment.UpgradeOptionFragment;
import com.qualadex.android.fragment.UserCertificationFragment;
import com.qualadex.android.fragment.UserProfileFragment;
import com.qualadex.android.fragment.WebPageFragment;
import com.qualadex.android.fragment.WelcomeFragment;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.MnemonicAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserAsset;

import java.util.ArrayList;
import java.util.HashMap;

import zendesk.configurations.Configuration;
import zendesk.support.guide.HelpCenterActivity;
import zendesk.support.request.RequestActivity;
import zendesk.support.requestlist.RequestListActivity;

public class FragmentFactory {

    public static final String KEY_NAVIGATION_ITEM_ASSET = "key_navigation_item_asset";
    public static final String KEY_ASSETS = "key_assets";
    public static final String KEY_EXTRAS = "key_extras";
    public static final String KEY_INTENT_EXTRA = "key_intent_extra";

    public static void commitFragment(@NonNull FragmentManager fragmentManager, @Nullable Fragment fragment) {
        Debug.v(fragment);

        if (fragment != null) {
            String tag = fragment.getClass().getSimpleName();
            fragmentManager.beginTransaction()
                    .replace(R.id.container, fragment, tag)
                    .addToBackStack(tag)
                    .commitAllowingStateLoss();
        } else {
            Debug.v("No fragment specified");
        }
    }

    private static Configuration createZendeskConfig(@NonNull Activity activity) {
        return RequestActivity.builder()
                .withTags(activity.getString(R.string.api_header_platform_android), "6.30.5598")
                .config();
    }

    @Nullable
    public static Fragment getFragment(@NonNull Activity activity, @NonNull NavigationItemAsset navigationItem) {
        Debug.v("NavigationItem: %s", navigationItem);

        Fragment fragment = null;

        switch (navigationItem.getNavigationDestination()) {

            case "about": {
                fragment = AboutFragment.newInstance(navigationItem, navigationItem.getResourceId());
                break;
            }

            case "attachment_categories":
            case "web_page_categories":
            case "learning_module_categories": {
                fragment = CategoriesFragment.newInstance(navigationItem);
                break;
            }

            case "flashcard_categories":
            case "term_categories":
            case "quiz_categories":
            case "quizzes": {
                fragment = CategoriesHeaderFragment.newInstance(navigationItem);
                break;
            }

            case "interactive_case_study":
            case "topic": {
                fragment = TopicFragment.newInstance(navigationItem);
                break;
            }

            case "mnemonic_categories": {
                fragment = CategoriesMnemonicsFragment.newInstance(navigationItem, false);
                break;
            }

            case "mnemonics": {
                fragment = CategoriesMnemonicsFragment.newInstance(navigationItem, true);
                break;
            }

            case "web_page": {
                navigationItem.setExtraString(navigationItem.getName());
                fragment = WebPageFragment.newInstance(navigationItem);
                break;
            }

            case "fdb": {
                fragment = DrugListFragment.newInstance(navigationItem);
                break;
            }

            case "internal_fdb_drug": {
                fragment = DrugFragment.newInstance(navigationItem, navigationItem.getExtraInt());
                break;
            }

            case "exam_date": {

                fragment = ImportantDatesFragment.newInstance(navigationItem);
                break;
            }

            case "grad_status": {
                navigationItem.setExtraSource("grad_status");
            }

            case "grad_date": {
                fragment = ImportantDatesFragment.newInstance(navigationItem);
                break;
            }

            case "progress": {
                fragment = ProgressFragment.newInstance(navigationItem, null);
                break;
            }

            case "cross_sells": {
                fragment = CrossSellFragment.newInstance(navigationItem);
                break;
            }

            case "certification": {
                fragment = CertificationFragment.newInstance(navigationItem);
                break;
            }

            case "messages": {
                fragment = CarnivalMessageStreamFragment.newInstance(navigationItem);
                break;
            }

            case "internal_carnival_message": {
                fragment = CarnivalMessageFragment.newInstance(navigationItem);
                break;
            }

            case "internal_transitions_message": {
                fragment = TransitionMessageFragment.newInstance(navigationItem);
                break;
            }

            case "upgrade":
            case "upgrade_subscription": {
                navigationItem.getExtraBundle().putString(
                        activity.getString(R.string.property_source_type),
                        activity.getString(R.string.property_upgrade_screen_source_upgrade_navigation_item)
                );

                fragment = SubscriptionHelper.getSubscriptionUpgradeFragment(activity, navigationItem);
                break;
            }

            case "learning_modules": {
                fragment = LearningModulesListFragment.newInstance(navigationItem);
                break;
            }

            case "interactive_case_studies": {
                fragment = InteractiveCaseStudyListFragment.newInstance(navigationItem);
                break;
            }

            case "attachments": {
                fragment = AttachmentsListFragment.newInstance(navigationItem);
                break;
            }

            case "monograph":{
                fragment = MonographFragment.newInstance(navigationItem);
                break;
            }

            case "home":
            case "home_reference": {

                boolean isMasteryApp = com.qualadex.android.model.App.getInstance(activity).isMasteryApp();
                Debug.v("isMasteryApp: %b", isMasteryApp);

                if (isMasteryApp)
                    fragment = DashboardWidgetFragment.newInstance(navigationItem);
                else
                    fragment = HomeFragment.newInstance(navigationItem);

                break;
            }

            case "dashboard": {
                fragment = DashboardWidgetFragment.newInstance(navigationItem);
                break;
            }

            case "internal_quiz_review":
            case "internal_custom_quiz_review":
            case "internal_user_certification_review": {

                fragment = ReviewFragment.newInstance(navigationItem, navigationItem.getResourceId());
                break;
            }

            case "custom_quiz": {
                fragment = CustomQuizListFragment.newInstance(navigationItem);
                break;
            }

            case "internal_user_quiz_builder": {
                fragment = CustomQuizBuilderFragment.newInstance(navigationItem);
                break;
            }

            case "navigation_group": {
                fragment = NavigationFragment.newInstance(navigationItem, navigationItem.getResourceId());
                break;
            }

            case "internal_humankit": {
                fragment = HKFragment.newInstance(navigationItem);
                break;
            }

            case "purchase_order": {
                PurchaseOrderAsset purchaseOrderAsset = AssetHelper.loadPurchaseOrder(activity.getContentResolver(), navigationItem.getResourceId());

                if (purchaseOrderAsset != null && purchaseOrderAsset.getPurchaseOrderTypeName() != null) {
                    String purchaseOrderTypeName = purchaseOrderAsset.getPurchaseOrderTypeName();
                    switch (purchaseOrderTypeName) {
                        case "Tiered Pricing": {
                            fragment = UpgradeOptionFragment.newInstance(navigationItem, purchaseOrderAsset, -1);
                            break;
                        }

                        case "Subscription": {
                            if (com.qualadex.android.model.App.getInstance(activity).isMasteryApp())
                                fragment = PreferredSubscriptionMasteryFragment.newInstance(navigationItem, purchaseOrderAsset);
                            else
                                fragment = PreferredSubscriptionFragment.newInstance(navigationItem, purchaseOrderAsset);

                            break;
                        }
                    }
                }

                break;
            }

            case "user_account": {
                if (navigationItem.getExtraInt() == 0)
                    navigationItem.setExtraInt(106);

                switch (navigationItem.getExtraInt()) {
                    case 100: {
                        fragment = SignInFragment.newInstance(navigationItem);
                        break;
                    }

                    case 101: {
                        fragment = SignUpFragment.newInstance(navigationItem);
                        break;
                    }

                    case 103: {
                        fragment = ResetPasswordFragment.newInstance(navigationItem);
                        break;
                    }

                    case 104: {
                        fragment = UpdatePasswordFragment.newInstance(navigationItem);
                        break;
                    }

                    case 105: {
                        fragment = WelcomeFragment.newInstance(navigationItem);
                        break;
                    }

                    case 106: {
                        fragment = UserProfileFragment.newInstance(navigationItem);
                        break;
                    }
                }

                break;
            }

            case "internal_user_certification": {
                fragment = UserCertificationFragment.newInstance(navigationItem);
                break;
            }

            case "internal_deck": {
                fragment = CardsListFragment.newInstance(navigationItem);
                break;
            }
            case "internal_discussion": {
                fragment = DiscussionFragment.newInstance(navigationItem);
                break;
            }
            case "internal_discussion_reply": {
                fragment = DiscussionReplyFragment.newInstance(navigationItem);
                break;
            }
            case "internal_learn_more": {
                fragment = LearnMoreFragment.newInstance(navigationItem);
                break;
            }
        }

        Debug.v(fragment);

        return fragment;
    }

    /**
     * Returns the activity class that should show the navigation item, or null if none
     *
     * @param assets - list of mcq_assets
     */
    @SuppressWarnings("RedundantCast")
    public static Class<?> getNewActivityClass(@NonNull Activity activity, @NonNull NavigationItemAsset navigationItem, @Nullable ArrayList<? extends BaseAsset> assets) {
        Debug.v(navigationItem);

        Class<?> activityClass = null;

        if (assets != null) {

            switch (navigationItem.getNavigationDestination()) {
                case "internal_player": {
                    activityClass = PlayerActivity.class;
                    break;
                }
                case "internal_exhibit": {
                    activityClass = ExhibitTabActivity.class;
                    break;
                }
                default:{
                    activityClass = ViewPagerActivity.class;
                    break;
                }

            }

        } else if (navigationItem.getNavigationDestination() != null) {
            switch (navigationItem.getNavigationDestination()) {
                case "topic_categories":
                case "monographs":
                case "topics":
                case "monograph_category":
                case "monograph_categories":
                case "bookmarks":
                case "search": {
                    activityClass = SearchActivity.class;
                    break;
                }

                case "home_reference":
                case "home": {

                    boolean isMasteryApp = com.qualadex.android.model.App.getInstance(activity).isMasteryApp();
                    activityClass = isMasteryApp ? HomeWidgetActivity.class : HomeActivity.class;

                    break;
                }

                case "internal_humankit": {
                    activityClass = HKActivity.class;
                    break;
                }

                case "learning_module": {
                    activityClass = LearningModuleActivity.class;
                    break;
                }

                case "study_strategies":
                case "exam_strategies":
                case "quiz": {
                    activityClass = ViewPagerActivity.class;
                    break;
                }

                case "interactive_case_study": {
                    activityClass = InteractiveCaseStudyActivity.class;
                    break;
                }

                case "questionnaire": {
                    activityClass = QuestionnaireActivity.class;
                    break;
                }

                case "grad_status":
                case "grad_date":
                case "exam_date":
                case "user_account": {
                    activityClass = UserAccountActivity.class;
                    break;
                }
                case "email": {
                    new Utils.SupportEmailIntentBuilder(activity).startIntent();
                    break;
                }
                case "upgrade": {
                    String purchaseOrderTypeName = com.qualadex.android.model.App.getInstance(activity).getPurchaseOrderTypeName();
                    UserAsset user = AssetHelper.loadUser(activity, UserHelper.getActiveUser(activity));

                    if (user != null &&
                            (user.isPreviewer() || user.isTester())) {
                        purchaseOrderTypeName = AssetHelper.loadProductVar(activity,
                                activity.getString(R.string.purchase_order_type_preview),
                                purchaseOrderTypeName
                        );
                    }

                    if ("Tiered Pricing".equals(purchaseOrderTypeName)) {
                        activityClass = TiersUpgradeActivity.class;
                    } else {
                        activityClass = ViewActivity.class;
                    }

                    break;
                }

                case "internal_transitions_message": {
                    activityClass = TransitionActivity.class;
                    break;
                }

                case "topic": {

                    Parcelable extra = navigationItem.getExtraParcelable();
                    if (extra instanceof TopicAsset && "Case Study".equals(((TopicAsset) extra).getTopicType())) {
                        activityClass = InteractiveCaseStudyActivity.class;
                        break;
                    }
                }

                default: {
                    activityClass = ViewActivity.class;
                    break;
                }
            }
        }

        return activityClass;
    }

    private static int getRequestCode(@Nullable NavigationItemAsset navigationItem) {
        int requestCode = 0;

        if (navigationItem != null && navigationItem.getNavigationDestination() != null) {
            switch (navigationItem.getNavigationDestination()) {
                case "questionnaire": {
                    requestCode = RequestCode.REQUEST_QUESTIONNAIRE;
                    break;
                }
                case "internal_user_quiz_builder": {
                    requestCode = RequestCode.REQUEST_CUSTOM_QUIZ_BUILDER;
                    break;
                }
            }
        }

        return requestCode;
    }

    public static void setFragment(@NonNull Activity activity, @NonNull NavigationItemAsset navigationItem) {
        Debug.v(navigationItem);

        switch (navigationItem.getNavigationDestination()) {
            case "monographs":
            case "bookmarks":
            case "monograph_categories":
            case "topic_categories":
            case "topics":
            case "monograph_category": {
                startSearchTabActivity(activity, null, navigationItem);
                break;
            }

            case "web_page_overlay": {
                WebPageDialogFragment
                        .newInstance(navigationItem)
                        .show(((FragmentActivity) activity).getSupportFragmentManager(), WebPageDialogFragment.class.getSimpleName());

                break;
            }

            case "flashcard_category":
            case "flashcard_quickstart": {
                if (navigationItem.getResourceId() == 0)
                    break;

                // fake category used to hold either category_id and/or category_type_id we're looking for
                CategoryAsset categoryAsset = new CategoryAsset();

                switch (navigationItem.getNavigationDestination()) {
                    case "flashcard_category": {
                        categoryAsset.setId(navigationItem.getResourceId());
                        categoryAsset.setCategoryTypeId(0);
                        break;
                    }

                    case "flashcard_quickstart": {
                        categoryAsset.setId(0);
                        categoryAsset.setCategoryTypeId(navigationItem.getResourceId());
                        break;
                    }
                }
                Debug.v("categoryId: %d, categoryTypeId: %d", categoryAsset.getId(), categoryAsset.getCategoryTypeId());

                ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();

                ArrayList<CategoryAsset> categoryAssets = AssetHelper.loadCategorySubcategoriesRecursive(activity.getContentResolver(), categoryAsset.getId());
                if (categoryAsset.getId() != 0) {
                    // include the parent category itself
                    categoryAssets.add(categoryAsset);
                }

                PurchaseOrderHelper.Data purchaseOrderData = PurchaseOrderHelper.getPurchaseCategoryData(activity);

                for (CategoryAsset categoryAssetTemp : categoryAssets) {
                    if ((categoryAsset.getCategoryTypeId() == 0 || categoryAsset.getCategoryTypeId() == categoryAssetTemp.getCategoryTypeId()) &&
                            purchaseOrderData.purchasedCategoryIds.contains(categoryAssetTemp.getId())) {
                        flashcardAssets.addAll(AssetHelper.loadFlashcards(activity, categoryAssetTemp.getId(), false));
                    }
                }

                if (flashcardAssets.size() > 0) {
                    if (TourHelper.isTourEnabled(activity, "category_onboarding", navigationItem.getResourceId())) {
                        navigationItem.setExtraString("key_onboarding_flow");
                    }

                    ArrayList<FlashcardAsset> randomizedFlashcardAssets = Utils.randomizeFlashcards(activity, flashcardAssets);

                    setFragment(activity, navigationItem, randomizedFlashcardAssets, new ProgressMeterData(activity, randomizedFlashcardAssets.size(), 0, 0, 0, 0, 0, false, FlashcardStatus.getInstance(activity).unanswered, null));
                } else {
                    showUpgradeScreen(activity);
                }

                break;
            }

            case "mnemonic": {
                MnemonicAsset mnemonicAsset = AssetHelper.loadMnemonic(activity.getContentResolver(), String.valueOf(navigationItem.getResourceId()));
                if (mnemonicAsset != null) {
                    ArrayList<BaseAsset> baseAssets = new ArrayList<>();
                    baseAssets.add(mnemonicAsset);
                    setFragment(activity, navigationItem, baseAssets, new ProgressMeterData(activity, baseAssets.size(), 0, 0, 0, 0, 0, false, FlashcardStatus.getInstance(activity).unanswered, null));
                }
                break;
            }

            case "attachment": {
                AttachmentAsset attachmentAsset = AssetHelper.loadAttachment(activity.getContentResolver(), navigationItem.getResourceId());
                if (attachmentAsset != null) {
                    MediaHelper.startMediaAttachments(activity, attachmentAsset, null);
                }
                break;
            }

            case "internal_user_quiz_item_questions_style":
            case "internal_user_quiz_item_quiz_style":
            case "quiz": {
                QuizUtils.checkForQuizStart(activity, navigationItem, navigationItem.getResourceId());

                break;
            }

            case "zendesk": {
                HelpCenterActivity.builder().show(activity, createZendeskConfig(activity));
                Analytics.getInstance().trackEvent(R.string.event_tapped_on_zendesk_help_center);
                break;
            }

            case "zendesk_tickets": {
                RequestListActivity.builder().show(activity, createZendeskConfig(activity));
                Analytics.getInstance().trackEvent(R.string.event_tapped_on_zendesk_tickets);
                break;
            }

            case "flashcard":
            case "term": {
                FlashcardAsset flashcardAsset = AssetHelper.loadFlashcard(activity, navigationItem.getResourceId(), navigationItem.getExtraInt(), false, false, false);

                if (flashcardAsset == null) {
                    break;
                }

                ArrayList<BaseAsset> baseAssets = new ArrayList<>();
                baseAssets.add(flashcardAsset);
                setFragment(activity, navigationItem, baseAssets, new ProgressMeterData(activity, baseAssets.size(), 0, 0, 0, 0, 0, false, FlashcardStatus.getInstance(activity).unanswered, null));

                break;
            }

            default: {
                setFragment(activity, navigationItem, null);
                break;
            }
        }
    }

    public static void setFragment(@Nullable Activity currentActivity, @Nullable NavigationItemAsset navigationItem, @Nullable ArrayList<? extends BaseAsset> assets, @Nullable Parcelable... extras) {
        Debug.v("Activity: %s, navigationItem: %s", currentActivity, navigationItem);

        if (currentActivity != null && navigationItem != null) {
            /**
             * We check, whether we should navigate to another activity
             */
            Class<?> targetActivityClass = getNewActivityClass(currentActivity, navigationItem, assets);
            Debug.v("class: %s, target: %s", currentActivity.getClass(), targetActivityClass);

            if (targetActivityClass != null) {
                if (currentActivity instanceof ViewPagerActivity ||
                        currentActivity.getClass() != targetActivityClass ||
                        (getRequestCode(navigationItem) != 0 && currentActivity.getCallingActivity() == null)) {
                    Bundle args = new Bundle();

                    args.putParcelable(KEY_NAVIGATION_ITEM_ASSET, navigationItem);
                    args.putParcelableArrayList(KEY_ASSETS, assets);

                    /**
                     * additional extras, that can be retrieved with key '{KEY_EXTRAS}{i}' from the destination activity
                     */
                    if (extras != null) {
                        for (int i = 0, len = extras.length; i < len; i++) {
                            args.putParcelable(KEY_EXTRAS + i, extras[i]);
                        }
                    }
                    startActivity(currentActivity, args, navigationItem, targetActivityClass);
                } else {
                    commitFragment(currentActivity, navigationItem);
                }
            }
        }
    }

    private static void startActivity(@NonNull Activity activity, @NonNull Bundle args, @Nullable NavigationItemAsset navigationItem, @NonNull Class<?> targetActivityClass) {
        Debug.v();

        Intent intent = new Intent(activity, targetActivityClass);
        intent.putExtra(KEY_INTENT_EXTRA, args);

        // home screens are opened as a new, cleared task
        if (targetActivityClass == HomeActivity.class ||
                targetActivityClass == HomeWidgetActivity.class) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        int requestCode = getRequestCode(navigationItem);

        if (requestCode != 0)
            activity.startActivityForResult(intent, requestCode);
        else
            activity.startActivity(intent);
    }

    public static void startDeeplinkNavigationItem(@NonNull Activity activity, @NonNull NavigationItemAsset navigationItem) {
        Debug.v(navigationItem);

        ArrayList<NavigationItemAsset> navigationItems = AssetHelper.loadNavigationItems(activity.getContentResolver(), navigationItem.getNavigationDestination(), navigationItem.getResourceId());
        PurchaseOrderHelper.Data data = PurchaseOrderHelper.getPurchaseNavigationItemData(activity);

        for (Object obj : navigationItems) {
            NavigationItemAsset asset = (NavigationItemAsset) obj;

            // mark the deeplinked item as purchased if any matching item is purchased
            if (data.purchasedNavigationItemIds.contains(asset.getId())) {
                Debug.v("item is purchased");
                navigationItem.setPurchased(true);
                break;
            }
        }

        navigationItem.getExtraBundle().putInt(
                activity.getString(R.string.property_source_value),
                navigationItem.getResourceId());

        switch (navigationItem.getNavigationDestination()) {
            case "upgrade": {
                navigationItem.getExtraBundle().putString(
                        activity.getString(R.string.property_source_type),
                        activity.getString(R.string.property_upgrade_screen_source_upgrade_deeplink)
                );
                break;
            }

            case "upgrade_subscription": {
                navigationItem.getExtraBundle().putString(
                        activity.getString(R.string.property_source_type),
                        activity.getString(R.string.property_upgrade_screen_source_subscription_upgrade_deeplink)
                );
                break;
            }

            case "purchase_order": {
                navigationItem.getExtraBundle().putString(
                        activity.getString(R.string.property_source_type),
                        activity.getString(R.string.property_upgrade_screen_source_purchase_order_deeplink)
                );
                break;
            }

            case "topic": {
                TopicAsset topicAsset = AssetHelper.loadTopicAsset(activity, navigationItem.getResourceId());
                if (topicAsset == null) {
                    Toast.makeText(activity, activity.getString(R.string.topic_id_doesnt_exist, navigationItem.getResourceId()), Toast.LENGTH_LONG).show();
                    return;
                }

                PurchaseOrderHelper.Data purchaseData = PurchaseOrderHelper.getPurchaseTopicData(activity);
                if (!purchaseData.purchasedTopicIds.contains(navigationItem.getResourceId())) {
                    showUpgradeScreen(activity, activity.getString(R.string.property_upgrade_screen_source_upgrade_deeplink), String.valueOf(navigationItem.getResourceId()));
                    return;
                }
                break;
            }
        }

        setFragment(activity, navigationItem);
    }

    public static void startHomeActivity(@NonNull Activity activity, @NonNull Intent arguments, @Nullable SplashLoaderResults result) {
        Debug.v();

        Bundle args = new Bundle();
        args.putParcelable("args_splash_loader_results", result);

        NavigationItemAsset navigationItem = Utils.getNavigationItemAssetFromIntent(arguments);

        if (navigationItem == null) {
            navigationItem = new NavigationItemAsset();
            navigationItem.setNavigationDestination("internal_landing");
        } else {
            navigationItem.setExtraString(arguments.getStringExtra("com.sailthru.mobile.sdk.MESSAGE_ID"));
            if ("com.qualadex.crc.shortcuts".equalsIgnoreCase(arguments.getAction())) {
                Debug.v("Opening app shortcut");
                HashMap<String, String> extraProperties = new HashMap<>();
                extraProperties.put(activity.getString(R.string.property_app_shortcut), String.valueOf(arguments.getData()));
                Analytics.getInstance().trackEvent(R.string.event_opened_app_shortcut, extraProperties);
            }
        }

        args.putParcelable(KEY_NAVIGATION_ITEM_ASSET, navigationItem);

        // we always start new task, when opening activity from the landing screen
        boolean isMasteryApp = com.qualadex.android.model.App.getInstance(activity).isMasteryApp();
        Debug.v("isMasteryApp: %b", isMasteryApp);
        startActivity(activity, args, null, isMasteryApp ? HomeWidgetActivity.class : HomeActivity.class);
    }

    public static void startNewUserOnboardingForResults(@NonNull Activity activity, @NonNull String extraString, @Nullable String extraSource) {
        Bundle args = new Bundle();
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination(extraString);
        navigationItemAsset.setExtraSource(extraSource);
        navigationItemAsset.setExtraInt(ImportantDatesFragment.NEW_USER_ONBOARDING_SOURCE);
        args.putParcelable(KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);

        Intent intent = new Intent(activity, UserAccountActivity.class);
        intent.putExtra(KEY_INTENT_EXTRA, args);
        activity.startActivityForResult(intent, RequestCode.REQUEST_NEW_USER_ONBOARDING);
    }

    public static void startSearchTabActivity(@NonNull Activity activity, @Nullable ActivityOptions options, @NonNull final NavigationItemAsset navigationItem) {
        Debug.v();

        Bundle args = new Bundle();
        args.putParcelable(KEY_NAVIGATION_ITEM_ASSET, navigationItem);

        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra(KEY_INTENT_EXTRA, args);
        activity.startActivity(intent, options != null ? options.toBundle() : null);
    }

    public static void startUserAccountActivityForResults(@NonNull Activity activity, @NonNull Intent intent, @Nullable String extraString, int extraInt) {
        Debug.v();

        Bundle args = new Bundle();
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("user_account");
        navigationItemAsset.setExtraInt(extraInt);
        navigationItemAsset.setExtraString(extraString);
        args.putParcelable(KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);

        Intent activityIntent = new Intent(activity, UserAccountActivity.class);
        activityIntent.setData(intent.getData());
        activityIntent.putExtras(intent);
        activityIntent.putExtra(KEY_INTENT_EXTRA, args);
        activity.startActivityForResult(activityIntent, RequestCode.REQUEST_USER_ACCOUNT);
    }

    public static void showUpgradeScreen(@NonNull Context context) {
        showUpgradeScreen(context, null, null);
    }

    public static void showUpgradeScreen(@NonNull Context context, @Nullable String upgradeScreenSourceType, @Nullable String value) {
        showUpgradeScreen(context, null, upgradeScreenSourceType, value);
    }

    public static void showUpgradeScreen(@NonNull Context context, @Nullable PurchaseOrderAsset purchaseOrderAsset, @Nullable String upgradeScreenSourceType, @Nullable String value) {
        Debug.v(purchaseOrderAsset);

        HashMap<String, String> extraProperties = new HashMap<>();

        int purchaseOrderId = 0;
        if (purchaseOrderAsset != null) {
            purchaseOrderId = purchaseOrderAsset.getId();
            extraProperties.put(context.getString(R.string.property_purchase_order_id), String.valueOf(purchaseOrderId));
        }

        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("upgrade");
        navigationItemAsset.setResourceId(purchaseOrderId);

        BaseBundle args = navigationItemAsset.getExtraBundle();
        args.putString(context.getString(R.string.property_source_type), upgradeScreenSourceType);
        args.putString(context.getString(R.string.property_source_value), value);

        setFragment((Activity) context, navigationItemAsset);

        Analytics.getInstance().trackEvent(R.string.event_tapped_on_upgrade, extraProperties);
    }

    private static void commitFragment(@NonNull Activity activity, @NonNull NavigationItemAsset navigationItem) {
        Debug.v();

        FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
        commitFragment(fragmentManager, getFragment(activity, navigationItem));
    }
}
