/*
 * Renders a content string either as a native styled text view or as a web view. The choice
 * depends on whether its parsed HTML has any tag or attribute on a fixed rich-media list. Text
 * color, size, alpha, typeface and gravity are kept as fields, set from XML or defaults and
 * changed through the setters. They are applied only when setContent builds a fresh child view. So
 * a setter call has no effect on what is shown until the next setContent. At most one child exists
 * at a time, and getLoadedContent reads back from it.
 */
package com.qualadex.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.Syncable;

import org.jsoup.nodes.Document;

public class ContentSmartView extends FrameLayout {

    /**
     * The last content passed to setContent, with null stored as an empty string.
     */
    protected String mText;
    /**
     * The same color as mTextColorInt, as a hex string for the web view.
     */
    protected String mTextColorString;
    protected int mTextColorInt;
    protected int mTextSize;
    protected int mTypeFace;
    protected int mGravity;

    protected float mTextAlpha = 1.0f;

    protected Context mContext;

    public ContentSmartView(Context context) {
        this(context, null);
    }

    public ContentSmartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Debug.v();

        // Clickable by default. When cleared, onInterceptTouchEvent takes every touch away from
        // the child views.
        setClickable(true);

        mContext = context;

        if (attrs != null) {
            TypedArray attributes;
            attributes = context.obtainStyledAttributes(attrs, R.styleable.ContentSmartView);
            mTextSize = attributes.getDimensionPixelSize(R.styleable.ContentSmartView_smartTextSize, getResources().getDimensionPixelSize(R.dimen.text_smart_view_default));
            mTextColorInt = attributes.getColor(R.styleable.ContentSmartView_smartTextColor, ContextCompat.getColor(mContext, R.color.text_secondary));
            // A gravity of 0 is the fallback when no attribute is given.
            mGravity = attributes.getInt(R.styleable.ContentSmartView_smartGravity, 0);
            attributes.recycle();
        } else {
            mTextColorInt = ContextCompat.getColor(context, R.color.text_secondary);
            mTextSize = getResources().getDimensionPixelSize(R.dimen.text_smart_view_default);
            mGravity = 0;
        }
        mTextColorString = convertIntColorToString(mTextColorInt);
        mTypeFace = Typeface.NORMAL;
    }

    private String convertIntColorToString(int intColor) {
        // Masks off the alpha byte of mTextColorInt and prints six uppercase hex digits. For
        // example, 0x80FF8800 becomes "#FF8800".
        String stringColor = String.format("#%06X", (0xFFFFFF & this.mTextColorInt));
        Debug.v("Int color: %d, String color: %s", intColor, stringColor);
        return stringColor;
    }

    public static boolean containsRichMedia(Document jsoupHtmlDocument) {
        Debug.v();

        boolean richMedia = false;

        // A single match on any listed tag, or any element with a style or class attribute, forces
        // the web view. "<b>Hi</b>" stays plain, but "<p class=x>Hi</p>" or any span does not.
        if (!jsoupHtmlDocument.select("math").isEmpty()
                || !jsoupHtmlDocument.select("img").isEmpty()
                || !jsoupHtmlDocument.select("a").isEmpty()
                || !jsoupHtmlDocument.select("table").isEmpty()
                || !jsoupHtmlDocument.select("[style]").isEmpty()
                || !jsoupHtmlDocument.select("style").isEmpty()
                || !jsoupHtmlDocument.select("ol").isEmpty()
                || !jsoupHtmlDocument.select("ul").isEmpty()
                || !jsoupHtmlDocument.select("li").isEmpty()
                || !jsoupHtmlDocument.select("sup").isEmpty()
                || !jsoupHtmlDocument.select("sub").isEmpty()
                || !jsoupHtmlDocument.select("[class]").isEmpty()
                || !jsoupHtmlDocument.select("span").isEmpty()
                || !jsoupHtmlDocument.select("video").isEmpty()
                || !jsoupHtmlDocument.select("audio").isEmpty()) {
            richMedia = true;
        }

        return richMedia;
    }

    private void setupAsTextView(@Nullable Syncable linkedEntity, @NonNull String text, @Nullable String linkKey) {
        Debug.v();
        // Removes the previous child, so there is only ever one rendered view.
        removeAllViews();
        HighlightableTextView hlTextView = new HighlightableTextView(mContext);

        hlTextView.setTextColor(mTextColorInt);
        hlTextView.setAlpha(mTextAlpha);
        hlTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        hlTextView.setTypeface(hlTextView.getTypeface(), mTypeFace);
        // The HTML is turned into spans and trimmed of surrounding whitespace before display.
        // linkedEntity and linkKey go to the text view along with it.
        hlTextView.setText(Utils.trimSpanned(Html.fromHtml(text)), linkedEntity, linkKey);
        // Adds 20% extra line spacing on top of the font's own.
        hlTextView.setLineSpacing(0.0F, 1.2F);
        hlTextView.setGravity(mGravity);

        addView(hlTextView);

    }

    private void setupAsWebView(@Nullable Syncable linkedEntity, @NonNull Document jsoupHtmlDocument, @Nullable String linkKey) {
        Debug.v();
        removeAllViews();
        ContentWebView contentWebView = new ContentWebView(mContext);
        // Dividing the pixel size by scaledDensity gives scaled units for the web view. For
        // example, 42px at a scaledDensity of 3.0 becomes 14.
        float webTextSize = getResources().getDisplayMetrics().scaledDensity;
        contentWebView.setTextSize((int) (mTextSize / webTextSize));
        contentWebView.setTextColor(mTextColorString);
        contentWebView.setAlpha(mTextAlpha);
        // Only Typeface.BOLD turns on bold. BOLD_ITALIC and the other styles pass false.
        contentWebView.setContent(linkedEntity, null, jsoupHtmlDocument, linkKey, mTypeFace == Typeface.BOLD);
        contentWebView.setVerticalScrollBarEnabled(false);
        addView(contentWebView);
    }

    public void setContent(@Nullable Syncable linkedEntity, @Nullable String content) {
        setContent(linkedEntity, content, null);
    }

    /**
     *
     * @param linkedEntity optional entity to be passed to the associated web view.
     * @param content is either string or html
     * @param linkKey optional tag to associate with any links found in the content.
     */
    public void setContent(@Nullable Syncable linkedEntity, @Nullable String content, @Nullable String linkKey) {
        Debug.v(content);
        Debug.v("text: %s", content);

        // Null content is treated as empty, so the parse, the stored text and the content
        // description never see null.
        if (content == null) {
            content = "";
        }
        mText = content;
        Document htmlDocument = Utils.createJsoupDocument(content);
        boolean isRichMedia = containsRichMedia(htmlDocument);
        Debug.v("Rich media: %b", isRichMedia);
        if (isRichMedia) {
            setupAsWebView(linkedEntity, htmlDocument, linkKey);
        } else {
            setupAsTextView(linkedEntity, mText, linkKey);
        }
        // The raw content, markup included, becomes the accessibility description whichever view
        // was chosen.
        setContentDescription(content);
    }

    public String getLoadedContent() {
        Debug.v();
        String content = null;
        View contentView = getRenderedView();
        if (contentView != null) {
            // Returns the web view's own content when that is the child, otherwise the stored
            // text. It returns null before any setContent call.
            content = contentView instanceof ContentWebView ? ((ContentWebView) contentView).getContent() : mText;
        }
        return content;
    }

    @Nullable
    public View getRenderedView() {
        Debug.v();
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    public String getText() {
        return mText;
    }

    public void setTextColor(int color) {
        Debug.v(color);
        // Only the fields change. The shown child keeps its old color until setContent is called
        // again.
        mTextColorInt = color;
        mTextColorString = convertIntColorToString(mTextColorInt);
        Debug.v(mTextColorString);
    }

    public void setTextSize(int textSizeInPixels) {
        Debug.v(textSizeInPixels);
        this.mTextSize = textSizeInPixels;
    }

    public void setTextAlpha(@FloatRange(from = 0.0f, to = 1.0f) float alpha) {
        Debug.v(alpha);
        mTextAlpha = alpha;
    }

    public void setTextTypeFace(int typeFace) {
        Debug.v(typeFace);
        mTypeFace = typeFace;
    }

    public void setGravity(int textGravity) {
        Debug.v(textGravity);
        mGravity = textGravity;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When not clickable, every touch stops here, so links and highlights in the child get no
        // events.
        return isClickable() ? super.onInterceptTouchEvent(ev) : true;
    }
}
