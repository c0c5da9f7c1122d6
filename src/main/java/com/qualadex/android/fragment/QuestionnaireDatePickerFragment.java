/*
 * Shows one questionnaire date question and sends the picked date to the questionnaire callbacks.
 * The input opens a date picker whose submit listener writes the chosen day into a shared
 * Calendar, shows it in the answer's date format and enables submit. Submit sends that Calendar as
 * an ISO 8601 string to the callbacks. Picker fields are hidden for date parts that the format
 * does not contain.
 */
package com.qualadex.android.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.dialog.DatePickerDialog;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.ContentSmartView;

import java.util.Calendar;

import org.apache.commons.lang3.time.DateFormatUtils;

public class QuestionnaireDatePickerFragment extends QuestionnaireBaseFragment {

    private TextView mDateInput;
    private FlashcardAsset mFlashcardAsset;
    private Button mSubmit;
    private DatePickerDialog mDatePickerDialog;

    /**
     * Creates a new instance of this fragment for the given navigation item.
     */
    public static QuestionnaireDatePickerFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        QuestionnaireDatePickerFragment fragment = new QuestionnaireDatePickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no question, mFlashcardAsset stays null and onCreateView inflates the layout
        // without binding any views.
        if (mQuestionnaire.getQuestion() != null ) {
            mFlashcardAsset = mQuestionnaire.getQuestion().getFlashcardAsset();
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_questionnaire_date_picker, container, false);

        if (mFlashcardAsset != null) {
            // The Calendar is shared by the picker and the submit listener. It starts at the
            // current time, and picking a date replaces only year, month and day.
            final Calendar calendar = Calendar.getInstance();
            // The display format comes from the first answer only.
            final String mDateFormat = mFlashcardAsset.getAnswers().get(0).getAnswerAsDateFormat();

            // question
            ContentSmartView question = mView.findViewById(R.id.question);
            question.setTextTypeFace(Typeface.BOLD);
            question.setContent(null, mFlashcardAsset.getQuestion());

            // date input
            mDateInput = mView.findViewById(R.id.date_input);
            mDateInput.setOnClickListener(v -> mDatePickerDialog.show());

            // submit button
            mSubmit = mView.findViewById(R.id.button_submit);
            mSubmit.setSelected(true);
            mSubmit.setOnClickListener(v -> {
                if (mQuestionnaireCallbacks != null) {
                    String selectedAnswer = Utils.formatCalendarAsISO8601(calendar, false, true);
                    mQuestionnaireCallbacks.onStartNextQuestion(selectedAnswer);
                }
            });

            // date picker
            mDatePickerDialog = new DatePickerDialog(mContext);
            mDatePickerDialog.setOnSubmitListener((dialog, which) -> {
                try {
                    Debug.v("Selected date: Day: %s; Month: %s; Year: %s", mDatePickerDialog.getDayOfMonth(), mDatePickerDialog.getMonth(), mDatePickerDialog.getYear());
                    // The Calendar is set before formatting. If formatting then throws, the new
                    // date is kept, but the text and submit state stay unchanged.
                    calendar.set(mDatePickerDialog.getYear(), mDatePickerDialog.getMonth(), mDatePickerDialog.getDayOfMonth());
                    mDateInput.setText(DateFormatUtils.format(calendar, mDateFormat));
                    mSubmit.setEnabled(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure while applying the date shows a generic error toast instead of
                    // closing the screen.
                    Toast.makeText(mContext, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
                }
            });

            if (mDateFormat != null) {
                // The checks are case-sensitive pattern letters: "y" for year, "M" for month and
                // "d" for day. Example: "MMM d" hides only the year spinner, and a null format
                // leaves all three showing.
                if (!mDateFormat.contains("y")) {
                    mDatePickerDialog.hideSpinnerField("year");
                }
                if (!mDateFormat.contains("M")) {
                    mDatePickerDialog.hideSpinnerField("month");
                }
                if (!mDateFormat.contains("d")) {
                    mDatePickerDialog.hideSpinnerField("day");
                }
            }
        }
        return mView;
    }

    @Override
    public void updateLoadingUi(boolean isLoading, @Nullable String loadingMessage)
    {
        super.updateLoadingUi(isLoading, loadingMessage);
        // Submit stops taking clicks while loading, so an answer is not sent again mid-request.
        mSubmit.setClickable(!isLoading);
    }
}
