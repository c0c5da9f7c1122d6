/*
 * Wraps a user profile as a map from string keys to string values that arrives through the
 * Gson-exposed user_profile field; it has no database URI and no parcel content.
 */
package com.qualadex.android.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;

import java.util.Map;

@Api(path = "user_profile")
public class UserProfileState extends BaseState {
    // Fields.
    @Expose
    public Map<String, String> user_profile;

    public UserProfileState() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Uri getDatabaseUri() {
        return null;
    }

    /**
     * Writes nothing, so the map is lost when parceled, and the Parcel constructor leaves
     * user_profile null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public UserProfileState(Parcel in) {
    }

    public static final Parcelable.Creator<UserProfileState> CREATOR = new Parcelable.Creator<UserProfileState>() {
        @Override
        public UserProfileState createFromParcel(Parcel source) {
            return new UserProfileState(source);
        }

        @Override
        public UserProfileState[] newArray(int size) {
            return new UserProfileState[size];
        }
    };
}
