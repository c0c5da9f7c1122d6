package com.qualadex.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.qualadex.android.AppHost;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.UserUtils;
import com.qualadex.android.activity.SplashActivity;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.fragment.ResetPasswordFragment;
import com.qualadex.android.fragment.SignInFragment;
import com.qualadex.android.fragment.UpdatePasswordFragment;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.network.Response;
import com.qualadex.backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

/**
 * The account jobs (jobs.md #1-6, 27, 28, 38), started as the user starts them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AccountJobsTest.SyncManagerShadow.class)
public class AccountJobsTest {

    /** The sync manager's answer Robolectric leaves out: a sync is pending while a requested one has not run. */
    @Implements(ContentResolver.class)
    public static class SyncManagerShadow extends ShadowContentResolver {
        @Implementation
        protected static boolean isSyncPending(Account account, String authority) {
            ShadowContentResolver.Status status = getStatus(account, authority);
            return status != null && status.syncRequests > 0;
        }
    }

    private static final String EMAIL = "ann@example.com";
    private static final String PASSWORD = "secret123";

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void signUpFromTheWelcomeScreen() throws Exception {
        AppHost.backend();
        UserAccountActivity account = accountScreenFromSplash(105);
        click(account, R.id.sign_up);
        type(account, R.id.first_name, "Ann");
        type(account, R.id.email, EMAIL);
        type(account, R.id.password, PASSWORD);
        click(account, R.id.create_account);
        AppHost.idleUntil(account::isFinishing);

        assertEquals(UserAccountActivity.RESULT_USER_SIGNED_UP, shadowOf(account).getResultCode());
        UserAsset user = activeUser();
        assertEquals(EMAIL, user.getEmail());
        assertNotNull(user.getAuthenticationToken());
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
        AppHost.idleUntil(() -> shows(account.getWindow().getDecorView(), account.getString(R.string.ua_message_password_updated)));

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
        AppHost.signUp(mContext, EMAIL, PASSWORD);
        UserAccountActivity account = profile();
        click(account, R.id.signout);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] started = new Intent[1];
        AppHost.idleUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);

        assertNull(activeUser().getAuthenticationToken());
        assertEquals(SplashActivity.class.getName(), started[0].getComponent().getClassName());
        assertTrue(started[0].getBooleanExtra(UserAccountActivity.KEY_SMARTLOCK_AUTOLOGIN_DISABLED, false));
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

    /** Launches the app as the launcher does and opens the account screen Splash starts, in the given mode. */
    private UserAccountActivity accountScreenFromSplash(int mode) throws Exception {
        Intent launch = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent[] started = new Intent[1];
        AppHost.idleUntil(() -> (started[0] = shadowOf(splash).getNextStartedActivity()) != null);
        NavigationItemAsset item = started[0].getBundleExtra(FragmentFactory.KEY_INTENT_EXTRA)
                .getParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET);
        assertEquals(mode, item.getExtraInt());
        UserAccountActivity account = Robolectric.buildActivity(UserAccountActivity.class, started[0]).setup().get();
        AppHost.idleUntil(() -> true);
        return account;
    }

    /** Opens the profile from the "Account" navigation item, as the dashboard's navigation does. */
    private UserAccountActivity profile() throws Exception {
        NavigationItemAsset item = AssetHelper.loadNavigationItem(mContext.getContentResolver(), "33");
        assertEquals("user_account", item.getNavigationDestination());
        Activity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentFactory.setFragment(from, item);
        Intent intent = shadowOf(from).getNextStartedActivity();
        UserAccountActivity account = Robolectric.buildActivity(UserAccountActivity.class, intent).setup().get();
        AppHost.idleUntil(() -> true);
        return account;
    }

    private static View profileItem(Activity activity, String text) {
        View found = find(activity.getWindow().getDecorView(), text);
        while (!(found instanceof com.qualadex.android.ui.ProfileSectionItem)) {
            found = (View) found.getParent();
        }
        return found;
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
        return find(view, text) != null;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void click(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        AppHost.idleUntil(() -> true);
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }
}
