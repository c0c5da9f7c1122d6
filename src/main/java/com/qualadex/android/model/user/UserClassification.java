package com.qualadex.android.model.user;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

/**
 * Classification update ({@code PUT /user}): {@code {"user":{"classification":..}}}.
 */
public class UserClassification {

    private final UserFields user = new UserFields();

    public UserClassification(String classification) {
        user.classification = classification;
    }

    /**
     * @return the request body JSON.
     */
    @NonNull
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
