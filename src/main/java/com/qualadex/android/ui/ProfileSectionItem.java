/*
 * Builds one row of a profile section as a FrameLayout that inflates its own child layout, then
 * lets the caller fill in text, description, text color, a progress indicator and click behavior.
 * Every setter looks up its child view by id on each call, so init must have run first, and each
 * constructor calls it. setNotification wires row and info-icon taps to a
 * UserProfileFragment.ItemNotification and passes the row itself back, so one callback can serve
 * several rows.
 */
package com.qualadex.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.fragment.UserProfileFragment;

public class ProfileSectionItem extends FrameLayout {

    public ProfileSectionItem(@NonNull Context context) {
        super(context);
        init();
    }

    public ProfileSectionItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProfileSectionItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflates the row layout with this view as its parent and attaches it at once, so the
     * inflated children become direct content of this FrameLayout and findViewById can reach them.
     */
    void init() {
        Debug.v();
        LayoutInflater.from(getContext())
                .inflate(R.layout.user_profile_section_item, this, true);
    }

    /**
     * Takes a color resource id, not a color value; ContextCompat resolves it to a color before it
     * is applied to the main text.
     */
    public void setCustomColor(@ColorRes int colorId) {
        Debug.v();
        final TextView sectionItemText = findViewById(R.id.section_item_text);
        sectionItemText.setTextColor(ContextCompat.getColor(getContext(), colorId));
    }

    public void setDescription(@Nullable String description) {
        Debug.v("description: %s", description);
        final TextView sectionItemDescription = findViewById(R.id.section_item_description);
        sectionItemDescription.setText(description);
    }

    public void setNotification(@NonNull UserProfileFragment.ItemNotification notification,
                                boolean itemClickable,
                                boolean arrowVisible,
                                boolean infoVisible) {
        Debug.v("itemClickable: %b, arrowVisible: %b, infoVisible: %b",
                itemClickable,
                arrowVisible,
                infoVisible);

        // Each flag only switches a feature on; passing false leaves any listener or visibility
        // set by an earlier call untouched.
        if (itemClickable) {
            setOnClickListener((view) -> {
                Debug.v();
                // The cast holds because this listener is registered on the row itself, so the
                // clicked view is always this ProfileSectionItem.
                notification.onItemSelected((ProfileSectionItem) view);
            });
        }

        if (arrowVisible) {
            final View sectionItemArrow = findViewById(R.id.section_item_arrow);
            sectionItemArrow.setVisibility(VISIBLE);
        }

        if (infoVisible) {
            final View sectionItemInfo = findViewById(R.id.section_item_info);
            sectionItemInfo.setVisibility(VISIBLE);
            sectionItemInfo.setOnClickListener((view) -> {
                Debug.v();
                notification.onInfoSelected();
            });
        }
    }

    public void setProgressbar(boolean visible) {
        Debug.v();
        final View sectionItemProgressbar = findViewById(R.id.section_item_progressbar);
        // Uses GONE rather than INVISIBLE, so a hidden indicator takes no space in the row.
        sectionItemProgressbar.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setText(@Nullable String text) {
        Debug.v("text: %s", text);
        final TextView sectionItemText = findViewById(R.id.section_item_text);
        sectionItemText.setText(text);
    }
}
