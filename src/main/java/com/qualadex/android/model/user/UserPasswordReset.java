package com.qualadex.android.model.user;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

/**
 * Password reset requests: {@code {"user":{"email":..}}} asks for a reset email
 * ({@code POST /send_reset_email}); {@code {"user":{"reset_password_token":..,"password":..}}} sets the
 * new password ({@code PUT /passwords}).
 */
public class UserPasswordReset {

    private final UserFields user = new UserFields();

    /**
     * Request for a reset email.
     */
    public UserPasswordReset(String email) {
        user.email = email;
    }

    /**
     * Request setting a new password with the token of {@code POST /passwords}.
     */
    public UserPasswordReset(String resetPasswordToken, String password) {
        user.reset_password_token = resetPasswordToken;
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
