package com.qualadex.android.model.user;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

/**
 * Sign-up request ({@code POST /registrations}): {@code {"user":{"first_name":..,"email":..,"password":..}}}.
 */
public class UserRegistration {

    private final UserFields user = new UserFields();

    public UserRegistration(String firstName, String email, String password) {
        user.first_name = firstName;
        user.email = email;
        user.password = password;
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
