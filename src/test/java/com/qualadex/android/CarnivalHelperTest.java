package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qualadex.android.activity.ViewActivity;
import com.sailthru.mobile.sdk.MessageStream;
import com.sailthru.mobile.sdk.model.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The inbox's unread messages (what the home screens' badge shows) as the Sailthru stand-in answers after the app
 * reads or deletes a message.
 */
@RunWith(RobolectricTestRunner.class)
public class CarnivalHelperTest {

    private Context mContext;

    @Before
    public void setUp() throws Exception {
        // the notification permission was answered on an earlier screen, the stand-in's stream starts from messages.json
        AppHost.backend();
        mContext = RuntimeEnvironment.getApplication();
    }

    @Test
    public void anImportantMessageOpensOnceAndIsThenRead() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<Message> unread = unreadSupportedMessages();
        CarnivalHelper.checkImportantMessages(home, unread);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(ViewActivity.class.getName(), opened.getComponent().getClassName());
        // home checks again before the message's screen shows: nothing more opens
        CarnivalHelper.checkImportantMessages(home, unreadSupportedMessages());
        assertNull(shadowOf(home).getNextStartedActivity());
        Robolectric.buildActivity(ViewActivity.class, opened).setup();
        ShadowLooper.idleMainLooper();

        ArrayList<Message> unreadAfter = unreadSupportedMessages();
        assertEquals(unread.size() - 1, unreadAfter.size());
        CarnivalHelper.checkImportantMessages(home, unreadAfter);
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void deletingAMessageTellsTheScreensTheUnreadCountLeft() {
        int[] broadcastCount = {-1};
        LocalBroadcastManager.getInstance(mContext).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcastCount[0] = intent.getIntExtra(CarnivalHelper.EXTRA_UNREAD_MESSAGE_COUNT, -1);
            }
        }, new IntentFilter(CarnivalHelper.ACTION_MESSAGE_STATUS_CHANGED));
        ArrayList<Message> unread = unreadSupportedMessages();
        int[] streamUnread = new int[1];
        new MessageStream().getUnreadMessageCount(new MessageStream.MessageStreamHandler<Integer>() {
            @Override
            public void onSuccess(Integer count) {
                streamUnread[0] = count;
            }

            @Override
            public void onFailure(Error error) {
            }
        });

        CarnivalHelper.deleteMessage(mContext, unread.get(0));
        ShadowLooper.idleMainLooper();

        assertEquals(streamUnread[0] - 1, broadcastCount[0]);
        ArrayList<Message> unreadAfter = unreadSupportedMessages();
        assertEquals(unread.size() - 1, unreadAfter.size());
        assertFalse(unreadAfter.contains(unread.get(0)));
    }

    /** The unread messages the app shows, as HomeActivity loads them for its badge. */
    private ArrayList<Message> unreadSupportedMessages() {
        List<ArrayList<Message>> loaded = new ArrayList<>();
        boolean[] hasUnread = new boolean[1];
        CarnivalHelper.loadSupportedMessages(mContext, false, (messages, unread) -> {
            loaded.add(messages);
            hasUnread[0] = unread;
        });
        assertEquals(1, loaded.size());
        assertEquals(!loaded.get(0).isEmpty(), hasUnread[0]);
        return loaded.get(0);
    }
}
