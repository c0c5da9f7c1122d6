package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;

/**
 * A daily study goal the user can pick: the number of questions and a text estimating the time it
 * takes (from the Today widget's configuration).
 */
public class StudyGoalOption implements Parcelable {

    public static final Parcelable.Creator<StudyGoalOption> CREATOR = new Parcelable.Creator<StudyGoalOption>() {
        @Override
        public StudyGoalOption createFromParcel(Parcel in) {
            return new StudyGoalOption(in);
        }

        @Override
        public StudyGoalOption[] newArray(int size) {
            return new StudyGoalOption[size];
        }
    };

    @Expose
    public int goal;
    @Expose
    public String time_estimate;

    public StudyGoalOption() {
    }

    private StudyGoalOption(@NonNull Parcel in) {
        goal = in.readInt();
        time_estimate = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(goal);
        dest.writeString(time_estimate);
    }
}
