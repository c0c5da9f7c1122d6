/*
 * Runs user-data sync work off the main thread as a JobIntentService. Callers queue work through
 * the static enqueueWork methods, which wrap the chosen work type in an intent under one fixed job
 * id. onHandleWork later reads the type back and loads the active user. Only when that user has an
 * authentication token does it either upload all state or download user states through SyncUtils.
 */
package com.qualadex.android.sync;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.UserAsset;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SyncUserService extends JobIntentService {

    /**
     * Intent extra key that carries the work type from createIntent to onHandleWork.
     */
    private static final String WORK_TYPE = "work_type";

    @IntDef({
            WorkType.UPLOAD_ALL,
            WorkType.DOWNLOAD_USER_STATES
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface WorkType {
        int UPLOAD_ALL = 0;
        int DOWNLOAD_USER_STATES = 1;
    }

    /**
     * JobIntentService uses one job id per service class, so both work types are queued under this
     * id.
     */
    private static final int JOB_ID = 1000;

    @NonNull
    private static Intent createIntent(@WorkType int workType) {
        final Intent intent = new Intent();
        intent.putExtra(WORK_TYPE, workType);
        return intent;
    }

    /**
     * Enqueue service work.
     *
     * @param context Context
     */
    public static void enqueueWork(Context context) {
        Debug.v();
        // The overload without a type always requests UPLOAD_ALL.
        enqueueWork(context, SyncUserService.class, JOB_ID, createIntent(WorkType.UPLOAD_ALL));
    }

    /**
     * Enqueue service work.
     *
     * @param context  Context
     * @param workType int
     */
    @SuppressWarnings("unused")
    public static void enqueueWork(@NonNull Context context, @WorkType int workType) {
        Debug.v("workType: %d", workType);
        enqueueWork(context, SyncUserService.class, JOB_ID, createIntent(workType));
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Debug.v("intent: %s", intent);

        try {
            final Context context = getApplicationContext();
            final int activeUser = UserHelper.getActiveUser(context);
            final UserAsset user = AssetHelper.loadUser(context, activeUser);
            Debug.v("user: %s", user);

            boolean successful = false;
            // Without a stored user or token nothing runs, and successful stays false.
            if (user != null && user.getAuthenticationToken() != null) {
                //noinspection ResourceType
                final @WorkType int workType = intent.getIntExtra(WORK_TYPE, WorkType.UPLOAD_ALL);
                Debug.v("workType: %s", workType);

                switch (workType) {
                    case WorkType.UPLOAD_ALL:
                        Debug.v("Starting all user data upload.");
                        successful = SyncUtils.uploadStatesNetworkRequest(context, user);
                        break;
                    case WorkType.DOWNLOAD_USER_STATES:
                        // The download result is not captured, so successful stays false and the
                        // log below reports false even when this work ran.
                        SyncUtils.downloadStates(context, user);
                        break;
                }
            }

            Debug.v("successful: %b", successful);
        } catch (Exception e) {
            // Exceptions are printed and swallowed, so this code does not retry failed work.
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Debug.v("Work completed");
    }

}
