/*
 * Shows one in-app message in a web view. onCreateView reads the message id from the navigation
 * item's extra bundle and asks a MessageStream for the message. On success the callback switches
 * to the UI thread and fills the web view with the message text plus its id and title. It then
 * records an in-app-view impression and marks the message read. A failure is only logged and
 * leaves the web view empty.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.ContentWebView;
import com.sailthru.mobile.sdk.MessageStream;
import com.sailthru.mobile.sdk.enums.ImpressionType;
import com.sailthru.mobile.sdk.model.Message;

import java.util.HashMap;

public class CarnivalMessageFragment extends BaseFragment {

    public static final String KEY_MESSAGE_ID = "key_message_id";

    private ContentWebView mContentWebView;

    public static CarnivalMessageFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        CarnivalMessageFragment fragment = new CarnivalMessageFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onClick(View view) {
        // Do nothing
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.v();
        mView = inflater.inflate(R.layout.fragment_carnival_message, container, false);
        mContentWebView = mView.findViewById(R.id.content_web_view);
        // Both overrides are turned off, so the message markup is shown as delivered and images do
        // not react to taps.
        mContentWebView.disableStyleOverride(true);
        mContentWebView.disableImageClick(true);

        MessageStream messageStream = new MessageStream();
        // Bundle.getString returns null when the key is absent, and that null id is passed on to
        // getMessage.
        String messageId = mNavigationItemAsset.getExtraBundle().getString(KEY_MESSAGE_ID);
        messageStream.getMessage(messageId, new MessageStream.MessageStreamHandler<Message>() {
            @Override
            public void onFailure(Error error) {
                Debug.v("fail: %s", error);
            }

            @Override
            public void onSuccess(@Nullable Message message) {
                Debug.v("message: %s", message);
                if (message != null) {
                    ((Activity) mContext).runOnUiThread(() -> {
                        // The page parameters are keyed by string resources; the values come from
                        // the loaded message.
                        HashMap<String, String> viewParams = new HashMap<>();
                        viewParams.put(mContext.getString(R.string.property_message_id), message.getMessageID());
                        viewParams.put(mContext.getString(R.string.property_message_title), message.getTitle());

                        mContentWebView.setContent(null, viewParams, message.getText());

                        // once the message is displayed, register it as an in-app view and note that it was read
                        messageStream.registerMessageImpression(ImpressionType.IMPRESSION_TYPE_IN_APP_VIEW, message);
                        messageStream.setMessageRead(message, null);
                    });
                }
            }
        });

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();
        // The title is set on every resume; it does not depend on the message.
        setToolbarTitle(mContext.getString(R.string.notification));
    }

    @Override
    public void updateView(int arg) {
        // Do nothing
    }
}
