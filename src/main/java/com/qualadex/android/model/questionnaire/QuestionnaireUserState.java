package com.qualadex.android.model.questionnaire;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Objects;

/**
 * The user's progress in a questionnaire as the server keeps it:
 * {@code {"last_delivered_question_id": 12, "state": [{question_id, timestamp, response}, ...]}}.
 */
public class QuestionnaireUserState implements Parcelable {

    public static final Parcelable.Creator<QuestionnaireUserState> CREATOR = new Parcelable.Creator<QuestionnaireUserState>() {
        @Override
        public QuestionnaireUserState createFromParcel(Parcel in) {
            return new QuestionnaireUserState(in);
        }

        @Override
        public QuestionnaireUserState[] newArray(int size) {
            return new QuestionnaireUserState[size];
        }
    };

    @Expose
    private int last_delivered_question_id;
    @Expose
    private ArrayList<State> state = new ArrayList<>();

    public QuestionnaireUserState() {
    }

    private QuestionnaireUserState(@NonNull Parcel in) {
        last_delivered_question_id = in.readInt();
        state = in.createTypedArrayList(State.CREATOR);
    }

    public int getLastDeliveredQuestionId() {
        return last_delivered_question_id;
    }

    /**
     * @return the answered questions, in answer order; empty when none.
     */
    @NonNull
    public ArrayList<State> getState() {
        if (state == null) {
            state = new ArrayList<>();
        }
        return state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(last_delivered_question_id);
        out.writeTypedList(state);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        QuestionnaireUserState that = (QuestionnaireUserState) o;
        return last_delivered_question_id == that.last_delivered_question_id && Objects.equals(state, that.state);
    }

    @Override
    public int hashCode() {
        return Objects.hash(last_delivered_question_id, state);
    }

    @NonNull
    @Override
    public String toString() {
        return "QuestionnaireUserState{last_delivered_question_id=" + last_delivered_question_id + ", state=" + state + "}";
    }
}
