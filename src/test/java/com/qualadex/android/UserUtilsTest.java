package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.qualadex.android.model.UserAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;
import com.qualadex.backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Sign-up and sign-in (email or Facebook) against the backend stand-in, as UserAccountActivity calls UserUtils.
 */
@RunWith(RobolectricTestRunner.class)
public class UserUtilsTest {

    private Context mContext;

    @Before
    public void setUp() {
        Backend.start().reset();
        mContext = RuntimeEnvironment.getApplication();
    }

    @Test
    public void signUpThenSignInStoresTheUserWithAToken() throws Exception {
        Result signUp = signUp("ann@qualadex.example", "secret1");
        assertTrue(signUp.response.toString(), signUp.success);
        UserAsset registered = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
        assertEquals("ann@qualadex.example", registered.getEmail());
        assertFalse(registered.getAuthenticationToken().isEmpty());

        UserHelper.setActiveUser(mContext, 0);
        Result signIn = signIn("ann@qualadex.example", "secret1");
        assertTrue(signIn.response.toString(), signIn.success);
        UserAsset signedIn = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
        assertEquals(registered.getId(), signedIn.getId());
        assertEquals(registered.getAuthenticationToken(), signedIn.getAuthenticationToken());
    }

    @Test
    public void wrongPasswordAndUnknownEmailAreRefused() throws Exception {
        assertTrue(signUp("bob@qualadex.example", "secret1").success);
        UserHelper.setActiveUser(mContext, 0);

        Result wrong = signIn("bob@qualadex.example", "secret2");
        assertFalse(wrong.success);
        assertEquals(401, wrong.response.status);
        assertEquals(mContext.getString(R.string.ua_message_email_or_password_is_not_valid), wrong.response.message);
        assertEquals(0, UserHelper.getActiveUser(mContext));

        // UserAccountActivity shows its "user doesn't exist" text on 422.
        assertEquals(422, signIn("nobody@qualadex.example", "secret1").response.status);
    }

    @Test
    public void signUpWithATakenEmailSaysSo() throws Exception {
        assertTrue(signUp("cy@qualadex.example", "secret1").success);

        Result again = signUp("cy@qualadex.example", "other12");
        assertFalse(again.success);
        assertTrue(again.response.message,
                again.response.message.contains(mContext.getString(R.string.api_user_account_email_has_already_been_taken)));
    }

    @Test
    public void facebookSignInOpensOnlyALinkedAccount() throws Exception {
        assertTrue(signUp("fay@qualadex.example", "secret1").success);
        UserHelper.setActiveUser(mContext, 0);
        UserAsset facebook = new UserAsset();
        facebook.setFacebookAuthenticationToken("fb-token");

        Result unlinked = new Result();
        UserUtils.startSession(mContext, facebook, unlinked);
        assertFalse(unlinked.await().success);
        assertEquals(mContext.getString(R.string.ua_message_unable_to_log_in_with_facebook_account), unlinked.response.message);

        Backend.start().linkFacebook("fay@qualadex.example", "fb-token");
        Result linked = new Result();
        UserUtils.startSession(mContext, facebook, linked);
        assertTrue(linked.await().success);
        UserAsset signedIn = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
        assertEquals("fay@qualadex.example", signedIn.getEmail());
        assertEquals("fb-token", signedIn.getFacebookAuthenticationToken());
    }

    private Result signUp(String email, String password) throws InterruptedException {
        UserAsset userAsset = new UserAsset();
        userAsset.setFirstName("Ann");
        userAsset.setEmail(email);
        userAsset.setPassword(password);
        Result result = new Result();
        UserUtils.registerUser(mContext, userAsset, result);
        return result.await();
    }

    private Result signIn(String email, String password) throws InterruptedException {
        UserAsset userAsset = new UserAsset();
        userAsset.setEmail(email);
        userAsset.setPassword(password);
        Result result = new Result();
        UserUtils.startSession(mContext, userAsset, result);
        return result.await();
    }

    /** A callback that keeps what it is given; await() idles the main looper until it has been called. */
    static class Result implements NetworkClient.Callback {
        Response response;
        boolean success;

        @Override
        public void success(Response response) {
            this.response = response;
            success = true;
        }

        @Override
        public void failed(Response response) {
            this.response = response;
        }

        Result await() throws InterruptedException {
            for (long end = System.currentTimeMillis() + 60000; response == null && System.currentTimeMillis() < end; ) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            assertNotNull("no answer", response);
            return this;
        }
    }
}
