package com.qualadex.android.ui;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.HighlightState;
import com.qualadex.android.model.Syncable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A text view for simple (non-HTML-rich) content that shows the highlights the user saved for the
 * content's asset, as {@link ContentWebView} does for rich content.
 */
public class HighlightableTextView extends AppCompatTextView {

    public HighlightableTextView(@NonNull Context context) {
        super(context);
    }

    public HighlightableTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HighlightableTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the text and marks the highlights saved for it.
     *
     * @param text         the text to show
     * @param linkedEntity the asset the text belongs to, or null when it cannot be highlighted
     * @param linkKey      highlightable id of this text within the asset (as in {@link ContentWebView})
     */
    public void setText(@Nullable CharSequence text, @Nullable Syncable linkedEntity, @Nullable String linkKey) {
        Debug.v("linkKey: %s", linkKey);

        if (text == null || linkedEntity == null || linkKey == null || !linkedEntity.isHighlightable()) {
            setText(text);
            return;
        }

        SpannableString spannable = new SpannableString(text);
        HashMap<String, ArrayList<HighlightState>> highlightStatesMap =
                AssetHelper.loadHighlightStatesForHighlightableAsset(getContext().getContentResolver(), null, linkedEntity);
        ArrayList<HighlightState> highlightStates = (highlightStatesMap != null)
                ? highlightStatesMap.get(linkKey)
                : null;
        if (highlightStates != null) {
            String plainText = text.toString();
            int color = ContextCompat.getColor(getContext(), R.color.highlight);
            for (HighlightState highlightState : highlightStates) {
                CharSequence highlightText = highlightState.getHighlightText();
                if (highlightState.isDeleted() || TextUtils.isEmpty(highlightText)) {
                    continue;
                }
                int start = plainText.indexOf(highlightText.toString());
                if (start != -1) {
                    spannable.setSpan(new BackgroundColorSpan(color), start, start + highlightText.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        setText(spannable);
    }
}
