package com.qualadex.android.model.user;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

/**
 * Sign-in request ({@code POST /sessions}):
 * {@code {"user":{"email":..,"password":..,"facebook_authentication_token":..,"admin_login_token":..}}};
 * a Facebook token or an admin login token may stand in for the password. Unset values are left out.
 */
public class UserLogin {

    private final UserFields user = new UserFields();

    public UserLogin(String email, String password, String facebookAuthenticationToken, String adminLoginToken) {
        user.email = email;
        user.password = password;
        user.facebook_authentication_token = facebookAuthenticationToken;
        user.admin_login_token = adminLoginToken;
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
