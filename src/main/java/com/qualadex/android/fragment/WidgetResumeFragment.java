/*
 * Dashboard card that lets the user resume a quiz or flashcard category. onCreate starts
 * ResumeLoader with the fragment's arguments, and onLoadFinished passes its result to renderData.
 * renderData fills in the title, progress meter, progress text, lock icon and optional image, or
 * hides the widget when the loader found no category. The card's tap handler then routes by lock
 * state and navigation destination to the upgrade screen, the quiz start check, a completion
 * dialog, or the flashcard questions. The inflated view starts hidden, so nothing shows until data
 * arrives.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.QuizUtils;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.loader.ResumeLoader;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.DashboardWidgetConfig;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.ui.ProgressMeter;
import com.squareup.picasso.Picasso;

public class WidgetResumeFragment extends WidgetBaseFragment {

    /**
     * Lets onCreateLoader and onLoadFinished tell this loader apart from IDs handled by the base
     * class.
     */
    private static final int LOADER_RESUME = 100;

    private View mCardView;
    private ImageView mGraphicView;
    private TextView mCategoryNameView;
    private ProgressMeter mProgressMeterView;
    private TextView mProgressTextView;
    private View mLockView;

    public static WidgetResumeFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboardWidgetAsset: %s", dashboardWidgetAsset);

        WidgetResumeFragment fragment = new WidgetResumeFragment();

        WidgetBaseFragment.setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);

        return fragment;
    }

    //----------------------------------------------------------------------------------------------
    // Private Methods
    //----------------------------------------------------------------------------------------------

    private void renderData(@NonNull ResumeLoader.ResumeData resumeData) {
        Debug.v("resumeData: %s", resumeData);

        // A null category means there is nothing to resume, and the else branch hides the whole
        // widget.
        if (resumeData.categoryAsset != null) {
            mView.setVisibility(View.VISIBLE);

            // Declared final so the click listener below can capture it.
            final String navigationDestination = resumeData.categoryAsset.getNavigationDestination();

            Debug.v("navigationDestination: %s", navigationDestination);

            mCategoryNameView.setText(resumeData.title);

            // Quizzes use a single-colour meter of answered against total.
            if ("quiz_categories".equals(navigationDestination)) {
                mProgressMeterView.setColors(mContext, R.color.accent_one);
                mProgressMeterView.updateProgressBar(false, resumeData.total, resumeData.totalAnswered);
            }
            else if ("flashcard_categories".equals(navigationDestination)) {
                // Flashcards split the meter into three coloured counts, red, yellow and green,
                // each paired with one of the three accent colours in order.
                mProgressMeterView.setColors(mContext, R.color.accent_two, R.color.accent_three, R.color.accent_four);
                mProgressMeterView.updateProgressBar(false, resumeData.total, resumeData.red, resumeData.yellow, resumeData.green);
            }

            // Set for every destination, including ones that leave the meter untouched. The
            // arguments are answered then total, for example 3 and 10.
            mProgressTextView.setText(getString(R.string.widget_resume_progress_number_x_x, resumeData.totalAnswered, resumeData.total));

            mLockView.setVisibility(resumeData.locked ? View.VISIBLE : View.GONE);

            // If the widget config cannot be parsed, the error is only logged and the image is
            // skipped, so the graphic keeps whatever the layout shows.
            DashboardWidgetConfig dashboardWidgetConfig = null;

            try {
                dashboardWidgetConfig = AssetFactory.createAssetFromResponse(DashboardWidgetConfig.class, mDashboardWidgetAsset.getConfig());
            }
            catch (Exception e) {
                Debug.w(e);
            }

            if (dashboardWidgetConfig != null) {
                AttachmentAsset attachmentAsset = AssetHelper.loadAttachment(mContext.getContentResolver(), dashboardWidgetConfig.resume_card_attachment_id);

                if (attachmentAsset != null) {
                    // Nothing is loaded when the attachment yields no URL.
                    final String attachmentUrl = Utils.getImagePreviewUrl(mContext, attachmentAsset, 1);

                    if (!TextUtils.isEmpty(attachmentUrl)) {
                        Picasso.get()
                                .load(attachmentUrl)
                                .placeholder(R.drawable.ic_rocket)
                                .into(mGraphicView);
                    }
                }
            }

            // Each render replaces the listener, so taps always act on the latest resumeData.
            mCardView.setOnClickListener(v -> {
                Debug.v();

                // The lock check comes first, so a locked category goes to the upgrade screen
                // whatever its destination.
                if (resumeData.locked) {
                    startUpgradeScreen();
                }
                else if ("quiz_categories".equals(navigationDestination)) {
                    startQuiz(resumeData);
                }
                else if ("flashcard_categories".equals(navigationDestination)) {
                    // A fully studied deck, for example 20 of 20 answered, shows a completion
                    // dialog instead of reopening the questions. Its button goes to the category
                    // list.
                    if (resumeData.total == resumeData.totalAnswered) {
                        CustomDialogFragment.Builder builder = new CustomDialogFragment.Builder(mContext);
                        builder.setIcon(R.drawable.icon_radio_correct)
                                .setTitle(getString(R.string.you_ve_completed_the_x_category, resumeData.categoryAsset.getName()))
                                .setPositiveButton(R.string.continue_studying, (dialog, which) -> {
                                    Debug.v();

                                    startCategories(resumeData);
                                })
                                .create()
                                .show(((FragmentActivity) mContext).getSupportFragmentManager(), CustomDialogFragment.class.getSimpleName());
                    }
                    else {
                        startQuestions(resumeData);
                    }
                }
            });
        }
        else {
            mView.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike startQuestions and startQuiz, the resource ID here is the category type ID, so
     * navigation lands on the list of categories of that type rather than on this category.
     */
    private void startCategories(ResumeLoader.ResumeData resumeData) {
        Debug.v();

        // Build the navigation item asset, to go to the appropriate category screen
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination(resumeData.categoryAsset.getNavigationDestination());
        navigationItemAsset.setResourceId(resumeData.categoryAsset.getCategoryTypeId());

        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
    }

    private void startQuestions(ResumeLoader.ResumeData resumeData) {
        Debug.v();

        // Build the navigation item asset for the category
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setName(resumeData.categoryAsset.getName());
        navigationItemAsset.setNavigationDestination(resumeData.categoryAsset.getNavigationDestination());
        navigationItemAsset.setResourceId(resumeData.categoryAsset.getId());

        // The session starts with no progress recorded, sized to the number of flashcards the
        // loader returned.
        ProgressMeterData progressMeterData = new ProgressMeterData(
                mContext,
                resumeData.flashcardAssets.size(),
                0, // Just starting
                0,
                0,
                0,
                0,
                false,
                FlashcardStatus.getInstance(mContext).unanswered,
                null);

        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset, resumeData.flashcardAssets, progressMeterData);
    }

    private void startQuiz(ResumeLoader.ResumeData resumeData) {
        Debug.v();

        // Build the navigation item asset for the category
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setName(resumeData.categoryAsset.getName());
        navigationItemAsset.setNavigationDestination(resumeData.categoryAsset.getNavigationDestination());
        navigationItemAsset.setResourceId(resumeData.categoryAsset.getId());

        // QuizUtils decides whether and how the quiz actually starts for this category.
        QuizUtils.checkForQuizStart(mContext, navigationItemAsset, resumeData.categoryAsset.getId());
    }

    private void startUpgradeScreen() {
        Debug.v();

        FragmentFactory.showUpgradeScreen(mContext);
    }

    //----------------------------------------------------------------------------------------------
    // Overridden Methods
    //----------------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Debug.v();

        // initLoader reuses an existing loader with this ID when the fragment is recreated, so
        // results are not reloaded needlessly. The fragment's own arguments are what ResumeLoader
        // receives.
        mLoaderManager.initLoader(LOADER_RESUME, getArguments(), this);
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Debug.v();

        // IDs other than LOADER_RESUME are passed to the base class.
        switch (id) {
            case LOADER_RESUME:
                return new ResumeLoader(mContext, args);

            default:
                return super.onCreateLoader(id, args);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_widget_resume, container, false);
        // Hidden until renderData decides whether there is a category to show.
        mView.setVisibility(View.GONE);

        mCardView = mView.findViewById(R.id.card_view);
        mGraphicView = mView.findViewById(R.id.graphic);
        mCategoryNameView = mView.findViewById(R.id.category_name);
        mProgressMeterView = mView.findViewById(R.id.progress_meter);
        mProgressTextView = mView.findViewById(R.id.progress_text);
        mLockView = mView.findViewById(R.id.lock_icon);

        setup(mDashboardWidgetAsset.getWidgetType());

        return mView;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        final int id = loader.getId();

        Debug.v(id);

        switch (id) {
            case LOADER_RESUME:
                // renderData dereferences the result, so the resume loader is expected to deliver
                // non-null data.
                renderData((ResumeLoader.ResumeData) data);
                break;

            default:
                super.onLoadFinished(loader, data);
                break;
        }
    }
}
