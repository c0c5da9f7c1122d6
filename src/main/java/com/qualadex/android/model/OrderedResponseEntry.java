package com.qualadex.android.model;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * The order a user put an Ordered Response question's answers in. Stored as the flashcard state's raw
 * answer data ({@link #toString()}: {@code {"ordered_answer_ids":[3,1,2]}}).
 */
public class OrderedResponseEntry {

    private int[] ordered_answer_ids;

    /**
     * @param answers the answers in the user's order.
     */
    public OrderedResponseEntry(@NonNull ArrayList<AnswerAsset> answers) {
        ordered_answer_ids = new int[answers.size()];
        for (int i = 0; i < answers.size(); i++) {
            ordered_answer_ids[i] = answers.get(i).getId();
        }
    }

    /**
     * @return the answer ids in the user's order.
     */
    @NonNull
    public int[] getOrderedAnswerIds() {
        return ordered_answer_ids != null ? ordered_answer_ids : new int[0];
    }

    @NonNull
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
