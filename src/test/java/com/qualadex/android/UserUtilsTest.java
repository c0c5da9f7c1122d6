package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.qualadex.android.model.UserAsset;
import com.qualadex.android.network.Response;
import com.qualadex.backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Sign-in with Facebook against the backend stand-in, as UserAccountActivity calls UserUtils.
 */
@RunWith(RobolectricTestRunner.class)
public class UserUtilsTest {

    @Test
    public void facebookSignInOpensOnlyALinkedAccount() throws Exception {
        Backend backend = AppHost.backend();
        Context context = RuntimeEnvironment.getApplication();
        UserAsset user = new UserAsset();
        user.setFirstName("Fay");
        user.setEmail("fay@qualadex.example");
        user.setPassword("secret1");
        assertTrue(AppHost.await(callback -> UserUtils.registerUser(context, user, callback)).successful);
        UserHelper.setActiveUser(context, 0);
        UserAsset facebook = new UserAsset();
        facebook.setFacebookAuthenticationToken("fb-token");

        Response unlinked = AppHost.await(callback -> UserUtils.startSession(context, facebook, callback));
        assertFalse(unlinked.successful);
        assertEquals(context.getString(R.string.ua_message_unable_to_log_in_with_facebook_account), unlinked.message);

        backend.linkFacebook("fay@qualadex.example", "fb-token");
        assertTrue(AppHost.await(callback -> UserUtils.startSession(context, facebook, callback)).successful);
        UserAsset signedIn = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
        assertEquals("fay@qualadex.example", signedIn.getEmail());
        assertEquals("fb-token", signedIn.getFacebookAuthenticationToken());
    }
}
