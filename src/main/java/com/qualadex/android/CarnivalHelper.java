package com.qualadex.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.fragment.CarnivalMessageFragment;
import com.qualadex.android.fragment.CarnivalMessageStreamFragment;
import com.qualadex.android.model.NavigationItemAsset;
import com.sailthru.mobile.sdk.MessageStream;
import com.sailthru.mobile.sdk.model.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Reads the Sailthru (formerly Carnival) message stream for the app: the messages the app can
 * show, opening one or the whole stream, deleting one, and telling screens that the read state
 * of the messages changed.
 */
public class CarnivalHelper {

    /** Local broadcast sent when messages were read or deleted; carries {@link #EXTRA_UNREAD_MESSAGE_COUNT}. */
    public static final String ACTION_MESSAGE_STATUS_CHANGED = "com.qualadex.crc.CARNIVAL_MESSAGE_STATUS_CHANGED";
    /** Number of unread messages left in the stream (int). */
    public static final String EXTRA_UNREAD_MESSAGE_COUNT = "unread_message_count";

    /** Message types the app can show: text (in a web view) and an image. */
    private static final Set<String> SUPPORTED_TYPES = new HashSet<>(Arrays.asList("text", "image"));
    /** Custom message attribute marking a message to open by itself. */
    private static final String ATTRIBUTE_IMPORTANT = "important";

    /**
     * Gets the loaded messages.
     */
    public interface MessagesListener {
        /**
         * @param messages          the supported messages, newest first
         * @param hasUnreadMessages true when one of them is unread
         */
        void onMessagesLoaded(@NonNull ArrayList<Message> messages, boolean hasUnreadMessages);
    }

    private CarnivalHelper() {
    }

    /**
     * Loads the messages of a type the app supports.
     *
     * @param includeRead false to load only the unread ones
     */
    public static void loadSupportedMessages(@NonNull Context context, boolean includeRead,
                                             @NonNull MessagesListener listener) {
        Debug.v("includeRead: %b", includeRead);

        new MessageStream().getMessages(new MessageStream.MessageStreamHandler<ArrayList<Message>>() {
            @Override
            public void onSuccess(@Nullable ArrayList<Message> messages) {
                ArrayList<Message> supportedMessages = new ArrayList<>();
                boolean hasUnreadMessages = false;
                if (messages != null) {
                    for (Message message : messages) {
                        if (SUPPORTED_TYPES.contains(message.getType()) && (includeRead || !message.isRead())) {
                            supportedMessages.add(message);
                            hasUnreadMessages |= !message.isRead();
                        }
                    }
                }
                Debug.v("messages: %d, unread: %b", supportedMessages.size(), hasUnreadMessages);
                listener.onMessagesLoaded(supportedMessages, hasUnreadMessages);
            }

            @Override
            public void onFailure(Error error) {
                Debug.w("Loading messages failed: " + error);
                listener.onMessagesLoaded(new ArrayList<>(), false);
            }
        });
    }

    /**
     * Opens the newest unread message marked important, if any. Opening marks it read, so the
     * important messages are shown one at a time.
     */
    public static void checkImportantMessages(@NonNull Context context, @Nullable ArrayList<Message> messages) {
        Debug.v();

        if (messages == null) {
            return;
        }
        for (Message message : messages) {
            if (!message.isRead() && Boolean.parseBoolean(message.getAttributes().get(ATTRIBUTE_IMPORTANT))) {
                Debug.v("important message: %s", message);
                // read from now on: a check before its screen shows (the home screen resumed again) opens it no second time
                new MessageStream().setMessageRead(message, null);
                openMessage(context, message, R.string.event_viewed_sailthru_message);
                return;
            }
        }
    }

    /**
     * Opens the message screen for the message and tracks the event with the message id and title.
     */
    public static void openMessage(@NonNull Context context, @NonNull Message message, @StringRes int eventRes) {
        Debug.v(message);

        HashMap<String, String> properties = new HashMap<>();
        properties.put(context.getString(R.string.property_message_id), message.getMessageID());
        properties.put(context.getString(R.string.property_message_title), message.getTitle());
        Analytics.getInstance().trackEvent(eventRes, properties);

        NavigationItemAsset navigationItem = new NavigationItemAsset();
        navigationItem.setNavigationDestination("internal_carnival_message");
        navigationItem.setName(message.getTitle());
        navigationItem.getExtraBundle().putString(CarnivalMessageFragment.KEY_MESSAGE_ID, message.getMessageID());

        if (context instanceof Activity) {
            FragmentFactory.setFragment((Activity) context, navigationItem);
        }
    }

    /**
     * Opens the message stream, leaving out the first messages (those already shown).
     *
     * @param startingIndex index of the first message to list
     */
    public static void openMessages(@NonNull Context context, int startingIndex) {
        Debug.v("startingIndex: %d", startingIndex);

        NavigationItemAsset navigationItem = new NavigationItemAsset();
        navigationItem.setNavigationDestination("messages");
        navigationItem.setName(context.getString(R.string.messages));
        navigationItem.getExtraBundle().putInt(CarnivalMessageStreamFragment.KEY_STARTING_INDEX, startingIndex);

        if (context instanceof Activity) {
            FragmentFactory.setFragment((Activity) context, navigationItem);
        }
    }

    /**
     * Removes the message from the stream and tells the screens.
     */
    public static void deleteMessage(@NonNull Context context, @NonNull Message message) {
        Debug.v(message);

        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        new MessageStream().removeMessage(message, new MessageStream.MessageDeletedHandler() {
            @Override
            public void onSuccess() {
                sendBroadcastForMessageStatusChanged(appContext);
            }

            @Override
            public void onFailure(Error error) {
                Debug.w("Deleting message failed: " + error);
            }
        });
    }

    /**
     * Sends {@link #ACTION_MESSAGE_STATUS_CHANGED} with the number of unread messages left.
     */
    public static void sendBroadcastForMessageStatusChanged(@NonNull Context context) {
        Debug.v();

        new MessageStream().getUnreadMessageCount(new MessageStream.MessageStreamHandler<Integer>() {
            @Override
            public void onSuccess(@Nullable Integer count) {
                Intent intent = new Intent(ACTION_MESSAGE_STATUS_CHANGED);
                intent.putExtra(EXTRA_UNREAD_MESSAGE_COUNT, count == null ? 0 : count);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }

            @Override
            public void onFailure(Error error) {
                Debug.w("Counting unread messages failed: " + error);
            }
        });
    }
}
