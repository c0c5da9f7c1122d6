/*
 * Shows a dialog of study goal options, lets the user pick one and saves it. newInstance passes
 * the option list in the arguments, and onCreate reads it back. onCreateDialog inflates one view
 * per option, tags it with that option and adds it to a flexbox holder. Tapping an option selects
 * only that one, enables save and shows its time estimate. Save stores each selected goal through
 * StudyGoalHelper and dismisses with a success result, while close and later dismiss without
 * saving.
 */
package com.qualadex.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.flexbox.FlexboxLayout;
import com.qualadex.android.R;
import com.qualadex.android.StudyGoalHelper;
import com.qualadex.android.model.StudyGoalOption;

import java.util.ArrayList;

public class StudyGoalDialogFragment extends SuperDialogFragment implements View.OnClickListener {
    /**
     * Result value passed to dismissWithResult when save is pressed.
     */
    private static final String RESULT_SUCCESS = "success";
    private static final String ARGS_STUDY_GOAL_OPTIONS = "args_study_goal_options";

    private FlexboxLayout mStudyGoalOptionsHolder;
    /**
     * Starts empty; onCreate replaces it with whatever list the arguments hold under the options
     * key.
     */
    private ArrayList<StudyGoalOption> mStudyGoalOptions = new ArrayList<>();

    /**
     * Returns the holder's children in display order, each an option view built in onCreateDialog.
     */
    private ArrayList<View> getStudyGoalOptionViews() {
        ArrayList <View> viewList = new ArrayList<>();
        int count = mStudyGoalOptionsHolder.getChildCount();

        for (int i = 0; i < count; i++) {
            View view = mStudyGoalOptionsHolder.getChildAt(i);
            viewList.add(view);
        }
        return viewList;
    }

    public static StudyGoalDialogFragment newInstance(@NonNull ArrayList<StudyGoalOption> studyGoalOptions) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARGS_STUDY_GOAL_OPTIONS, studyGoalOptions);

        StudyGoalDialogFragment studyGoalDialogFragment = new StudyGoalDialogFragment();
        studyGoalDialogFragment.setArguments(args);

        return studyGoalDialogFragment;
    }

    @Override
    public void onClick(View view) {
        // Close and later share one branch: both dismiss without saving or reporting a result.
        switch (view.getId()) {
            case R.id.btn_close:
                // fall through
            case R.id.later:
                dismissAllowingStateLoss();
                break;
            case R.id.save:
                // Each option's click handler clears every other selection, so at most one view is
                // selected here; the loop still checks all of them.
                for (View studyGoalOptionView : getStudyGoalOptionViews()) {
                    if (studyGoalOptionView.isSelected()) {
                        StudyGoalOption studyGoalOption = (StudyGoalOption) studyGoalOptionView.getTag();
                        // Reads the option back from the view tag set in onCreateDialog.
                        StudyGoalHelper.setUserStudyGoal(mContext, studyGoalOption.goal, mContext.getString(R.string.value_today_widget));
                    }
                }

                dismissWithResult(RESULT_SUCCESS);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();

        if (arguments != null) {
            // Replaces the empty default list with the one passed to newInstance.
            mStudyGoalOptions = arguments.getParcelableArrayList(ARGS_STUDY_GOAL_OPTIONS);
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext, R.style.HLT_NoActionBar);

        // Inflated with no parent because the AlertDialog takes it as its content view.
        mDialogLayout = inflater.inflate(R.layout.fragment_study_goal_options, null);
        mDialogLayout.findViewById(R.id.btn_close).setOnClickListener(this);
        mDialogLayout.findViewById(R.id.later).setOnClickListener(this);

        final View saveButton = mDialogLayout.findViewById(R.id.save);
        saveButton.setOnClickListener(this);

        mStudyGoalOptionsHolder = mDialogLayout.findViewById(R.id.study_goal_options_holder);

        final TextView timeEstimate = mDialogLayout.findViewById(R.id.time_estimate);

        for (final StudyGoalOption studyGoalOption : mStudyGoalOptions) {
            // The holder is given only for layout parameters; the view is attached explicitly with
            // addView below.
            final ViewGroup studyGoalOptionView = (ViewGroup) inflater.inflate(R.layout.study_goal_option, mStudyGoalOptionsHolder, false);
            studyGoalOptionView.setTag(studyGoalOption);
            // Clears every option first, so selecting a second option deselects the first.
            studyGoalOptionView.setOnClickListener(v -> {
                for (View view : getStudyGoalOptionViews()) {
                    view.setSelected(false);
                }
                studyGoalOptionView.setSelected(true);
                saveButton.setEnabled(true);
                timeEstimate.setText(studyGoalOption.time_estimate);
            });

            final TextView studyGoalOptionTitle = studyGoalOptionView.findViewById(R.id.study_goal_option_number);
            studyGoalOptionTitle.setText(String.valueOf(studyGoalOption.goal));

            mStudyGoalOptionsHolder.addView(studyGoalOptionView);
        }

        alertDialogBuilder.setView(mDialogLayout);

        final Dialog dialog = alertDialogBuilder.create();
        // getWindow() may return null, and then the default background is kept.
        final Window window = dialog.getWindow();

        if (window != null) {
            // Replaces the window background with a partly transparent black color.
            final ColorDrawable background = new ColorDrawable(ContextCompat.getColor(mContext, R.color.black_90_transparent));
            window.setBackgroundDrawable(background);
        }

        return dialog;
    }

}
