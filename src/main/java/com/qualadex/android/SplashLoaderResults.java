package com.qualadex.android;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.qualadex.android.model.NavigationItemAsset;

/**
 * Results of the {@link com.qualadex.android.loader.SplashActivityLoader}, handed from the splash
 * screen to the home screen.
 */
public class SplashLoaderResults implements Parcelable {
    // ============================================================
    // Members
    // ============================================================
    /** Message passed to the splash screen with the "user_action" argument, if any. */
    public String message;

    /** Navigation item of a pending questionnaire, or null when none has to be shown. */
    public NavigationItemAsset questionnaireNavigationItem;

    /** True when the user has to go online before continuing (certification sync period expired). */
    public boolean requiresOnlineConnection;

    /** True when the upgrade screen should be offered. */
    public boolean showUpgrade;

    // ============================================================
    // Constructors
    // ============================================================
    public SplashLoaderResults() {
        Debug.v();
    }

    protected SplashLoaderResults(@NonNull Parcel in) {
        message = in.readString();
        questionnaireNavigationItem = in.readParcelable(NavigationItemAsset.class.getClassLoader());
        requiresOnlineConnection = in.readByte() != 0;
        showUpgrade = in.readByte() != 0;
    }

    // ============================================================
    // Parcelable
    // ============================================================
    public static final Creator<SplashLoaderResults> CREATOR = new Creator<SplashLoaderResults>() {
        @Override
        public SplashLoaderResults createFromParcel(Parcel in) {
            return new SplashLoaderResults(in);
        }

        @Override
        public SplashLoaderResults[] newArray(int size) {
            return new SplashLoaderResults[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
        dest.writeParcelable(questionnaireNavigationItem, flags);
        dest.writeByte((byte) (requiresOnlineConnection ? 1 : 0));
        dest.writeByte((byte) (showUpgrade ? 1 : 0));
    }

    @Override
    public String toString() {
        return "SplashLoaderResults{message=" + message
                + ", questionnaireNavigationItem=" + questionnaireNavigationItem
                + ", requiresOnlineConnection=" + requiresOnlineConnection
                + ", showUpgrade=" + showUpgrade + "}";
    }
}
