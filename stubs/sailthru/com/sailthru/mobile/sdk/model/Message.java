// Stand-in for the Sailthru Mobile SDK, formerly Carnival (com.sailthru.mobile.sdk): one message of the message stream.
package com.sailthru.mobile.sdk.model;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A message in the stream: text, optional HTML and image, its type, custom attributes and whether
 * it has been read.
 */
public class Message {

    private final String mMessageID;
    private final String mTitle;
    private final String mText;
    private final String mHtmlText;
    private final String mImageURL;
    private final Date mCreatedAt;
    private final String mType;
    private final Map<String, String> mAttributes;
    private volatile boolean mRead;

    public Message(String messageID, String title, String text, String htmlText, String imageURL,
                   Date createdAt, String type, Map<String, String> attributes, boolean read) {
        mMessageID = messageID;
        mTitle = title;
        mText = text;
        mHtmlText = htmlText;
        mImageURL = imageURL;
        mCreatedAt = createdAt;
        mType = type;
        mAttributes = attributes == null ? Collections.<String, String>emptyMap() : new HashMap<>(attributes);
        mRead = read;
    }

    public String getMessageID() {
        return mMessageID;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getText() {
        return mText;
    }

    public String getHtmlText() {
        return mHtmlText;
    }

    public String getImageURL() {
        return mImageURL;
    }

    public Date getCreatedAt() {
        return mCreatedAt;
    }

    /**
     * @return the message type: "text", "image", "link", "video" or "fake_call"
     */
    public String getType() {
        return mType;
    }

    /**
     * @return the custom key/value attributes set on the message
     */
    public Map<String, String> getAttributes() {
        return Collections.unmodifiableMap(mAttributes);
    }

    public boolean isRead() {
        return mRead;
    }

    /**
     * Marks the message read or unread; {@link com.sailthru.mobile.sdk.MessageStream} calls it.
     */
    public void setRead(boolean read) {
        mRead = read;
    }

    @NonNull
    @Override
    public String toString() {
        return "Message{" + mMessageID + ", " + mTitle + ", read=" + mRead + "}";
    }
}
