/*
 * Shows up to four messages as swipeable pages, with a tab-strip page indicator and a view-all
 * control that opens the full message list. The adapter is created once in onCreate and attached
 * to the pager each time onCreateView inflates a new layout. Each onResume asks CarnivalHelper to
 * load messages, and the callback sets the visibility of the whole widget, the view-all control
 * and the indicator from the message count. It then hands at most MESSAGES_LIMIT messages to the
 * adapter.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.qualadex.android.CarnivalHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.WidgetMessagesMarqueeAdapter;

import java.util.ArrayList;

public class WidgetMessagesMarqueeFragment extends BaseFragment {

    /**
     * Caps how many messages become pages; the same value is also passed to openMessages.
     */
    private static final int MESSAGES_LIMIT = 4;

    private View mViewAll;
    private ViewPager2 mViewPager;
    private TabLayout mTabLayout;
    private WidgetMessagesMarqueeAdapter mWidgetMessagesMarqueeAdapter;

    public static WidgetMessagesMarqueeFragment newInstance() {
        return new WidgetMessagesMarqueeFragment();
    }

    //----------------------------------------------------------------------------------------------
    // Private Methods
    //----------------------------------------------------------------------------------------------

    private void reloadMessages() {
        Debug.v();
        // The callback reads mView, mViewAll and mTabLayout, which onCreateView assigns before
        // onResume can trigger this load.
        CarnivalHelper.loadSupportedMessages(mContext, true, (messages, add) -> {
            Debug.v("Messages loaded: %d", messages.size());

            // With no messages the entire widget collapses, so nothing empty is shown.
            mView.setVisibility(messages.size() > 0 ? View.VISIBLE : View.GONE);
            // The view-all control appears only when some messages are cut off: five messages show
            // it, four hide it.
            mViewAll.setVisibility(messages.size() > MESSAGES_LIMIT ? View.VISIBLE : View.GONE);
            // A single page needs no indicator, so the tabs show only for two or more messages.
            mTabLayout.setVisibility(messages.size() > 1 ? View.VISIBLE : View.GONE);

            // subList returns a view backed by the loaded list, so it is copied into its own list.
            // For example, seven messages become a list of the first four, while three messages
            // are passed on unchanged.
            ArrayList newMessages = messages.size() > MESSAGES_LIMIT ? new ArrayList(messages.subList(0, MESSAGES_LIMIT)) : messages;

            mWidgetMessagesMarqueeAdapter.refreshMessages(newMessages);
        });
    }

    //----------------------------------------------------------------------------------------------
    // Overriden Methods
    //----------------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created once per fragment instance and reused across view recreation.
        mWidgetMessagesMarqueeAdapter = new WidgetMessagesMarqueeAdapter(mContext);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_widget_messages_marquee, container, false);

        mViewAll = mView.findViewById(R.id.view_all);
        mViewAll.setOnClickListener(view -> CarnivalHelper.openMessages(mContext, MESSAGES_LIMIT));

        mViewPager = mView.findViewById(R.id.view_pager);
        mViewPager.setAdapter(mWidgetMessagesMarqueeAdapter);
        // Keeps one page on each side of the current one built, so swiping does not wait for
        // layout.
        mViewPager.setOffscreenPageLimit(1);

        mTabLayout = mView.findViewById(R.id.page_indicator);
        // The empty tab configurator leaves each tab without text or icon, so the tabs act only as
        // page dots kept in step with the adapter.
        new TabLayoutMediator(mTabLayout, mViewPager, (tab, position) -> {}).attach();

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on every resume picks up messages that changed while the screen was away.
        reloadMessages();
    }

    @Override
    public void updateView(int action) {

    }

    @Override
    public void onClick(View view) {

    }
}
