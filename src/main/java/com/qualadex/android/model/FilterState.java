package com.qualadex.android.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.qualadex.android.R;

/**
 * The flashcard filter chosen on a category screen and its label, kept across the category and
 * subcategory screens.
 */
public class FilterState implements Parcelable {

    /**
     * Flashcards a category list counts: all (unanswered), incorrect, correct, red / yellow / green or
     * saved (bookmarked) ones.
     */
    public enum State {
        ALL, INCORRECT, CORRECT, RED, YELLOW, GREEN, SAVED
    }

    public static final Parcelable.Creator<FilterState> CREATOR = new Parcelable.Creator<FilterState>() {
        @Override
        public FilterState createFromParcel(Parcel in) {
            return new FilterState(in);
        }

        @Override
        public FilterState[] newArray(int size) {
            return new FilterState[size];
        }
    };

    public State state;
    public String selectedText;

    /**
     * Creates the default filter: all flashcards, labelled as unanswered.
     */
    public FilterState(@NonNull Context context) {
        state = State.ALL;
        selectedText = context.getString(R.string.filter_unanswered);
    }

    private FilterState(@NonNull Parcel in) {
        state = State.values()[in.readInt()];
        selectedText = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(state.ordinal());
        dest.writeString(selectedText);
    }
}
