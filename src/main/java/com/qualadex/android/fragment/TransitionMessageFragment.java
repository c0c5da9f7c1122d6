/*
 * Shows a full-screen message page whose content depends on a message id from 1 to 4, taken from
 * the navigation item's resource id. onCreate fixes the id, resolves the title and body texts
 * once, and logs an analytics view event with them. onCreateView then takes colors, graphic, texts
 * and buttons from per-id getters, and hides any text or button whose getter returns null. Every
 * click finishes the host activity; for ids 1 and 3 a primary click first hands off to
 * TransitionHelper. Both steps cast mContext to Activity, so the fragment must be hosted by one.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.TransitionHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;

import java.util.HashMap;

public class TransitionMessageFragment extends BaseFragment {
    /**
     * Stays 0 until onCreate sets it, and 0 matches no case below. Any id outside 1 to 4 gives
     * null texts and buttons and the default colors, so those views end up hidden or plain.
     */
    private int mMessageId = 0;

    private CharSequence mTitleText = null;
    private CharSequence mBody1Text = null;
    private CharSequence mBody2Text = null;

    /**
     * Only message 4 gets the nav_item_5 color; every other id, unknown ones included, gets the
     * default background.
     */
    private int getBackgroundColor() {
        int colorResourceId = R.color.background_default;
        if (mMessageId == 4) {
            colorResourceId = R.color.nav_item_5;
        }
        return ContextCompat.getColor(mContext, colorResourceId);
    }

    @Nullable
    private CharSequence getBody1Text() {
        Debug.v();
        CharSequence text = null;
        // Ids without a case leave text null, which makes onCreateView hide the first body view.
        switch (mMessageId) {
            case 1:
                text = mContext.getString(R.string.user_transitions_message_1_text_1);
                break;
            case 2:
                text = mContext.getString(R.string.user_transitions_message_2_text_1);
                break;
            case 3:
                Context context = mContext;
                // Message 3 greets the active user by first name only when a user loads and has a
                // non-empty first name; a null user or empty name falls back to the no-name
                // string.
                UserAsset user = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
                if (user != null && !TextUtils.isEmpty(user.getFirstName())) {
                    text = mContext.getString(R.string.user_transitions_message_3_text_1_name, user.getFirstName());
                } else {
                    text = mContext.getString(R.string.user_transitions_message_3_text_1_no_name);
                }
                break;
            case 4:
                text = mContext.getString(R.string.user_transitions_message_4_text_1);
                break;
        }
        return text;
    }

    @Nullable
    private CharSequence getBody2Text() {
        Debug.v();
        CharSequence text = null;
        // Only messages 1 and 4 have a second body. Message 4 reads TransitionHelper's current
        // message, which is captured once in onCreate, so later changes are not shown.
        switch (mMessageId) {
            case 1:
                text = mContext.getString(R.string.user_transitions_message_1_text_2);
                break;
            case 4:
                text = TransitionHelper.getInstance().getTransitionMessage();
                break;
        }
        return text;
    }

    @Nullable
    private Drawable getButtonPrimaryDrawable() {
        Debug.v();
        // Every id except 4 uses the nav item 4 button style.
        int drawableId = R.drawable.btn_transition_nav_item_4;
        if (mMessageId == 4) {
            drawableId = R.drawable.btn_transition_primary;
        }
        return ContextCompat.getDrawable(mContext, drawableId);
    }

    @Nullable
    private String getButtonPrimaryText() {
        Debug.v();
        String text = null;
        switch (mMessageId) {
            case 1:
                // Message 1 gets a primary button only while the topic is enabled; otherwise null
                // hides the button, so openTopic cannot be reached.
                if (TransitionHelper.getInstance().isTopicEnabled()) {
                    text = mContext.getString(R.string.user_transitions_message_1_button_primary);
                }
                break;
            case 3:
                text = mContext.getString(R.string.user_transitions_message_3_button_primary);
                break;
            case 4:
                text = mContext.getString(R.string.user_transitions_message_4_button_primary);
                break;
        }
        return text;
    }

    @Nullable
    private String getButtonSecondaryText() {
        Debug.v();
        String text = null;
        // Only messages 2 and 3 get a secondary button, and its click does nothing beyond closing
        // the screen.
        switch (mMessageId) {
            case 2:
                text = mContext.getString(R.string.user_transitions_message_2_button_secondary);
                break;
            case 3:
                text = mContext.getString(R.string.user_transitions_message_3_button_secondary);
                break;
        }
        return text;
    }

    @Nullable
    private Drawable getGraphic() {
        Debug.v();
        // 0 marks "no graphic", so an unknown id yields a null drawable and clears the ImageView.
        int drawableId = 0;
        switch (mMessageId) {
            case 1:
                drawableId = R.drawable.graphic_message_1;
                break;
            case 2:
                drawableId = R.drawable.graphic_message_2;
                break;
            case 3:
                drawableId = R.drawable.graphic_message_3;
                break;
            case 4:
                drawableId = R.drawable.graphic_message_4;
                break;
        }
        return drawableId == 0 ? null : ContextCompat.getDrawable(mContext, drawableId);
    }

    private int getTangramGraphicVisibility() {
        // Message 4 always hides the tangram; other ids hide it only when the product var is set,
        // with false as its default.
        boolean hideTangramGraphic =
                (mMessageId == 4)
                        ||
                        AssetHelper.loadProductVar(mContext, getString(R.string.hide_tangram_graphic), false);
        return hideTangramGraphic ? View.GONE : View.VISIBLE;
    }

    /**
     * This color also tints the close icon, keeping it readable on message 4's colored background.
     */
    private int getTextColor() {
        int colorResourceId = R.color.text_tertiary;
        if (mMessageId == 4) {
            colorResourceId = R.color.floater_text_one;
        }
        return ContextCompat.getColor(mContext, colorResourceId);
    }

    @Nullable
    private CharSequence getTitleText() {
        Debug.v();
        CharSequence text = null;
        switch (mMessageId) {
            case 1:
                text = mContext.getString(R.string.user_transitions_message_1_title);
                break;
            case 2:
                text = mContext.getString(R.string.user_transitions_message_2_title);
                break;
            case 3:
                text = mContext.getString(R.string.user_transitions_message_3_title);
                break;
            case 4:
                text = mContext.getString(R.string.user_transitions_message_4_title);
                break;
        }
        return text;
    }

    /**
     * Passing the item through the arguments Bundle lets Android restore it when it recreates the
     * fragment.
     */
    public static TransitionMessageFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        Bundle arguments = new Bundle();
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);

        TransitionMessageFragment transitionMessageFragment = new TransitionMessageFragment();
        transitionMessageFragment.setArguments(arguments);
        return transitionMessageFragment;
    }

    private void primaryButtonClick() {
        Debug.v();
        // Only ids 1 and 3 have an action; onClick finishes the activity right after, whatever
        // this does.
        switch (mMessageId) {
            case 1:
                TransitionHelper.getInstance().openTopic((Activity) mContext);
                break;
            case 3:
                TransitionHelper.getInstance().startQuestionnaire((Activity) mContext);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        Debug.v();
        int id = view.getId();
        // The branches only log. Control always reaches finish(), so close, secondary and primary
        // clicks all end the screen.
        switch (id) {
            case R.id.button_primary:
                Debug.v("Clicked primary button");
                primaryButtonClick();
                break;
            case R.id.button_secondary:
                Debug.v("Clicked secondary button");
                break;
            case R.id.close:
                Debug.v("Clicked close button");
                break;
        }
        ((Activity) mContext).finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Debug.v();
        // Every getter switches on mMessageId, so it must be set before the texts below are
        // resolved.
        mMessageId = mNavigationItemAsset.getResourceId();
        Debug.v("mMessageId: %d", mMessageId);
        mTitleText = getTitleText();
        mBody1Text = getBody1Text();
        mBody2Text = getBody2Text();

        // The text property joins the title and both bodies with newlines; a null part shows up as
        // "null", as Java string concatenation does.
        HashMap<String, String> map = new HashMap<>();
        map.put(getString(R.string.property_type),
                getString(R.string.value_transition));
        map.put(getString(R.string.property_description),
                getString(R.string.value_transition_prompt));
        map.put(getString(R.string.property_text),
                mTitleText + "\n" + mBody1Text + "\n" + mBody2Text);
        Analytics.getInstance().trackEvent(R.string.event_viewed_tour, map);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        Debug.v();
        View view = layoutInflater.inflate(R.layout.fragment_transition_message, viewGroup, false);
        mView = view;
        view.setBackgroundColor(getBackgroundColor());

        ImageView close = view.findViewById(R.id.close);
        // SRC_ATOP tints the icon's opaque pixels with the text color.
        close.setColorFilter(getTextColor(), PorterDuff.Mode.SRC_ATOP);
        close.setOnClickListener(this);

        View tangram = view.findViewById(R.id.graphic_tangram);
        tangram.setVisibility(getTangramGraphicVisibility());

        ImageView graphic = view.findViewById(R.id.graphic);
        graphic.setImageDrawable(getGraphic());

        TextView title = view.findViewById(R.id.text_title);
        title.setTextColor(getTextColor());
        // A null title hides its view instead of leaving an empty gap; both body views below
        // follow the same rule.
        if (mTitleText != null) {
            title.setText(mTitleText);
        } else {
            title.setVisibility(View.GONE);
        }

        TextView text1 = view.findViewById(R.id.text_body_1);
        text1.setTextColor(getTextColor());
        if (mBody1Text != null) {
            text1.setText(mBody1Text);
        } else {
            text1.setVisibility(View.GONE);
        }

        TextView text2 = view.findViewById(R.id.text_body_2);
        text2.setTextColor(getTextColor());
        if (mBody2Text != null) {
            text2.setText(mBody2Text);
        } else {
            text2.setVisibility(View.GONE);
        }

        Button primaryButton = view.findViewById(R.id.button_primary);
        // The background is set even when the button is hidden below.
        primaryButton.setBackground(getButtonPrimaryDrawable());
        String primaryButtonText = getButtonPrimaryText();
        if (primaryButtonText != null) {
            primaryButton.setText(primaryButtonText);
            // The listener is attached only when the button is visible, so a hidden button never
            // triggers primaryButtonClick.
            primaryButton.setOnClickListener(this);
        } else {
            primaryButton.setVisibility(View.GONE);
        }

        TextView secondaryButton = view.findViewById(R.id.button_secondary);
        String secondaryButtonText = getButtonSecondaryText();
        if (secondaryButtonText != null) {
            // OR-ing in the underline flag keeps the paint flags already set.
            secondaryButton.setPaintFlags(secondaryButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            secondaryButton.setText(secondaryButtonText);
            secondaryButton.setOnClickListener(this);
        } else {
            secondaryButton.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * The content is fixed at creation, so the index is ignored and nothing is redrawn.
     */
    @Override
    public void updateView(int index) {
        Debug.v();
    }
}
