package com.qualadex.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.app.Activity;
import android.app.Notification;
import android.app.job.IJobCallback;
import android.app.job.IJobService;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.qualadex.android.AppHost;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.QuestionnaireHelper;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.UserUtils;
import com.qualadex.android.activity.HomeActivity;
import com.qualadex.android.activity.QuestionnaireActivity;
import com.qualadex.android.activity.SplashActivity;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.activity.ViewActivity;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.dialog.DatePickerDialog;
import com.qualadex.android.dialog.StudyGoalDialogFragment;
import com.qualadex.android.fragment.QuestionnaireDatePickerFragment;
import com.qualadex.android.fragment.QuestionnaireQuestionMCFragment;
import com.qualadex.android.fragment.QuestionnaireQuestionSATAFragment;
import com.qualadex.android.fragment.QuestionnaireSummaryFragment;
import com.qualadex.android.fragment.QuestionnaireWelcomeFragment;
import com.qualadex.android.fragment.ResetPasswordFragment;
import com.qualadex.android.fragment.SignInFragment;
import com.qualadex.android.fragment.UpdatePasswordFragment;
import com.qualadex.android.model.AppAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;
import com.qualadex.android.sync.SyncUserService;
import com.qualadex.android.sync.SyncUtils;
import com.qualadex.backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * The account jobs and the user-state sync through SyncUserService, started as the user
 * (or Android, for the service) starts them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.SyncManagerShadow.class, AccountJobsTest.JobSchedulerShadow.class})
public class AccountJobsTest {

    /** Android's job scheduler keeps the work enqueued with a job; Robolectric keeps only the job. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class JobSchedulerShadow extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        static final List<JobWorkItem> sWork = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            sWork.add(work);
            return super.enqueue(job, work);
        }
    }

    private static final String EMAIL = "ann@example.com";
    private static final String PASSWORD = "secret123";

    private final Context mContext = RuntimeEnvironment.getApplication();
    private SplashActivity mSplash;

    @Test
    public void signUpFromTheWelcomeScreen() throws Exception {
        AppHost.backend();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Intent welcome = startedFromSplash();
        assertEquals(105, item(welcome).getExtraInt());
        UserAccountActivity account = start(UserAccountActivity.class, welcome);
        // the first screen asks for the notification permission, the next ones don't
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(account).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(shadowOf(start(UserAccountActivity.class, account.getIntent())).getLastRequestedPermission());
        assertNull(shadowOf(account).getNextStartedActivity().getComponent()); // the request's own screen, which the user answered
        click(account, R.id.sign_up);
        type(account, R.id.first_name, "Ann");
        type(account, R.id.email, EMAIL);
        type(account, R.id.password, PASSWORD);
        type(account, R.id.first_name, "Zoë");
        assertTrue(account.findViewById(R.id.create_account).isEnabled()); // letters of any alphabet make a name
        type(account, R.id.first_name, "Ann");
        click(account, R.id.create_account);
        AppHost.idleUntil(account::isFinishing);

        assertEquals(UserAccountActivity.RESULT_USER_SIGNED_UP, shadowOf(account).getResultCode());
        UserAsset user = activeUser();
        assertEquals(EMAIL, user.getEmail());
        assertNotNull(user.getAuthenticationToken());

        // the same session goes on: the date question (left with Back), then home, with the installed seed's content
        // and a content sync, as Android syncs once the app turns automatic sync on
        shadowOf(mSplash).receiveResult(welcome, shadowOf(account).getResultCode(), shadowOf(account).getResultIntent());
        mContext.getContentResolver().acquireContentProviderClient("com.qualadex.crc.com.squareup.picasso").close(); // as Android creates it
        Intent dates = nextFromSplash();
        start(UserAccountActivity.class, dates);
        shadowOf(mSplash).receiveResult(dates, Activity.RESULT_CANCELED, null);
        Activity home = start(HomeActivity.class, nextFromSplash());
        assertTrue(shows(home.getWindow().getDecorView(), "Qualadex Critical Care Review"));
        AppHost.syncIfRequested(mContext);
        assertTrue(AssetHelper.loadSyncHistoryItem(mContext.getContentResolver(), AppAsset.class).updated_at > 0);
    }

    @Test
    public void signUpWithATakenEmailOffersToSignIn() throws Exception {
        AppHost.backend();
        UserAsset other = new UserAsset();
        other.setEmail(EMAIL);
        other.setPassword(PASSWORD);
        assertTrue(AppHost.await(callback -> UserUtils.registerUser(mContext, other, callback)).successful);
        UserHelper.setActiveUser(mContext, 0); // the account was made on another device
        UserAccountActivity account = accountScreenFromSplash(105);
        click(account, R.id.sign_up);
        type(account, R.id.first_name, "Ann");
        type(account, R.id.email, EMAIL);
        type(account, R.id.password, "another123");
        click(account, R.id.create_account);
        AlertDialog dialog = awaitDialog(account);

        assertEquals(account.getString(R.string.ua_account_already_exists), text(dialog, R.id.subtitle));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idleUntil(() -> account.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SignInFragment);
        assertEquals(EMAIL, ((TextView) account.findViewById(R.id.email)).getText().toString());
        assertFalse(account.isFinishing());
    }

    @Test
    public void signInWithEmailAndPassword() throws Exception {
        signedOut();
        UserAccountActivity account = accountScreenFromSplash(100);
        AppHost.settle();
        assertNull("a second sign-in screen", shadowOf(mSplash).getNextStartedActivity());
        assertEquals(EMAIL, ((TextView) account.findViewById(R.id.email)).getText().toString());
        type(account, R.id.password, PASSWORD);
        click(account, R.id.log_in);
        AppHost.idleUntil(account::isFinishing);

        assertEquals(UserAccountActivity.RESULT_USER_LOGGED_IN, shadowOf(account).getResultCode());
        assertNotNull(activeUser().getAuthenticationToken());
    }

    @Test
    public void signInWithAWrongPasswordIsRefused() throws Exception {
        signedOut();
        UserAccountActivity account = accountScreenFromSplash(100);
        type(account, R.id.password, "wrong-password");
        click(account, R.id.log_in);
        AlertDialog dialog = awaitDialog(account);

        assertEquals(account.getString(R.string.ua_message_user_unable_to_signin), text(dialog, R.id.title));
        assertFalse(account.isFinishing());
        assertNull(activeUser().getAuthenticationToken());
    }

    @Test
    public void forgotPasswordSendsTheResetEmail() throws Exception {
        Backend backend = signedOut();
        UserAccountActivity account = accountScreenFromSplash(100);
        click(account, R.id.forgot_password);
        assertTrue(account.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ResetPasswordFragment);
        type(account, R.id.email, EMAIL);
        click(account, R.id.action_button);
        AlertDialog dialog = awaitDialog(account);

        assertEquals(account.getString(R.string.ua_message_email_has_been_sent), text(dialog, R.id.subtitle));
        assertNotNull(backend.resetPasswordToken(EMAIL));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idleUntil(() -> account.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SignInFragment);
    }

    @Test
    public void changePasswordFromTheProfile() throws Exception {
        AppHost.backend();
        UserAsset before = AppHost.signUp(mContext, EMAIL, PASSWORD);
        UserAccountActivity account = profile();
        profileItem(account, account.getString(R.string.user_profile_password)).performClick();
        AppHost.idleUntil(() -> account.getSupportFragmentManager().findFragmentById(R.id.container) instanceof UpdatePasswordFragment);
        type(account, R.id.password, "newsecret456");
        click(account, R.id.action_button);
        // "Password updated", and the screen goes back
        AppHost.idleUntil(() -> account.isFinishing()
                || !(account.getSupportFragmentManager().findFragmentById(R.id.container) instanceof UpdatePasswordFragment));

        assertNotEquals(before.getAuthenticationToken(), activeUser().getAuthenticationToken());
        UserAsset login = new UserAsset();
        login.setEmail(EMAIL);
        login.setPassword("newsecret456");
        assertTrue(AppHost.await(callback -> UserUtils.startSession(mContext, login, callback)).successful);
    }

    @Test
    public void userProfileShowsTheAccount() throws Exception {
        AppHost.backend();
        AppHost.signUp(mContext, EMAIL, PASSWORD);
        UserAccountActivity account = profile();

        View root = account.getWindow().getDecorView();
        assertTrue(shows(root, "Ann"));
        assertTrue(shows(root, EMAIL));
        assertTrue(shows(root, account.getString(R.string.user_profile_password)));
    }

    @Test
    public void logOutFromTheProfile() throws Exception {
        AppHost.backend();
        UserAsset user = AppHost.signUp(mContext, EMAIL, PASSWORD);
        UserAsset changed = activeUser();
        changed.setFirstName("Bea"); // a change not uploaded yet
        AssetHelper.saveUser(mContext, changed);
        UserAccountActivity account = profile();
        click(account, R.id.signout);
        AppHost.click(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        Intent[] started = new Intent[1];
        AppHost.idleUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);

        assertNull(activeUser().getAuthenticationToken());
        assertEquals(SplashActivity.class.getName(), started[0].getComponent().getClassName());
        assertTrue(started[0].getBooleanExtra(UserAccountActivity.KEY_SMARTLOCK_AUTOLOGIN_DISABLED, false));
        assertTrue(userOnServer(user).contains("\"first_name\":\"Bea\""));
    }

    @Test
    public void setTheExamDateWhenSplashAsksForIt() throws Exception {
        AppHost.backend();
        AppHost.signUp(mContext, EMAIL, PASSWORD);
        Intent intent = startedFromSplash();
        assertEquals("exam_date", item(intent).getNavigationDestination());
        UserAccountActivity dates = start(UserAccountActivity.class, intent);
        click(dates, R.id.date_input);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar exam = Calendar.getInstance();
        exam.add(Calendar.MONTH, 3);
        picker.updateDate(exam.get(Calendar.YEAR), exam.get(Calendar.MONTH), 1);
        AppHost.click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        click(dates, R.id.action_button);

        assertTrue(dates.isFinishing());
        Calendar saved = Calendar.getInstance();
        saved.setTimeInMillis(activeUser().getEstimatedTestDate());
        assertEquals(exam.get(Calendar.MONTH), saved.get(Calendar.MONTH));
        shadowOf(mSplash).receiveResult(intent, shadowOf(dates).getResultCode(), null);
        AppHost.idleUntil(() -> true);
        assertEquals(HomeActivity.class.getName(), shadowOf(mSplash).getNextStartedActivity().getComponent().getClassName());

        // the next start downloads the user's states: the date, not uploaded yet, stays and goes up with the
        // next upload (SyncUserService's)
        assertEquals(HomeActivity.class.getName(), startedFromSplash().getComponent().getClassName());
        assertEquals(saved.getTimeInMillis(), activeUser().getEstimatedTestDate());
        Executors.newSingleThreadExecutor().submit(() -> SyncUtils.uploadStatesNetworkRequest(mContext, activeUser())).get();
        assertTrue(userOnServer(activeUser()).contains("\"estimated_test_date\":" + saved.getTimeInMillis() / 1000));
    }

    @Test
    public void onboardingQuestionnaire() throws Exception {
        AppHost.backend();
        UserAsset user = AppHost.signUp(mContext, EMAIL, PASSWORD);
        // the item SplashActivityLoader finds for a user with a pending questionnaire
        NavigationItemAsset item = Executors.newSingleThreadExecutor()
                .submit(() -> QuestionnaireHelper.getQuestionnaireNavigationItem(mContext, user)).get();
        // back while it still loads asks to complete it, as on its welcome page
        Activity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentFactory.setFragment(from, item);
        QuestionnaireActivity loading = Robolectric.buildActivity(QuestionnaireActivity.class, shadowOf(from).getNextStartedActivity()).create().get();
        loading.onBackPressed();
        loading.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(loading.getSupportFragmentManager().findFragmentByTag(CustomDialogFragment.class.getSimpleName()));
        QuestionnaireActivity questionnaire = open(item, QuestionnaireActivity.class);
        awaitPage(questionnaire, QuestionnaireWelcomeFragment.class);
        click(questionnaire, R.id.button_start);
        awaitPage(questionnaire, QuestionnaireQuestionMCFragment.class);
        AppHost.click(AppHost.find(questionnaire.getWindow().getDecorView(), "Student"));
        awaitPage(questionnaire, QuestionnaireDatePickerFragment.class);
        click(questionnaire, R.id.date_input);
        AppHost.click(((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        click(questionnaire, R.id.button_submit);
        awaitPage(questionnaire, QuestionnaireQuestionSATAFragment.class);
        assertFalse(questionnaire.findViewById(R.id.btn_next).isEnabled()); // until an answer is chosen
        AppHost.click(AppHost.find(questionnaire.getWindow().getDecorView(), "Cardiology"));
        click(questionnaire, R.id.btn_next);
        awaitPage(questionnaire, QuestionnaireSummaryFragment.class);

        String summary = ((TextView) questionnaire.findViewById(R.id.summary)).getText().toString();
        assertTrue(summary, summary.contains("You told us you are a Student"));
        assertEquals("student", activeUser().getClassification());
        click(questionnaire, R.id.button_finish);
        assertTrue(questionnaire.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(questionnaire).getResultCode());
    }

    @Test
    public void setTheDailyStudyGoalFromTheTodayWidget() throws Exception {
        AppHost.backend();
        UserAsset user = AppHost.signUp(mContext, EMAIL, PASSWORD);
        ViewActivity dashboard = open(AssetHelper.loadNavigationItem(mContext.getContentResolver(), "30"), ViewActivity.class);
        AppHost.idleUntil(() -> shows(dashboard.getWindow().getDecorView(), dashboard.getString(R.string.set_your_daily_goal_now)));
        click(dashboard, R.id.progress_card);
        StudyGoalDialogFragment goals = fragment(dashboard.getSupportFragmentManager(), StudyGoalDialogFragment.class);
        View dialog = goals.requireDialog().getWindow().getDecorView();
        AppHost.click((View) AppHost.find(dialog, "25").getParent());
        dialog.findViewById(R.id.save).performClick();
        AppHost.idleUntil(() -> shows(dashboard.getWindow().getDecorView(), dashboard.getString(R.string.answer_x_questions, 25)));

        Response profile = Executors.newSingleThreadExecutor().submit(() -> new NetworkClient.Builder(mContext)
                .setUrl("https://api.backend.example/api/v3/user_profile").setUserAsset(user).buildAndRunSynchronously()).get();
        assertTrue(profile.content, profile.content.contains("\"study_goal\":25") || profile.content.contains("\"study_goal\":\"25\""));
    }

    /** The fragment of a type shown anywhere in the screen (fragments of fragments included). */
    private static <T> T fragment(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            T found = type.isInstance(fragment) ? type.cast(fragment) : fragment(fragment.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void userStatesSyncThroughSyncUserService() throws Exception {
        AppHost.backend();
        UserAsset user = AppHost.signUp(mContext, EMAIL, PASSWORD);
        JobSchedulerShadow.sWork.clear();
        user.setFirstName("Bea");
        AssetHelper.saveUser(mContext, user);
        SyncUserService.enqueueWork(mContext, SyncUserService.WorkType.UPLOAD_ALL);
        runEnqueuedWork();
        assertTrue(userOnServer(user).contains("\"first_name\":\"Bea\""));

        // changed on another device, then downloaded here
        Executors.newSingleThreadExecutor().submit(() -> new NetworkClient.Builder(mContext).setMethod(NetworkClient.Method.PUT)
                .setUrl("https://api.backend.example/api/v3/user").setUserAsset(user).setRequestBody("{\"first_name\":\"Cy\"}")
                .buildAndRunSynchronously()).get();
        SyncUserService.enqueueWork(mContext, SyncUserService.WorkType.DOWNLOAD_USER_STATES);
        runEnqueuedWork();
        assertEquals("Cy", activeUser().getFirstName());
    }

    private String userOnServer(UserAsset user) throws Exception {
        return Executors.newSingleThreadExecutor().submit(() -> new NetworkClient.Builder(mContext)
                .setUrl("https://api.backend.example/api/v3/user").setUserAsset(user).buildAndRunSynchronously()).get().content;
    }

    /** What Android does for the job SyncUserService enqueued: binds the service and hands it the work until it is done. */
    private void runEnqueuedWork() throws Exception {
        assertNotNull(mContext.getSystemService(JobScheduler.class).getPendingJob(1000));
        int[] completed = new int[1];
        int expected = JobSchedulerShadow.sWork.size();
        IJobCallback callback = new IJobCallback.Stub() {
            @Override
            public JobWorkItem dequeueWork(int jobId) {
                synchronized (JobSchedulerShadow.sWork) {
                    return JobSchedulerShadow.sWork.isEmpty() ? null : JobSchedulerShadow.sWork.remove(0);
                }
            }

            @Override
            public boolean completeWork(int jobId, int workId) {
                completed[0]++;
                return true;
            }

            @Override public void acknowledgeGetTransferredDownloadBytesMessage(int jobId, int workId, long bytes) { }
            @Override public void acknowledgeGetTransferredUploadBytesMessage(int jobId, int workId, long bytes) { }
            @Override public void acknowledgeStartMessage(int jobId, boolean ongoing) { }
            @Override public void acknowledgeStopMessage(int jobId, boolean reschedule) { }
            @Override public void jobFinished(int jobId, boolean reschedule) { }
            @Override public void updateEstimatedNetworkBytes(int jobId, JobWorkItem item, long down, long up) { }
            @Override public void updateTransferredNetworkBytes(int jobId, JobWorkItem item, long down, long up) { }
            @Override public void setNotification(int jobId, int id, Notification notification, int policy) { }
        };
        SyncUserService service = Robolectric.buildService(SyncUserService.class).create().get();
        IJobService engine = IJobService.Stub.asInterface(service.onBind(new Intent()));
        engine.startJob(new JobParameters(callback.asBinder(), null, 1000, new PersistableBundle(), new Bundle(), null, 0,
                false, false, false, null, null, null));
        AppHost.idleUntil(() -> completed[0] == expected);
        service.onDestroy();
    }

    /** A user who signed up and then signed out (the token is cleared, the user stays on the device). */
    private Backend signedOut() throws Exception {
        Backend backend = AppHost.backend();
        UserAsset user = AppHost.signUp(mContext, EMAIL, PASSWORD);
        user.setAuthenticationToken(null);
        AssetHelper.saveUser(mContext, user);
        return backend;
    }

    private UserAsset activeUser() {
        return AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
    }

    /** Launches the app as the launcher does and returns the intent of the screen Splash starts. */
    private Intent startedFromSplash() throws Exception {
        Intent launch = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
        mSplash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        return nextFromSplash();
    }

    /** The intent of the next screen Splash starts. */
    private Intent nextFromSplash() throws Exception {
        Intent started;
        for (int i = 0; (started = shadowOf(mSplash).getNextStartedActivity()) == null; i++) {
            assertTrue("Splash started nothing", i < 3000);
            AppHost.syncIfRequested(mContext); // the host runs the content syncs the app requests
            AppHost.idleUntil(() -> true);
            Thread.sleep(20);
        }
        return started;
    }

    /** Launches the app and opens the account screen Splash starts, in the given mode. */
    private UserAccountActivity accountScreenFromSplash(int mode) throws Exception {
        Intent intent = startedFromSplash();
        assertEquals(mode, item(intent).getExtraInt());
        return start(UserAccountActivity.class, intent);
    }

    private static NavigationItemAsset item(Intent intent) {
        return intent.getBundleExtra(FragmentFactory.KEY_INTENT_EXTRA).getParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET);
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) throws InterruptedException {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        AppHost.idleUntil(() -> true);
        return activity;
    }

    /** The screen a navigation item opens, started from another screen as FragmentFactory starts it. */
    private static <T extends Activity> T open(NavigationItemAsset item, Class<T> type) throws InterruptedException {
        Activity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentFactory.setFragment(from, item);
        return start(type, shadowOf(from).getNextStartedActivity());
    }

    /** Opens the profile from the "Account" navigation item, as the dashboard's navigation does. */
    private UserAccountActivity profile() throws Exception {
        NavigationItemAsset item = AssetHelper.loadNavigationItem(mContext.getContentResolver(), "33");
        assertEquals("user_account", item.getNavigationDestination());
        return open(item, UserAccountActivity.class);
    }

    private static View profileItem(Activity activity, String text) {
        View found = AppHost.find(activity.getWindow().getDecorView(), text);
        while (!(found instanceof com.qualadex.android.ui.ProfileSectionItem)) {
            found = (View) found.getParent();
        }
        return found;
    }

    /** Waits until the questionnaire shows a page of the type, loaded. */
    private static void awaitPage(QuestionnaireActivity activity, Class<?> page) throws InterruptedException {
        AppHost.idleUntil(() -> page.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.container))
                && activity.findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE);
    }

    private static AlertDialog awaitDialog(FragmentActivity activity) throws InterruptedException {
        AppHost.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(CustomDialogFragment.class.getSimpleName()) != null);
        CustomDialogFragment fragment = (CustomDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(CustomDialogFragment.class.getSimpleName());
        return (AlertDialog) fragment.requireDialog();
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static boolean shows(View view, String text) {
        View found = AppHost.find(view, text);
        return found != null && AppHost.onScreen(found);
    }

    private static void click(Activity activity, int id) throws InterruptedException {
        AppHost.click(activity.findViewById(id));
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }
}
