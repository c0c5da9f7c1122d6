package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;

import java.util.ArrayList;

/**
 * Answer statistics of a flashcard across all users, fetched from {@code <path>/<flashcard id>} when the
 * back of a multiple choice flashcard is shown: how often it was answered, how often correctly, and the
 * share of users who picked each answer. Not stored locally.
 */
@Api(path = "flashcard_meta_data")
public class FlashcardMetaDataAsset extends Asset {

    public static final Parcelable.Creator<FlashcardMetaDataAsset> CREATOR = new Parcelable.Creator<FlashcardMetaDataAsset>() {
        @Override
        public FlashcardMetaDataAsset createFromParcel(Parcel source) {
            return new FlashcardMetaDataAsset(source);
        }

        @Override
        public FlashcardMetaDataAsset[] newArray(int size) {
            return new FlashcardMetaDataAsset[size];
        }
    };

    /**
     * How many times the flashcard was answered.
     */
    @Expose
    public int num_answered;

    /**
     * How many times the flashcard was answered correctly.
     */
    @Expose
    public int num_answered_correctly;

    /**
     * The share of users who picked each answer.
     */
    @Expose
    public ArrayList<AnswerStat> answer_stats = new ArrayList<>();

    /**
     * Creates empty statistics (used by Gson).
     */
    public FlashcardMetaDataAsset() {
    }

    /**
     * Reads the statistics written by {@link #writeToParcel(Parcel, int)}.
     *
     * @param in parcel to read from.
     */
    protected FlashcardMetaDataAsset(@NonNull Parcel in) {
        num_answered = in.readInt();
        num_answered_correctly = in.readInt();
        final int count = in.readInt();
        for (int i = 0; i < count; i++) {
            final AnswerStat answerStat = new AnswerStat();
            answerStat.answer_id = in.readInt();
            answerStat.percentage = in.readInt();
            answer_stats.add(answerStat);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(num_answered);
        dest.writeInt(num_answered_correctly);
        dest.writeInt(answer_stats.size());
        for (AnswerStat answerStat : answer_stats) {
            dest.writeInt(answerStat.answer_id);
            dest.writeInt(answerStat.percentage);
        }
    }

    /**
     * The share of users who picked one answer of the flashcard.
     */
    public static class AnswerStat {

        /**
         * The id of the answer.
         */
        @Expose
        public int answer_id;

        /**
         * The percentage of users who picked the answer.
         */
        @Expose
        public int percentage;
    }
}
