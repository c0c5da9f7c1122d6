// Stand-in for the Sailthru Mobile SDK, formerly Carnival (com.sailthru.mobile.sdk): the in-app message stream, kept in memory.
package com.sailthru.mobile.sdk;

import androidx.annotation.Nullable;

import com.sailthru.mobile.sdk.enums.ImpressionType;
import com.sailthru.mobile.sdk.model.Message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The message stream. All instances share one in-memory list of messages, seeded once from
 * {@code messages.json} beside this class (a classpath resource), newest first. Marking a message
 * read and removing one change what later calls return. Handlers are called at once, on the
 * calling thread.
 */
public class MessageStream {

    /**
     * Result of a stream call.
     *
     * @param <T> result type
     */
    public interface MessageStreamHandler<T> {

        void onSuccess(@Nullable T value);

        void onFailure(Error error);
    }

    /**
     * Result of {@link #setMessageRead(Message, MessagesReadHandler)}.
     */
    public interface MessagesReadHandler {

        void onSuccess();

        void onFailure(Error error);
    }

    /**
     * Result of {@link #removeMessage(Message, MessageDeletedHandler)}.
     */
    public interface MessageDeletedHandler {

        void onSuccess();

        void onFailure(Error error);
    }

    private static final List<Message> sMessages = new ArrayList<>();
    private static final Map<String, Integer> sImpressions = new HashMap<>();
    private static boolean sLoaded;

    public MessageStream() {
    }

    /**
     * Answers a copy of the messages in the stream, newest first.
     */
    public void getMessages(MessageStreamHandler<ArrayList<Message>> handler) {
        ArrayList<Message> messages;
        synchronized (MessageStream.class) {
            load();
            messages = new ArrayList<>(sMessages);
        }
        handler.onSuccess(messages);
    }

    /**
     * Answers the message with the id, or fails when the stream has none.
     */
    public void getMessage(String messageId, MessageStreamHandler<Message> handler) {
        Message found = null;
        synchronized (MessageStream.class) {
            load();
            for (Message message : sMessages) {
                if (message.getMessageID().equals(messageId)) {
                    found = message;
                    break;
                }
            }
        }
        if (found == null) {
            handler.onFailure(new Error("No message with id " + messageId));
        } else {
            handler.onSuccess(found);
        }
    }

    /**
     * Answers the number of unread messages in the stream.
     */
    public void getUnreadMessageCount(MessageStreamHandler<Integer> handler) {
        int count = 0;
        synchronized (MessageStream.class) {
            load();
            for (Message message : sMessages) {
                if (!message.isRead()) {
                    count++;
                }
            }
        }
        handler.onSuccess(count);
    }

    /**
     * Counts an impression of the message.
     */
    public void registerMessageImpression(ImpressionType type, Message message) {
        synchronized (MessageStream.class) {
            String key = type + ":" + message.getMessageID();
            Integer count = sImpressions.get(key);
            sImpressions.put(key, count == null ? 1 : count + 1);
        }
    }

    /**
     * Marks the message read.
     */
    public void setMessageRead(Message message, @Nullable MessagesReadHandler handler) {
        synchronized (MessageStream.class) {
            load();
            for (Message stored : sMessages) {
                if (stored.getMessageID().equals(message.getMessageID())) {
                    stored.setRead(true);
                }
            }
            message.setRead(true);
        }
        if (handler != null) {
            handler.onSuccess();
        }
    }

    /**
     * Removes the message from the stream.
     */
    public void removeMessage(Message message, @Nullable MessageDeletedHandler handler) {
        boolean removed = false;
        synchronized (MessageStream.class) {
            load();
            for (Iterator<Message> iterator = sMessages.iterator(); iterator.hasNext(); ) {
                if (iterator.next().getMessageID().equals(message.getMessageID())) {
                    iterator.remove();
                    removed = true;
                }
            }
        }
        if (handler != null) {
            if (removed) {
                handler.onSuccess();
            } else {
                handler.onFailure(new Error("No message with id " + message.getMessageID()));
            }
        }
    }

    private static void load() {
        if (sLoaded) {
            return;
        }
        sLoaded = true;
        try (InputStream in = MessageStream.class.getResourceAsStream("messages.json")) {
            if (in == null) {
                return;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
            JSONArray array = new JSONArray(new String(out.toByteArray(), StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                Map<String, String> attributes = new HashMap<>();
                JSONObject jsonAttributes = json.optJSONObject("attributes");
                if (jsonAttributes != null) {
                    for (Iterator<String> keys = jsonAttributes.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        attributes.put(key, jsonAttributes.getString(key));
                    }
                }
                Date createdAt = format.parse(json.getString("created_at"));
                sMessages.add(new Message(json.getString("id"), json.getString("title"),
                        json.optString("text", ""), json.optString("html_text", ""),
                        json.optString("image_url", null), createdAt, json.optString("type", "text"),
                        attributes, json.optBoolean("read", false)));
            }
            sMessages.sort((a, b) -> b.getCreatedAt().compareTo(a.getCreatedAt()));
        } catch (IOException | JSONException | ParseException e) {
            throw new IllegalStateException("Sailthru stand-in: bad messages.json", e);
        }
    }
}
