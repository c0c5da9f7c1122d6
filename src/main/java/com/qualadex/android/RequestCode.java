/*
 * Defines ten distinct integer request codes, 71 through 80, one per kind of request, so each
 * request can be matched back to its own value.
 */
package com.qualadex.android;

public class RequestCode {
    /**
     * A new code should take an unused value such as 81 so that no two requests collide.
     */
    public static final int REQUEST_USER_ACCOUNT = 71;
    public static final int RUNTIME_PERMISSIONS = 72;
    public static final int REQUEST_CARNIVAL_PUSH_NOTIFICATION = 73;
    public static final int REQUEST_CUSTOM_QUIZ_BUILDER = 74;
    public static final int REQUEST_GOOGLE_SMART_LOCK_SAVE_PASSWORD = 75;
    public static final int REQUEST_GOOGLE_SMART_LOCK_CHOOSE_ACCOUNT = 76;
    public static final int REQUEST_VOICE_RECOGNIZER = 77;
    public static final int REQUEST_NEW_USER_ONBOARDING = 78;
    public static final int REQUEST_QUESTIONNAIRE = 79;
    public static final int REQUEST_APP_UPDATE = 80;
}
