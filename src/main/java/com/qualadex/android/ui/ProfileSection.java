package com.qualadex.android.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;

/**
 * A titled section of the user profile screen holding {@link ProfileSectionItem} rows.
 */
public class ProfileSection extends LinearLayout {

    private TextView mTitleView;
    private ViewGroup mItemsContainer;

    public ProfileSection(@NonNull Context context) {
        super(context);
        init();
    }

    public ProfileSection(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProfileSection(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    void init() {
        Debug.v();
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext())
                .inflate(R.layout.user_profile_section, this, true);
        mTitleView = findViewById(R.id.section_title);
        mItemsContainer = findViewById(R.id.section_items);
    }

    /**
     * Adds a row at the end of the section.
     *
     * @param item the row to add
     */
    public void addItem(@NonNull ProfileSectionItem item) {
        Debug.v();
        mItemsContainer.addView(item);
    }

    /**
     * @return true if the section has at least one row
     */
    public boolean hasItems() {
        return mItemsContainer.getChildCount() > 0;
    }

    /**
     * Sets the title of the section; an empty title hides the title view.
     *
     * @param title the title
     */
    public void setTitle(@Nullable String title) {
        Debug.v("title: %s", title);
        mTitleView.setText(title);
        mTitleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }
}
