package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;

import java.util.ArrayList;

/**
 * Statistics the server keeps for the user, downloaded with the user states. It carries the number
 * of questions answered per day ({@code questionsAnsweredCountStates}), which are saved locally.
 */
@Api(path = "user_stats")
public class UserStats extends Asset {

    public static final Parcelable.Creator<UserStats> CREATOR = new Parcelable.Creator<UserStats>() {
        @Override
        public UserStats createFromParcel(Parcel in) {
            return new UserStats(in);
        }

        @Override
        public UserStats[] newArray(int size) {
            return new UserStats[size];
        }
    };

    @Expose
    public ArrayList<QuestionsAnsweredCountState> questionsAnsweredCountStates;

    public UserStats() {
    }

    public UserStats(Parcel in) {
        questionsAnsweredCountStates = in.createTypedArrayList(QuestionsAnsweredCountState.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(questionsAnsweredCountStates);
    }
}
