package com.qualadex.android.model.user;

/**
 * The {@code "user"} object of the account requests; unset (null) fields are left out of the JSON.
 */
class UserFields {

    String email;
    String password;
    String first_name;
    String facebook_authentication_token;
    String admin_login_token;
    String reset_password_token;
    String phone;
    String classification;
}
