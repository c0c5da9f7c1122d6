/*
 * Shows a single discussion comment and lets the user write and post a reply to it. newInstance
 * puts the navigation item into the arguments, and onCreate takes the comment being replied to
 * from that item's extra parcelable. onCreateView shows that comment and wires the close and send
 * controls, and onResume focuses the reply field and raises the keyboard. A send tap disables the
 * button and posts a new comment whose parent is the shown one. The request callback then
 * re-enables the button on failure, or closes the screen on success.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.model.DiscussionAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;

import java.util.HashMap;

public class DiscussionReplyFragment extends BaseFragment {
    /**
     * Reply input, read by submitReply and used as the target for showing and hiding the keyboard.
     */
    private EditText mReplyText;
    /**
     * Enabled only while the reply text is non-empty, and disabled while a post is in flight.
     */
    private Button mSendButton;

    /**
     * The comment being replied to, set in onCreate and read by onCreateView and submitReply.
     */
    private DiscussionAsset mDiscussionAsset;

    /**
     * Hides the keyboard before popping the back stack, because onResume raised it for the reply
     * field. Called both from the close icon and after a successful post.
     */
    private void close() {
        Utils.hideKeyboard(mContext, mReplyText);
        mFragmentManager.popBackStack();
    }

    public static DiscussionReplyFragment newInstance(@NonNull NavigationItemAsset asset) {
        DiscussionReplyFragment fragment = new DiscussionReplyFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", asset);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Takes the current reply text, builds the reply comment and posts it as the active user. When
     * no user can be loaded, nothing is posted and no analytics event is sent.
     */
    private void submitReply() {
        String reply = mReplyText.getText().toString();
        Debug.v("Submitted reply %s", reply);

        // Disabling first means repeated taps cannot post the same reply twice while the request
        // runs. failed() turns the button back on, and success() leaves the screen.
        mSendButton.setEnabled(false);

        // Only one of these methods runs per request, and the status code decides between the
        // offline dialog and the generic error toast.
        NetworkClient.Callback callback = new NetworkClient.Callback() {
            @Override
            public void failed(Response response) {
                Debug.v();

                // Re-enable send button
                mSendButton.setEnabled(true);

                // 999 marks an offline request
                if (999 == response.status) {
                    DiscussionFragment.showOfflineDialog(mContext);
                } else {
                    Toast.makeText(mContext, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void success(Response response) {
                Toast.makeText(mContext, R.string.comment_submitted, Toast.LENGTH_SHORT).show();

                // Close the reply fragment
                close();
            }
        };

        // Get user
        UserAsset user = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));

        if (null != user) {
            // Build proxy asset for submitting comment
            DiscussionAsset discussionAsset = new DiscussionAsset();
            // Resource type and id are copied so the reply attaches to the same resource as the
            // comment it answers. The parent id links it to that comment.
            discussionAsset.setResourceType(mDiscussionAsset.getResourceType());
            discussionAsset.setResourceId(mDiscussionAsset.getResourceId());
            discussionAsset.setMessage(reply);
            discussionAsset.setParentId(mDiscussionAsset.getId());

            // Submit comment to server
            new NetworkClient.Builder(mContext)
                .setUrl("https://api-host.example/api/v3/" + DiscussionAsset.class.getAnnotation(Api.class).path())
                .setMethod(NetworkClient.Method.POST)
                .setRequestBody(discussionAsset.toString())
                .setUserAsset(user)
                .setCallback(callback)
                .buildAndExecute();

            // The event is tracked as soon as the request is started, not when it succeeds, so a
            // failed post is still counted.
            HashMap<String, String> properties = new HashMap<>();
            properties.put(mContext.getString(R.string.property_flashcard_id),
                    String.valueOf(mDiscussionAsset.flashcardAsset.getId()));
            properties.put(mContext.getString(R.string.property_category_id),
                    String.valueOf(mDiscussionAsset.flashcardAsset.getCategoryId()));
            Analytics.getInstance().trackEvent(R.string.event_replied_to_user_comment, properties);
        }
    }


    // ------------------------------------------------------------------------
    // Overridden methods.
    // ------------------------------------------------------------------------

    @Override
    public void onClick(View view) {
        Debug.v(view.getId());
        // Send posts the reply and the close icon dismisses the screen; clicks from any other view
        // are ignored.
        switch (view.getId()) {
            case R.id.button_send:
                submitReply();
                break;
            case R.id.close:
                close();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView, which dereferences mDiscussionAsset; the fragment
        // lifecycle guarantees that order.
        mDiscussionAsset = (DiscussionAsset) mNavigationItemAsset.getExtraParcelable();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_discussion_reply, container, false);

        TextView title = mView.findViewById(R.id.display_name);
        title.setText(getString(R.string.replying_to_x, mDiscussionAsset.getDisplayName()));

        ImageView close = mView.findViewById(R.id.close);
        close.setOnClickListener(this);

        TextView comments = mView.findViewById(R.id.comment);
        comments.setText(mDiscussionAsset.getMessage());

        mSendButton = mView.findViewById(R.id.button_send);
        mSendButton.setOnClickListener(this);

        mReplyText = mView.findViewById(R.id.reply);
        mReplyText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // TextUtils.isEmpty only checks length, so a reply of a single space still enables
                // sending.
                mSendButton.setEnabled(!TextUtils.isEmpty(s.toString()));
            }
        });

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so returning to this screen puts the cursor back in the reply
        // field with the keyboard up.
        mReplyText.requestFocus();
        Utils.showKeyboard(mContext, mReplyText);
    }

    @Override
    public void updateView(int action) {
    }
}
