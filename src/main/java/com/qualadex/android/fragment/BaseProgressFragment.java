/*
 * Shows a category's performance stats as a progress ring and four animated text values.
 * setUpPerformanceSection caches the views from the inflated mView. updatePerformanceSection then
 * derives percent correct, average time and longest streak from mCategoryInfoHolder and runs all
 * four counters together from zero, or writes zeros when no holder is set. Each helper builds a
 * ValueAnimator that counts from 0 to a target and rewrites one TextView with a format string on
 * every frame.
 */
package com.qualadex.android.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.R;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryInfoHolder;
import com.qualadex.android.ui.ProgressRing;

/**
 * An abstract parent fragment to display progress information
 * for a given asset.
 */
@SuppressWarnings("unused")
public abstract class BaseProgressFragment extends BaseFragment {

    // View
    ProgressRing mProgressRing;
    TextView mPercentCorrect;
    TextView mAnsweredCorrectly;
    TextView mTime;
    TextView mLongestStreak;
    RecyclerView mRecyclerView;

    // Category info holder with progress stats
    CategoryInfoHolder mCategoryInfoHolder;

    // CategoryInfo of the parent
    CategoryInfo mParentCategoryInfo;

    @Override
    public void onClick(View view) {
    }

    /**
     * Call this after mView is inflated and before updatePerformanceSection, which uses these
     * views without null checks.
     */
    void setUpPerformanceSection() {
        mProgressRing = mView.findViewById(R.id.progress_ring);
        mPercentCorrect = mView.findViewById(R.id.percent_correct);
        mAnsweredCorrectly = mView.findViewById(R.id.answered_correctly);
        mTime = mView.findViewById(R.id.time);
        mLongestStreak = mView.findViewById(R.id.longest_streak);
    }

    void updatePerformanceSection() {
        if (mCategoryInfoHolder != null) {
            int allCorrectTotal = mCategoryInfoHolder.allCorrectTotal;
            int allAnsweredTotal = allCorrectTotal + mCategoryInfoHolder.allIncorrectTotal;
            // The zero check prevents division by zero. For example, 7 correct and 3 incorrect
            // give 10 answered, and 100f / 10 * 7 rounds to 70. With 1 of 3 correct, 33.33 rounds
            // to 33.
            int percentCorrect = allAnsweredTotal == 0 ? 0 : Math.round((100f / allAnsweredTotal) * allCorrectTotal);
            // Integer division truncates, so an allTime of 125 over 10 answers gives 12. The value
            // is later split into minutes and seconds, so it is treated as seconds.
            int avgTime = allAnsweredTotal == 0 ? 0 : (int) (mCategoryInfoHolder.allTime / allAnsweredTotal);
            // Fall back to the overall longest streak when no parent category info is available
            int longestStreak = mParentCategoryInfo != null ? mParentCategoryInfo.longestStreak : AssetHelper.getLongestStreak(mContext, null);

            // The ring is set at once, while the text values animate.
            mProgressRing.setProgress(percentCorrect);

            // A streak of exactly 1 uses the singular string.
            AnimatorSet animatorSet = new AnimatorSet();
            // Play all animations together
            animatorSet.playTogether(
                    valueAnimator(mPercentCorrect, R.string.value_percent, percentCorrect),
                    answeredCorrectAnimator(mCategoryInfoHolder.allCorrectTotal, allAnsweredTotal),
                    avgTimeAnimation(avgTime),
                    valueAnimator(mLongestStreak, longestStreak == 1 ? R.string.single_question : R.string.number_questions, longestStreak));
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            // The set's interpolator and duration apply to every child animator, so all four
            // counters finish together.
            animatorSet.setDuration(getResources().getInteger(R.integer.progress_animation_duration));
            animatorSet.start();
        } else {
            // Without a holder, zeros are written straight away with no animation.
            mPercentCorrect.setText(getString(R.string.value_percent, 0));
            mAnsweredCorrectly.setText(getString(R.string.x_y_correct, 0, 0));
            mTime.setText(getString(R.string.time_format, 0, 0));
            mLongestStreak.setText(getString(R.string.x_questions, 0));
        }
    }

    /**
     * Helper method that is called to animate the 'answered correctly' metric
     */
    private Animator answeredCorrectAnimator(int allCorrect, int allAnswered) {
        final String format = getString(R.string.x_y_correct);

        // The animated value drives the answered count, while the correct count is scaled by the
        // same fraction. For 7 of 10 at fraction 0.5, it shows 3 of 5 because of truncation, and
        // it ends at exactly 7 of 10.
        ValueAnimator animator = ValueAnimator.ofInt(0, allAnswered);
        animator.addUpdateListener(animation -> {
            float progress = animation.getAnimatedFraction();

            int correct = (int) (allCorrect * progress);
            int answered = (Integer) animation.getAnimatedValue();
            mAnsweredCorrectly.setText(String.format(format, correct, answered));
        });
        return animator;
    }

    /**
     * Helper method that is called to animate the 'average time' metric
     */
    private Animator avgTimeAnimation(int avgTimeTaken) {
        final String format = getString(R.string.time_format);

        ValueAnimator animator = ValueAnimator.ofInt(0, avgTimeTaken);
        animator.addUpdateListener(animation -> {
            // Splits seconds into minutes and seconds, so 125 shows as 2 and 5.
            int minutes = (int) animation.getAnimatedValue() / 60;
            int seconds = (int) animation.getAnimatedValue() % 60;
            mTime.setText(String.format(format, minutes, seconds));
        });
        return animator;
    }

    /**
     * Helper method that sets up a {@link ValueAnimator} that animates the TextView.
     */
    Animator valueAnimator(@NonNull final TextView textView, @StringRes int formatResId, int endValue) {
        final String format = getString(formatResId);

        ValueAnimator animator = ValueAnimator.ofInt(0, endValue);
        // The format string must accept one integer argument, the current animated value.
        animator.addUpdateListener(animation -> textView.setText(String.format(format, animation.getAnimatedValue())));
        return animator;
    }
}
