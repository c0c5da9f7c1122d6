/*
 * Shows one user certification: a loader fetches a UserCertificationAsset for the navigation
 * item's resource id, and onLoadFinished stores it and calls updateView, which fills the info
 * line, the learn-more card, the progress card and the two question cards. Tapping a question card
 * runs startQuestions, which checks that every flashcard and its images are stored on the device.
 * If they are, it opens the question screen, first showing a time-limit dialog once per user; if
 * not, it offers to download them and then checks again. Shared preferences hold the learn-more
 * dismissal per certification id and the time-limit dialog flag per user id.
 * mSubscriptionExpiresAt is set in onCreate and read when the info line is rendered.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.SubscriptionHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.dialog.LoadingDialogFragment;
import com.qualadex.android.loader.UserCertificationLoader;
import com.qualadex.android.model.App;
import com.qualadex.android.model.CertificationAsset;
import com.qualadex.android.model.CertificationFlashcardAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.UserCertificationAsset;
import com.qualadex.android.sync.SyncUtils;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

public class UserCertificationFragment extends BaseFragment {

    /**
     * Loader id used in onActivityCreated, onCreateLoader, onLoadFinished and onDestroyView; all
     * four must use the same value for results to reach this fragment.
     */
    private static final int USER_CERTIFICATION_LOADER = 310;
    /**
     * Key prefix; the user certification id is appended, so dismissing the card for one
     * certification leaves it visible for the others.
     */
    private static final String USER_DISMISSED_PREF = "user_dismissed_pref_";
    /**
     * Key prefix; the user id is appended, so the flag covers every certification of that user. An
     * absent key reads as true, meaning the dialog is still due.
     */
    private static final String USER_TIME_LIMITED_DIALOG_PREF = "user_time_limited_pref_";

    private View mCertificationProgressCard;
    private View mCoreContentCard;
    private View mLearnMoreCard;
    private View mSecondChanceContentCard;
    private TextView mCertificationInfo;
    private TextView mSubscriptionRenewsAt;

    private SharedPreferences mSharedPreferences;
    private UserCertificationAsset mUserCertificationAsset;
    /**
     * Stays 0 when onCreate finds no paid purchase order; renderCertificationInfo reads 0 as no
     * known expiry.
     */
    private long mSubscriptionExpiresAt;

    /**
     * Hides the card now and records the dismissal so renderLearnMoreCard keeps it hidden later.
     * It is reached only from the close button, whose listener is set in renderLearnMoreCard after
     * the asset has loaded, so mUserCertificationAsset is not null here.
     */
    private void dismissLearnMoreCard() {
        mLearnMoreCard.setVisibility(View.GONE);

        // set preference to hide learn more card in the future
        mSharedPreferences
                .edit()
                .putBoolean(USER_DISMISSED_PREF + mUserCertificationAsset.getId(), true)
                .apply();
    }

    /**
     * Puts the navigation item into the fragment arguments, which the framework keeps when it
     * recreates the fragment.
     */
    public static UserCertificationFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        UserCertificationFragment fragment = new UserCertificationFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Debug.v();
        // initLoader reuses a loader that already has this id, and otherwise calls onCreateLoader;
        // either way the result is delivered to onLoadFinished.
        mLoaderManager.initLoader(USER_CERTIFICATION_LOADER, null, this);
    }

    @Override
    public void onClick(View view) {
        Debug.v(view.getId());
        switch (view.getId()) {
            case R.id.learn_more_btn_close:
                dismissLearnMoreCard();
                break;
            case R.id.learn_more_button:
                // go to learn more fragment
                NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                navigationItemAsset.setName(mNavigationItemAsset.getName());
                navigationItemAsset.setNavigationDestination("internal_learn_more");
                FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        UserHelper.UpgradeStatus upgradeStatus = UserHelper.getUpgradeStatus(mContext);
        PurchaseOrderAsset purchaseOrderAsset = upgradeStatus.highestNonTrialActivePurchaseOrder;
        // Free orders and a missing order both leave the expiry at 0. For any other order, the
        // receipt's expiry is compared with the next delivery date in renderCertificationInfo.
        if (purchaseOrderAsset != null && !purchaseOrderAsset.isFree()) {
            mSubscriptionExpiresAt = purchaseOrderAsset.getPurchaseReceipt().getExpiresAt();
        }
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Debug.v("Loader id: %d", id);
        switch (id) {
            case USER_CERTIFICATION_LOADER:
                // The inherited navigation item's resource id selects the certification to load;
                // any other id is passed to the base class.
                return new UserCertificationLoader(mContext, mNavigationItemAsset.getResourceId());
        }
        return super.onCreateLoader(id, args);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The view references are cached here and used by the render methods, which run only after
        // the loader returns data.
        mView = inflater.inflate(R.layout.fragment_user_certification_details, container, false);
        mCertificationInfo = mView.findViewById(R.id.certification_info);
        mLearnMoreCard = mView.findViewById(R.id.learn_more_card);
        mCertificationProgressCard = mView.findViewById(R.id.certification_progress_card);
        mCoreContentCard = mView.findViewById(R.id.core_content_card);
        mSecondChanceContentCard = mView.findViewById(R.id.second_chance_content_card);
        mSubscriptionRenewsAt = mView.findViewById(R.id.subscription_renews_at);
        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Debug.v();
        // Removing the loader together with the view means a recreated view gets a new loader from
        // onActivityCreated.
        mLoaderManager.destroyLoader(USER_CERTIFICATION_LOADER);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        switch (loader.getId()) {
            case USER_CERTIFICATION_LOADER:
                // The asset must be stored before updateView runs, because every render method
                // reads this field.
                mUserCertificationAsset = (UserCertificationAsset) data;
                updateView(USER_CERTIFICATION_LOADER);

                Analytics.getInstance().trackEvent(R.string.event_viewed_certification_detail_screen, mUserCertificationAsset.getCertificationAsset());
                break;
            default:
                super.onLoadFinished(loader, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setToolbarTitle(mNavigationItemAsset.getName());
    }

    @Override
    public void updateView(int id) {
        if (mUserCertificationAsset != null) {
            renderCertificationInfo();
            renderLearnMoreCard();
            renderCertificationProgressCard();
            renderCoreContentCard(mCoreContentCard, "core");
            renderCoreContentCard(mSecondChanceContentCard, "remedial");
            // Trial certifications hide the renewal line. Otherwise the date is read from a fresh
            // upgrade status, not from mSubscriptionExpiresAt, and formatted as "MMM d, yyyy".
            if (mUserCertificationAsset.getCertificationAsset().isTrial()) {
                mSubscriptionRenewsAt.setVisibility(View.GONE);
            } else {
                UserHelper.UpgradeStatus upgradeStatus = UserHelper.getUpgradeStatus(mContext);
                String renewsAtString = SubscriptionHelper.getExpiresAtString(mContext, upgradeStatus.highestNonTrialActivePurchaseOrder.getPurchaseReceipt(), "MMM d, yyyy");
                mSubscriptionRenewsAt.setText(getString(R.string.subscription_x, renewsAtString));
            }
        }
    }

    /**
     * Picks one of three states. With no delivery date (0 or less) the line is hidden. Example
     * with expiry 1000 and delivery 2000: the subscription ends first, so the expiring-soon text
     * is shown. With expiry 0, or expiry 3000 and delivery 2000, the line shows the certificate
     * number, the question word and the delivery date.
     */
    private void renderCertificationInfo() {
        Debug.v();
        long nextQuestionDeliveryDate = mUserCertificationAsset.getNextQuestionsDeliveryDate();
        if (nextQuestionDeliveryDate > 0) {
            if (mSubscriptionExpiresAt != 0 && mSubscriptionExpiresAt < nextQuestionDeliveryDate) {
                mCertificationInfo.setText(R.string.subscription_expiring_soon);
            } else {
                String certificateNumber = mUserCertificationAsset.getCertificationAsset().getCertificateNumber();
                String questionsOrQuestion = mContext.getString(
                        mUserCertificationAsset.getCertificationAsset().getQuestionsPerPeriod() == 1 ? R.string.question_lower : R.string.questions_lower);
                // formatDateRange appends to the formatter's builder, so a new one per call keeps
                // earlier dates out of the text. Start and end are the same instant, so a single
                // date is printed, in UTC, with the weekday and an abbreviated month.
                Formatter formatter = new Formatter(new StringBuilder(), Locale.getDefault());
                String deliveryDate = DateUtils.formatDateRange(mContext, formatter, nextQuestionDeliveryDate, nextQuestionDeliveryDate,
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH, "UTC").toString();
                mCertificationInfo.setText(mContext.getString(R.string.x_x_will_be_sent_on_x, certificateNumber, questionsOrQuestion, deliveryDate));
            }
            mCertificationInfo.setVisibility(View.VISIBLE);
        } else {
            // Hide certification info if no questions delivery date available.
            mCertificationInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Draws the card that leads to a review of answered questions. The review listener is attached
     * only when at least one question has been answered.
     */
    private void renderCertificationProgressCard() {
        final int answeredQuestions = mUserCertificationAsset.getNumberOfAnsweredQuestions();
        Debug.v("answeredQuestions: %d", answeredQuestions);

        // set icon, title, details in the certification progress card
        Utils.setResourceDrawableFromString(mContext, (ImageView) mCertificationProgressCard.findViewById(R.id.icon), "ic_certification_progress");
        TextView titleTextView = mCertificationProgressCard.findViewById(R.id.title);
        titleTextView.setText(R.string.certification_progress);

        TextView detailsTextView = mCertificationProgressCard.findViewById(R.id.details);
        // With no answers the details are grey, faded and normal weight. Otherwise they use the
        // primary color, full opacity and bold, with 1 giving "question" and 2 or more
        // "questions".
        if (answeredQuestions == 0) {
            detailsTextView.setText(R.string.complete_questions_to_view_progress);
            detailsTextView.setTextColor(ContextCompat.getColor(mContext, R.color.text_tertiary));
            detailsTextView.setAlpha(0.4F);
            detailsTextView.setTypeface(null, Typeface.NORMAL);
        } else {
            detailsTextView.setText(getString(R.string.review_x_completed_question_x,
                                              answeredQuestions,
                                              getString(answeredQuestions == 1 ? R.string.question_lower : R.string.questions_lower)));
            detailsTextView.setTextColor(ContextCompat.getColor(mContext, R.color.primary));
            detailsTextView.setAlpha(1.0F);
            detailsTextView.setTypeface(null, Typeface.BOLD);

            // Opens the review screen. The certification's category id becomes the resource id,
            // and the certification asset travels as the extra parcelable.
            mCertificationProgressCard.setOnClickListener(view -> {
                // open review of answered questions
                CertificationAsset certificationAsset = mUserCertificationAsset.getCertificationAsset();
                NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                navigationItemAsset.setName(mNavigationItemAsset.getName());
                navigationItemAsset.setNavigationDestination("internal_user_certification_review");
                navigationItemAsset.setResourceId(certificationAsset.getCategoryId());
                navigationItemAsset.setExtraParcelable(mUserCertificationAsset.getCertificationAsset());
                FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
            });
        }

        // The secondary details line is always hidden on this card, whatever the count.
        mCertificationProgressCard.findViewById(R.id.details_more).setVisibility(View.GONE);
        mCertificationProgressCard.setVisibility(View.VISIBLE);
    }

    /**
     * Renders data for Core Content or Second Chance Content cards.
     *
     * @param cardView     one of Core Content or Second Chance Content card layouts.
     * @param questionType the question type to render.
     */
    private void renderCoreContentCard(@NonNull final View cardView, @NonNull final String questionType) {
        final ArrayList<FlashcardAsset> flashcardsAvailable = new ArrayList<>();
        final ArrayList<FlashcardAsset> flashcardsAdditionalAvailable = new ArrayList<>();

        ArrayList<CertificationFlashcardAsset> availableQuestions = mUserCertificationAsset.getAvailableQuestions();
        for (CertificationFlashcardAsset question : availableQuestions) {
            FlashcardAsset flashcardAsset = new FlashcardAsset();
            flashcardAsset.setId(question.getId());
            flashcardAsset.setCategoryId(mUserCertificationAsset.getCertificationAsset().getCategoryId());
            if (questionType.equals(question.getQuestionType())) {
                flashcardsAvailable.add(flashcardAsset);
            } else {
                flashcardsAdditionalAvailable.add(flashcardAsset);
            }
        }
        final int numberOfAvailableQuestions = flashcardsAvailable.size();
        Debug.v("%s questions available: %d; Additional questions available: %d",
                questionType, numberOfAvailableQuestions, flashcardsAdditionalAvailable.size());

        ImageView iconImageView = cardView.findViewById(R.id.icon);
        TextView titleTextView = cardView.findViewById(R.id.title);
        // A type other than "core" or "remedial" leaves the layout's icon and title as they are.
        switch (questionType) {
            case "core":
                Utils.setResourceDrawableFromString(mContext, iconImageView, "ic_certification_content");
                String coreAppContent = AssetHelper.loadProductVar(mContext,
                                                                   getString(R.string.core_content_title),
                                                                   getString(R.string.core_app_content, App.getInstance(mContext).getName()));
                titleTextView.setText(coreAppContent);
                break;
            case "remedial":
                Utils.setResourceDrawableFromString(mContext, iconImageView, "ic_certification_remedial");
                titleTextView.setText(R.string.second_chance_content);
                break;
        }
        // The listener captures the two lists built in this pass, so a later updateView replaces
        // it with fresh lists.
        cardView.setOnClickListener(view -> {
            Debug.v();
            startQuestions(questionType, flashcardsAvailable, flashcardsAdditionalAvailable);
        });

        // set details for the card
        TextView detailsTextView = cardView.findViewById(R.id.details);
        TextView detailsMoreTextView = cardView.findViewById(R.id.details_more);
        // The card is enabled only when questions of its own type exist. If only other-type
        // questions remain, the card stays disabled, and a disabled view does not deliver clicks.
        if (numberOfAvailableQuestions > 0) {
            detailsTextView.setText(Utils.buildString(getString(R.string.x_unanswered, numberOfAvailableQuestions),
                                                      " ",
                                                      getString(numberOfAvailableQuestions == 1 ? R.string.question_lower : R.string.questions_lower)));
            detailsTextView.setTextColor(ContextCompat.getColor(mContext, R.color.primary));
            detailsTextView.setAlpha(1.0F);

            detailsMoreTextView.setVisibility(View.GONE);

            cardView.setEnabled(true);
        } else {
            // The core branch shows both detail lines and leaves the text color and alpha
            // unchanged. The remedial branch parses HTML, dims the text and hides the second line.
            switch (questionType) {
                case "core":
                    detailsTextView.setText(getString(R.string.all_caught_up));
                    detailsMoreTextView.setText(getString(R.string.notify_when_next_question_available));
                    detailsMoreTextView.setVisibility(View.VISIBLE);
                    break;
                case "remedial":
                    detailsTextView.setText(Html.fromHtml(getString(R.string.return_soon_for_missed_credits)));
                    detailsTextView.setTextColor(ContextCompat.getColor(mContext, R.color.text_tertiary));
                    detailsTextView.setAlpha(0.4F);
                    detailsMoreTextView.setVisibility(View.GONE);
                    break;
            }
            cardView.setEnabled(false);
        }

        cardView.setVisibility(View.VISIBLE);
    }

    private void renderLearnMoreCard() {
        // A stored dismissal for this certification id hides the card. Otherwise the card is
        // filled and both buttons are routed to onClick.
        if (mSharedPreferences.getBoolean(USER_DISMISSED_PREF + mUserCertificationAsset.getId(), false)) {
            mLearnMoreCard.setVisibility(View.GONE);
        } else {
            Utils.setResourceDrawableFromString(mContext, (ImageView) mView.findViewById(R.id.learn_more_badge), "ic_certification_maintenance");
            ((TextView) mView.findViewById(R.id.learn_more_title)).setText(
                    getString(R.string.maintain_your_x_certification, mUserCertificationAsset.getCertificationAsset().getCertificateNumber()));

            mView.findViewById(R.id.learn_more_btn_close).setOnClickListener(this);
            mView.findViewById(R.id.learn_more_button).setOnClickListener(this);

            mLearnMoreCard.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Lists the card's own type first and then the other type, so the question screen receives
     * them in that order. Each flashcard is loaded from local storage; one that is missing or has
     * no answers is queued for download and reported to analytics. Images are collected only from
     * flashcards that loaded, and the HashSet removes URLs shared by several cards. One image that
     * is not yet downloaded is enough to send the user to the download dialog. Example: 4
     * flashcards with 1 lacking answers gives 1 missing item and the download dialog.
     */
    private void startQuestions(@NonNull final String questionType,
                                @NonNull final ArrayList<FlashcardAsset> flashcardsAvailable,
                                @NonNull final ArrayList<FlashcardAsset> flashcardsAdditionalAvailable) {
        Debug.v();

        // compose flashcards
        @SuppressWarnings("unchecked")
        ArrayList<FlashcardAsset> flashcards = new ArrayList(flashcardsAvailable);
        flashcards.addAll(flashcardsAdditionalAvailable);
        Debug.v("flashcardsToStart: %s", flashcards.size());

        HashSet<String> imageUrls = new HashSet<>();
        ArrayList<FlashcardAsset> missingFlashcards = new ArrayList<>();
        for (FlashcardAsset flashcard : flashcards) {
            Debug.v("loading flashcard(id: %d, category_id: %d)", flashcard.getId(), flashcard.getCategoryId());

            FlashcardAsset flashcardAsset = AssetHelper.loadFlashcard(mContext, flashcard.getId(), flashcard.getCategoryId(), false, false, false);
            if (flashcardAsset == null || flashcardAsset.getAnswers().isEmpty()) {
                Debug.v("missing flashcard: %s", flashcard);
                missingFlashcards.add(flashcard);

                HashMap<String, String> properties = new HashMap<>();
                properties.put(mContext.getString(R.string.property_asset_id), String.valueOf(flashcard.getId()));
                properties.put(mContext.getString(R.string.property_asset_type), flashcard.getType());
                properties.put(mContext.getString(R.string.property_missing_flashcard), String.valueOf(flashcardAsset == null));
                properties.put(mContext.getString(R.string.property_missing_answers), String.valueOf(flashcardAsset == null || flashcardAsset.getAnswers().isEmpty()));
                Analytics.getInstance().trackEvent(R.string.event_missing_flashcard_modal, properties);
            } else {
                // collect image urls attached to the flashcard
                imageUrls.addAll(SyncUtils.checkAttachedImages(mContext, flashcardAsset));
            }
        }
        Debug.v("imageUrls: %s", imageUrls);

        // check if any image is missing
        boolean missingImages = false;
        for (String imageUrl : imageUrls) {
            if (!Utils.verifyImageDownloaded(mContext, imageUrl, false)) {
                missingImages = true;
                break;
            }
        }
        Debug.v("missingFlashcards: %s", missingFlashcards);
        Debug.v("missingImages: %b", missingImages);

        if (missingFlashcards.isEmpty() && !missingImages) {
            // Defaults to true, so a user who has never pressed the dialog's button sees it.
            // Closing the dialog any other way leaves the flag set, and it appears again next
            // time.
            Boolean limitedTimeDialogDisplayed = mSharedPreferences.getBoolean(USER_TIME_LIMITED_DIALOG_PREF + mUserCertificationAsset.getUserId(), true);
            if (limitedTimeDialogDisplayed) {
                new CustomDialogFragment.Builder(mContext)
                        .setGraphicLayout(R.layout.question_timer_view_pop_up)
                        .setTitle(R.string.certification_dialog_time_limited_title)
                        .setSubTitle(R.string.certification_dialog_time_limited_subtitle)
                        .setPositiveButton(R.string.certification_dialog_time_limited_action, (dialog, which) -> {
                            Debug.v();

                            // do not display time limited dialog anymore
                            mSharedPreferences
                                    .edit()
                                    .putBoolean(USER_TIME_LIMITED_DIALOG_PREF + mUserCertificationAsset.getUserId(), false)
                                    .apply();

                            // start questions
                            startQuestions(flashcards);

                            Analytics.getInstance().trackEvent(R.string.event_selected_button_on_alert_screen, mUserCertificationAsset.getCertificationAsset());
                        }).create().show();
            } else {
                startQuestions(flashcards);
            }

            // track selected core ase content
            if ("core".equals(questionType)) {
                Analytics.getInstance().trackEvent(R.string.event_selected_core_ase_content, mUserCertificationAsset.getCertificationAsset());
            }

        } else {
            // Downloads the missing flashcards together with every collected image URL, not only
            // the missing images. On success, the same three lists go back through startQuestions,
            // which repeats every check before opening anything.
            new CustomDialogFragment.Builder(mContext)
                    .setIcon(R.drawable.ic_alert)
                    .setTitle(R.string.missing_content)
                    .setSubTitle(R.string.missing_content_text)
                    .setPositiveButton(R.string.download_now,
                                       (dialog, which) -> {
                                           Debug.v();

                                           // show loading dialog
                                           LoadingDialogFragment loadingDialogFragment = LoadingDialogFragment.newInstance(getString(R.string.downloading_content_please_wait));
                                           loadingDialogFragment.show(mContext);

                                           // download certification content
                                           SyncUtils.downloadCertificationFlashcardContent(mContext,
                                                                                           missingFlashcards,
                                                                                           imageUrls,
                                                                                           (boolean successful) -> {
                                                                                               Debug.v("successful: %b", successful);

                                                                                               // hide loading dialog
                                                                                               if (mContext != null) {
                                                                                                   loadingDialogFragment.cancel();

                                                                                                   if (successful) {
                                                                                                       // try starting questions again
                                                                                                       startQuestions(questionType, flashcardsAvailable, flashcardsAdditionalAvailable);
                                                                                                   } else {
                                                                                                       Toast.makeText(mContext, R.string.unable_to_download_content, Toast.LENGTH_LONG).show();
                                                                                                   }
                                                                                               }
                                                                                           });
                                       })
                    .setNeutralButton(R.string.maybe_later,
                                      (dialog, which) -> {
                                          Debug.v();
                                      })
                    .create()
                    .show();
        }
    }

    /**
     * Opens the question screen. The item's id is the user certification id and its name is the
     * certification's display name; the certification asset goes as the extra parcelable and the
     * flashcard list is passed alongside.
     */
    private void startQuestions(ArrayList<FlashcardAsset> flashcards) {
        Debug.v();
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setId(mUserCertificationAsset.getId());
        navigationItemAsset.setName(mUserCertificationAsset.getCertificationAsset().getDisplayName());
        navigationItemAsset.setNavigationDestination("internal_user_certification");
        navigationItemAsset.setExtraParcelable(mUserCertificationAsset.getCertificationAsset());
        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset, flashcards);
    }
}
