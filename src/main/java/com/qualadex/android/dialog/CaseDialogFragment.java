/*
 * Shows a case scenario in a dialog whose close-button bar slides in when opened and slides out
 * before dismissal. onCreateView reloads the full case by the id passed in the arguments, fills
 * mContent and mImages, and hands them to the base displayContent. Scroll offset, content height
 * and orientation are saved per flashcard in the default SharedPreferences in onDestroyView.
 * onCreateView restores them on the next open only when the orientation matches. While the close
 * bar animates, the scroll view's bottom margin is adjusted so the end of the content stays clear
 * of the button, and scrolling fades in a top gradient.
 */
package com.qualadex.android.dialog;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.CaseAsset;

public class CaseDialogFragment extends BaseDialogFragment {

    /**
     * Preference keys get "_" plus the flashcard id appended, so for id "42" the offset is stored
     * under "KEY_CASE_SCROLL_POSITION_42".
     */
    private static final String KEY_FLASHCARD_ID = "KEY_FLASHCARD_ID";
    private final String KEY_CASE_ORIENTATION = "KEY_CASE_ORIENTATION";
    private final String KEY_CASE_SCROLL_POSITION = "KEY_CASE_SCROLL_POSITION";
    private final String KEY_CASE_CONTENT_HEIGHT = "KEY_CASE_CONTENT_HEIGHT";

    private String mFlashcardId;
    private ScrollView mScrollView;
    private LinearLayout mContentLayout;
    private View mCaseGradient;
    private Button mCloseButton;
    /**
     * Scroll distance in pixels over which the gradient goes from transparent to fully opaque.
     */
    private int maxGradientHeight;
    private View closeButtonContainer;

    public static CaseDialogFragment newInstance(CaseAsset caseAsset, String flashcardId) {
        Debug.v(caseAsset);
        CaseDialogFragment dialogFragment = new CaseDialogFragment();

        Bundle args = new Bundle();
        args.putParcelable(KEY_ASSETS, caseAsset);
        args.putString(KEY_FLASHCARD_ID, flashcardId);
        dialogFragment.setArguments(args);

        return dialogFragment;
    }

    /**
     * Used when there are no images, leaving only the text content.
     */
    private void setSimpleCaseLayout() {
        mDialogLayout.findViewById(R.id.main_image).setVisibility(View.GONE);
        mDialogLayout.findViewById(R.id.thumbnails_parent_parent).setVisibility(View.GONE);
    }

    /**
     * dismiss runs only in onAnimationEnd, so the dialog stays open until the slide-out finishes.
     */
    protected void animationClose() {
        Debug.v();
        final Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_bottom);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {
                FrameLayout.LayoutParams closeButtonParams = (FrameLayout.LayoutParams) getCloseButton(CaseDialogFragment.this).getLayoutParams();
                FrameLayout.LayoutParams scrollParams = (FrameLayout.LayoutParams) getScrollView(CaseDialogFragment.this).getLayoutParams();

                getScrollView(CaseDialogFragment.this).setVerticalScrollBarEnabled(false);
                // This is how much content lies below the visible area, and it is 0 when scrolled
                // fully to the end.
                int remainderAtBottom = getContentLayout(CaseDialogFragment.this).getBottom() - (getScrollView(CaseDialogFragment.this).getHeight() + getScrollView(CaseDialogFragment.this).getScrollY());
                // The bottom margin becomes the close button's full height plus its margins, minus
                // the hidden remainder, with 0 as the floor. For example, a 48 px button with 16
                // px margins gives 80; a remainder of 30 leaves 50, and a remainder of 100 gives
                // 0.
                scrollParams.bottomMargin = Math.max((closeButtonParams.bottomMargin + closeButtonParams.topMargin + getCloseButton(CaseDialogFragment.this).getHeight()) - remainderAtBottom, 0);
                getScrollView(CaseDialogFragment.this).setLayoutParams(scrollParams);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Debug.v();
                dismiss();
            }

            @Override public void onAnimationRepeat(Animation animation) { }
        });
        closeButtonContainer.startAnimation(animation);
    }

    protected void animationCreate() {
        Debug.v();
        final Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_bottom);
        animation.setAnimationListener(new Animation.AnimationListener() {
            // Both LayoutParams are read when animationCreate runs inside onCreateView. They are
            // the views' own objects, so changing them and calling setLayoutParams applies the new
            // margin.
            FrameLayout.LayoutParams buttonParams = (FrameLayout.LayoutParams) getCloseButton(CaseDialogFragment.this).getLayoutParams();
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getScrollView(CaseDialogFragment.this).getLayoutParams();

            @Override public void onAnimationStart(Animation animation) {
                getScrollView(CaseDialogFragment.this).setVerticalScrollBarEnabled(false);
                int remainderAtBottom = getContentLayout(CaseDialogFragment.this).getBottom() - (getScrollView(CaseDialogFragment.this).getHeight() + getScrollView(CaseDialogFragment.this).getScrollY());

                // Only when the view sits at the very end is the margin reserved up front,
                // followed by a scroll to the bottom. This keeps the last lines from ending up
                // under the incoming button.
                if (remainderAtBottom == 0) {
                    params.bottomMargin = (getCloseButton(CaseDialogFragment.this).getHeight() + buttonParams.bottomMargin + buttonParams.topMargin);
                    getScrollView(CaseDialogFragment.this).setLayoutParams(params);
                    // Posted so that fullScroll runs after the relayout caused by the new margin.
                    getScrollView(CaseDialogFragment.this).post(() -> getScrollView(CaseDialogFragment.this).fullScroll(View.FOCUS_DOWN));
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                getScrollView(CaseDialogFragment.this).setVerticalScrollBarEnabled(true);
                // Once the slide-in ends, the margin is always set to the full button height plus
                // its margins, whatever branch ran at the start.
                params.bottomMargin = getCloseButton(CaseDialogFragment.this).getHeight() + buttonParams.bottomMargin + buttonParams.topMargin;
                getScrollView(CaseDialogFragment.this).setLayoutParams(params);
            }

            @Override public void onAnimationRepeat(Animation animation) { }
        });
        closeButtonContainer.startAnimation(animation);
    }

    @Override
    public void onClick(View v) {
        Debug.v();
        // The close button animates out instead of using the base class's immediate dismissal.
        if (v.getId() == R.id.btn_close) animationClose();
        else super.onClick(v);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.v("CaseDialogFragment setup");
        // mDialogLayout must be set before any findViewById below and before the base class
        // helpers run.
        mDialogLayout = inflater.inflate(R.layout.fragment_case_overlay, container, false);
        // getDimension returns float pixels, and the cast truncates them.
        maxGradientHeight = (int) this.getResources().getDimension(R.dimen.dialog_gradient_height);
        mScrollView = mDialogLayout.findViewById(R.id.content_scroller);
        mContentLayout = mDialogLayout.findViewById(R.id.content_layout);
        mCaseGradient = mDialogLayout.findViewById(R.id.case_gradient);
        closeButtonContainer = mDialogLayout.findViewById(R.id.close_button_container);
        mCloseButton = mDialogLayout.findViewById(R.id.btn_close);
        mCloseButton.setOnClickListener(this);

        mContentView = mDialogLayout.findViewById(R.id.content);
        mMainImage = mDialogLayout.findViewById(R.id.main_image);

        setupScrollViewListener();
        // The slide-in starts on closeButtonContainer before the content is loaded.
        animationCreate();

        Bundle args = getArguments();
        if (args != null) {
            mFlashcardId = args.getString(KEY_FLASHCARD_ID);
            CaseAsset caseAsset = args.getParcelable(KEY_ASSETS);
            // The argument asset supplies only its id, and the full case is reloaded through the
            // content resolver. If that returns null, mContent and mImages stay unset and the
            // fallback text below is used.
            caseAsset = AssetHelper.loadCase(mContext.getContentResolver(), String.valueOf(caseAsset.getId()));

            if (caseAsset != null) {
                // Populate scenario content.
                mContent = caseAsset.getRawContent();

                // Populate images.
                mImages = caseAsset.getImages();
            }

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            // The default of -1 never equals a configuration orientation value. A flashcard with
            // nothing saved therefore skips the restore.
            boolean sameOrientation = (getResources().getConfiguration().orientation == sharedPreferences.getInt(KEY_CASE_ORIENTATION + "_" +  mFlashcardId, -1));
            if (sameOrientation) {
                int contentHeight = sharedPreferences.getInt(KEY_CASE_CONTENT_HEIGHT + "_" + mFlashcardId, 0);
                // Restoring the previous content height as a minimum keeps the saved scroll offset
                // within range before the content reaches its full height.
                mContentLayout.setMinimumHeight(contentHeight);

                int scrollPosition = sharedPreferences.getInt(KEY_CASE_SCROLL_POSITION + "_" + mFlashcardId, 0);
                if (scrollPosition > 0) {
                    // Posted so the offset is applied after the scroll view has been laid out.
                    mScrollView.post(() -> mScrollView.setScrollY(scrollPosition));
                }
            }
        }

        // Do we have no content to display?
        if (TextUtils.isEmpty(mContent)) {
            mContent = getString(R.string.case_unable_to_load);
        }

        // Do we have any images?
        if (mImages == null || mImages.isEmpty()) {
            // This must run before displayContent so the image views are already hidden.
            setSimpleCaseLayout();
        }

        displayContent();
        return mDialogLayout;
    }

    @Override
    public void onDestroyView() {
        // If no flashcard id was passed, string concatenation makes the key suffix "_null".
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putInt(KEY_CASE_ORIENTATION + "_" + mFlashcardId, getResources().getConfiguration().orientation)
                .putInt(KEY_CASE_CONTENT_HEIGHT + "_" + mFlashcardId, mContentLayout.getHeight())
                .putInt(KEY_CASE_SCROLL_POSITION + "_" +  mFlashcardId, mScrollView.getScrollY())
                .apply();
        // The values are written before the super call, while the views still report their current
        // height and scroll offset.
        super.onDestroyView();
    }

    protected void setupScrollViewListener() {
        Debug.v();
        mScrollView.getViewTreeObserver().addOnScrollChangedListener(() -> {
            // The alpha ramps linearly. With maxGradientHeight 100, a scrollY of 40 gives 0.4, and
            // 100 or more gives 1.
            int delta = mScrollView.getScrollY();
            if (delta == 0) {
                mCaseGradient.setAlpha(0);
            } else if (delta < maxGradientHeight) {
                mCaseGradient.setAlpha((float) delta / (float) maxGradientHeight);
            } else {
                mCaseGradient.setAlpha(1);
            }
        });
    }

    /**
     * These static accessors let the anonymous animation listeners reach the views through the
     * outer instance.
     */
    static Button getCloseButton(CaseDialogFragment instance) {
        return instance.mCloseButton;
    }

    static LinearLayout getContentLayout(CaseDialogFragment instance) {
        return instance.mContentLayout;
    }

    static ScrollView getScrollView(CaseDialogFragment instance) {
        return instance.mScrollView;
    }
}
