package com.qualadex.android.model.user;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

/**
 * Phone number update ({@code PUT /user}): {@code {"user":{"phone":..}}}.
 */
public class UserPhone {

    private final UserFields user = new UserFields();

    public UserPhone(String phone) {
        user.phone = phone;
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
