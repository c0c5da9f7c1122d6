package com.qualadex.android.model.questionnaire;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.provider.DatabaseHelper;

import java.util.Objects;

/**
 * One answered questionnaire question: the question (a flashcard id), when it was answered and the
 * response (a single answer or a JSON list of answers as a string). Read from the server's
 * questionnaire user state and from the local {@code questionnaire_state} table.
 */
public class State implements Parcelable {

    public static final Parcelable.Creator<State> CREATOR = new Parcelable.Creator<State>() {
        @Override
        public State createFromParcel(Parcel in) {
            return new State(in);
        }

        @Override
        public State[] newArray(int size) {
            return new State[size];
        }
    };

    @Expose
    private int question_id;
    @Expose
    private long timestamp;
    @Expose
    private String response;

    public State() {
    }

    public State(@NonNull Cursor cursor) {
        int index;
        if ((index = cursor.getColumnIndex(DatabaseHelper.QuestionnaireState.QUESTION_ID)) != -1) {
            question_id = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex(DatabaseHelper.QuestionnaireState.TIMESTAMP)) != -1) {
            timestamp = cursor.getLong(index);
        }
        if ((index = cursor.getColumnIndex(DatabaseHelper.QuestionnaireState.RESPONSE)) != -1) {
            response = cursor.getString(index);
        }
    }

    private State(@NonNull Parcel in) {
        question_id = in.readInt();
        timestamp = in.readLong();
        response = in.readString();
    }

    public int getQuestionId() {
        return question_id;
    }

    public String getResponse() {
        return response;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(question_id);
        out.writeLong(timestamp);
        out.writeString(response);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        State state = (State) o;
        return question_id == state.question_id && timestamp == state.timestamp && Objects.equals(response, state.response);
    }

    @Override
    public int hashCode() {
        return Objects.hash(question_id, timestamp, response);
    }

    @NonNull
    @Override
    public String toString() {
        return "State{question_id=" + question_id + ", timestamp=" + timestamp + ", response=" + response + "}";
    }
}
