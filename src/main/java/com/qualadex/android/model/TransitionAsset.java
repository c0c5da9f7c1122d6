/*
 * Carries a topic id, a transition message and a list of questionnaire entries, all public fields
 * that GSON fills through the no-argument constructor. The Parcelable methods here write and read
 * nothing. An instance built from a Parcel therefore has topic_id 0, null message text and an
 * empty questionnaires list.
 */
package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class TransitionAsset extends Asset {
    public int topic_id;
    public String transition_message_text;

    protected TransitionAsset(Parcel in){
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<TransitionAsset> CREATOR = new Parcelable.Creator<TransitionAsset>() {
        public TransitionAsset createFromParcel(Parcel in) {
            return new TransitionAsset(in);
        }

        public TransitionAsset[] newArray(int size) {
            return new TransitionAsset[size];
        }
    };

    public TransitionAsset() {
        //gson
    }

    public static class Questionnaire {
        public int questionnaire_id;
        public ArrayList<String> classifications;
        public String date_field;
        public String status_field;

        @NonNull
        @Override
        public String toString() {
            // Renders the entry as JSON with a new Gson instance, including the classifications
            // list.
            return new Gson().toJson(this);
        }
    }

    public List<Questionnaire> questionnaires = new ArrayList<>();
}
