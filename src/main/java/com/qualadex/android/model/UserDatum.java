package com.qualadex.android.model;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;

import java.util.Map;

/**
 * Free-form key/value data about the user and the device (A/B variants, mobile info, session count,
 * test date) uploaded as {@code {"data":{...}}}.
 */
@Api(path = "user_data")
public class UserDatum {

    @Expose
    public Map<String, String> data;

    public UserDatum() {
    }
}
