/*
 * Renders HTML content in a WebView and links page events back to native code. setContent
 * normalizes the input into a jsoup document. A single background thread shared by all instances
 * then adds JavaScript click hooks, swaps MathML for cached images or falls back to MathJax, and
 * injects highlighter scripts, theme CSS and saved highlight data. The serialized page is then
 * posted to the main thread and loaded. Scripts in the page call the "Android" interface, which
 * forwards clicks, opens annotations and images, times media playback for analytics and offers
 * highlight removal. Text selection menus are replaced with a Highlight action.
 */
package com.qualadex.android.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.mathml.MathmlUtils;
import com.qualadex.android.model.AnnotationAsset;
import com.qualadex.android.model.App;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.HighlightState;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.jsoup.nodes.DataNode;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * A {@link WebView} for rendering content HTML with click handling, highlights and MathML support.
 */
public class ContentWebView extends WebView {

    // Media Properties
    public static final String PROPERTY_MEDIA_TYPE = "Media Type";
    /**
     * These values are stored under PROPERTY_MEDIA_TYPE; trackMediaEndEvent switches on them to
     * pick which time-spent property receives the playback seconds.
     */
    public static final String PROPERTY_MEDIA_VIDEO = "Video";
    public static final String PROPERTY_MEDIA_AUDIO = "Audio";
    /**
     * The presence of either key marks an analytics call as a media start or end event; the values
     * are millisecond timestamps stored as strings.
     */
    public static final String PROPERTY_TIME_START = "Time Start";
    public static final String PROPERTY_TIME_END = "Time End";

    /**
     * Evaluated from the Highlight menu item; the script's return value is parsed by
     * HighlightState.fromHighlighterJson.
     */
    public static final String JS_CREATE_HIGHLIGHT = "Highlighter.createHighlight();";
    /**
     * Format string whose %s is filled with the highlight id reported by the highlighter's click
     * callback.
     */
    public static final String JS_REMOVE_HIGHLIGHT = "Highlighter.removeHighlight('%s');";

    /**
     * Used for the content resolver, string resources and the casts to BaseActivity for overlays
     * and action modes.
     */
    protected Context mContext;
    /**
     * Bound to the looper of the thread that constructs the view; results from the executor and
     * from JavaScript interface calls are posted through it.
     */
    protected Handler mHandler = new Handler();
    /**
     * Serialized HTML from the latest setContent; written on the executor thread just before the
     * load is posted to the main thread.
     */
    protected String mContent;
    /**
     * CSS color string read while a document is processed, both for the style override and to tint
     * cached MathML images, so it must be set before setContent.
     */
    protected String mTextColorString;

    /**
     * The asset whose highlights are loaded and saved; when null, no highlighter script or saved
     * highlights are injected and long-press selection is turned off.
     */
    private Syncable mSyncableAsset;
    /**
     * Extra analytics properties merged last into every event, so they win over any key with the
     * same name.
     */
    private HashMap<String, String> mProperties;
    /**
     * Kept here instead of being passed to View, because clicks arrive from page JavaScript rather
     * than from native touch handling.
     */
    private OnClickListener mOnClickListener;
    /**
     * Pending media start events keyed by media URL; each SparseArray maps one event string
     * resource to its properties until a stop event or destroy reports it.
     */
    private HashMap<String, SparseArray<HashMap<String, String>>> mMediaEvents = new HashMap<>();

    /**
     * Raw screen coordinates of the last ACTION_DOWN, used to anchor the floating remove-highlight
     * menu.
     */
    private float mTouchX;
    private float mTouchY;
    /**
     * Checked when an image click arrives, not when the page is built, so toggling it affects
     * pages that are already loaded.
     */
    private boolean mImageClickEnabled = true;
    /**
     * Read on the executor thread when a document is processed, so a change applies only to later
     * setContent calls.
     */
    private boolean mStyleOverrideEnabled = true;

    /**
     * Static and single-threaded, so document processing for every instance runs one task at a
     * time in submission order.
     */
    private static ExecutorService sExecutorService = Executors.newSingleThreadExecutor();

    /**
     * Wraps HTML fragments that have no html, head or body; the transparent background lets the
     * view's own transparent background show through.
     */
    private static final String DEFAULT_HTML_TEMPLATE =
            "<html>" +
                    "<head>" +
                    "<meta name='viewport' content='width=device-width, user-scalable=no'>" +
                    "<style>body {background-color:transparent;}</style>" +
                    "</head>" +
                    "<body></body>" +
                    "</html>";
    /**
     * Appended to head only when setContent is called with isBold true.
     */
    private static final String CSS_BOLD_CONTENT = "<style>body {font-weight: 900; vertical-align: -0.650ex}path {stroke-width: 40}</style>";
    /**
     * Both %s slots take mTextColorString, one for body text and one for links; %% yields a
     * literal percent sign, giving line-height:142%.
     */
    private static final String CSS_HTML_STYLE_OVERRIDE = "<style>body {color:%s; margin:0; padding:0; line-height:142%%;}a {color:%s; opacity:0.6}</style>";
    private static final String JS_HIGHLIGHTER = "<script type='text/javascript' src='highlighter/highlighter.js'></script>";
    /**
     * The MathJax queue callback calls Android.onMathJaxRenderCompleted after typesetting, which
     * makes the view visible again.
     */
    private static final String JS_MATHML_SUPPORT = "<script type='text/x-mathjax-config'>" +
            "MathJax.Hub.Config({ showMathMenu:false,messageStyle:'none',jax:['input/MathML','output/HTML-CSS'],extensions:['mml2jax.js'],'HTML-CSS':{linebreaks:{automatic:true}}});" +
            "MathJax.Hub.Queue(function() { Android.onMathJaxRenderCompleted(); });" +
            "</script>" +
            "<script type='text/javascript' src='MathJax/MathJax.js'></script>";
    /**
     * Run after the page finishes loading; binds a click on the element with id showMore to a
     * SHOW_MORE callback with empty data.
     */
    private static final String JS_ON_SHOW_MORE_CLICK = "(function() { var element = document.getElementById(\"showMore\"); if (element) { " +
            " console.log(\"Found element id: showMore\"); " +
            " element.addEventListener(\"click\", " +
            "   function() { " +
            "   Android.onClickElement('" + DataType.SHOW_MORE + "', '', '');" +
            "   }" +
            "  ); }}())";

    /**
     * Stops event bubbling so the body-level Android.onClick handler does not also fire for
     * images, annotations and media.
     */
    private static final String JS_ONCLICK = "<script>" +
            "function onClickStopPropagate(e, type, data, textContent) { " +
            "var evt = e ? e:window.event; " +
            "if (evt.stopPropagation) evt.stopPropagation(); " +
            "if (evt.cancelBubble!=null) evt.cancelBubble = true; " +
            "Android.onClickElement(type, data, textContent);" +
            "}" +
            "</script>";

    /**
     * Initializes the highlighter so that a click on a highlight reports its id as a HIGHLIGHT
     * event; it needs highlighter.js, which is injected into head.
     */
    private static final String JS_RESTORE_HIGHLIGHTS = "<script type='text/javascript'> " +
            "Highlighter.init({ " +
            " onClick: function(hid) { " +
            "  Android.onClickElement('" + DataType.HIGHLIGHT + "', hid, ''); " +
            " } " +
            "}); </script>";
    /**
     * Pauses every audio and video element currently in the page.
     */
    private static final String JS_PAUSE_EMBEDDED_MEDIA = "(function() { var medias = document.querySelectorAll('audio, video'); medias.forEach(function(media) { " +
            " media.pause(); })}())";

    /**
     * Type strings passed as the first argument of Android.onClickElement and matched by the
     * switch in WebInterface. They are spliced into single-quoted JavaScript literals, so they
     * must not contain quotes.
     */
    public static class DataType {
        public static final String ANNOTATION = "annotation";
        public static final String IMAGE = "image";
        public static final String AUDIO = "audio";
        public static final String AUDIO_PLAY = "audio_play";
        public static final String AUDIO_STOP = "audio_stop";
        public static final String VIDEO = "video";
        public static final String VIDEO_PLAY = "video_play";
        public static final String VIDEO_STOP = "video_stop";
        public static final String SHOW_MORE = "show_more";
        public static final String HIGHLIGHT = "highlight";
    }

    /**
     * Every constructor ends in setupView, which installs the clients, the JavaScript interface
     * and the WebView settings.
     */
    public ContentWebView(Context context) {
        super(context);
        setupView(context);
    }

    public ContentWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    public ContentWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView(context);
    }

    /**
     * Reports any media still playing as ended at the current time before the WebView is torn
     * down; the key set is copied because entries are removed inside the loop.
     */
    @Override
    public void destroy() {
        Debug.v();

        for (String url : new ArrayList<>(mMediaEvents.keySet())) {
            trackMediaEndEvent(mMediaEvents.remove(url), System.currentTimeMillis());
        }

        super.destroy();
    }

    /**
     * Stores the inverse, so passing true blocks the full-screen image viewer.
     */
    public void disableImageClick(boolean disable) {
        Debug.v("disable: %b", disable);
        mImageClickEnabled = !disable;
    }

    /**
     * Stores the inverse; passing true leaves out the color, margin and line-height override CSS.
     */
    public void disableStyleOverride(boolean disable) {
        Debug.v("disable: %b", disable);
        mStyleOverrideEnabled = !disable;
    }

    /**
     * Null until the first setContent finishes processing on the executor thread.
     */
    public String getContent() {
        return mContent;
    }

    /**
     * Only records the down position for anchoring the highlight menu; the event is always passed
     * on to WebView.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mTouchX = event.getRawX();
            mTouchY = event.getRawY();
        }

        return super.onTouchEvent(event);
    }

    /**
     * Runs asynchronously, and the result callback is null, so nothing is reported back.
     */
    public void pauseEmbeddedMedia() {
        Debug.v();
        evaluateJavascript(JS_PAUSE_EMBEDDED_MEDIA, null);
    }

    /**
     * All overloads end in the Document variant; the ones without isBold pass false, and those
     * without properties pass null.
     */
    public void setContent(@Nullable Syncable highlightableAsset, @Nullable String content) {
        setContent(highlightableAsset, content, null);
    }

    public void setContent(@Nullable Syncable highlightableAsset, @Nullable String content, @Nullable String highlightableId) {
        setContent(highlightableAsset, null, content, highlightableId);
    }

    public void setContent(@Nullable Syncable highlightableAsset, @Nullable String content, @Nullable String highlightableId, boolean isBold) {
        setContent(highlightableAsset, null, content, highlightableId, isBold);
    }

    public void setContent(@Nullable Syncable highlightableAsset, @Nullable HashMap<String, String> properties, @Nullable String content) {
        setContent(highlightableAsset, properties, content, null);
    }

    public void setContent(@Nullable Syncable highlightableAsset, @Nullable HashMap<String, String> properties, @Nullable String content, @Nullable String highlightableId) {
        setContent(highlightableAsset, properties, content, highlightableId, false);
    }

    /**
     * A null content string becomes an empty string before it is parsed into a jsoup document.
     */
    public void setContent(@Nullable Syncable highlightableAsset, @Nullable HashMap<String, String> properties, @Nullable String content, @Nullable String highlightableId, boolean isBold) {
        Debug.v(content);
        setContent(highlightableAsset, properties, Utils.createJsoupDocument(content == null ? "" : content), highlightableId, isBold);
    }

    /**
     * The view is hidden, the document is processed off the main thread, and loadContent is then
     * posted back through mHandler. mSyncableAsset, mTextColorString and mStyleOverrideEnabled are
     * read by the task when it runs, not when it is submitted.
     */
    public void setContent(@Nullable Syncable highlightableAsset, @Nullable HashMap<String, String> properties, @NonNull final Document document, @Nullable final String highlightableId, final boolean isBold) {
        Debug.v();

        // Hidden until the page commits or finishes loading, or until MathJax reports completion,
        // so unstyled content is not shown.
        setVisibility(View.INVISIBLE);
        mSyncableAsset = highlightableAsset;
        mProperties = properties;

        // mSyncableAsset must be assigned first because supportsActionMenu reads it. Without a
        // highlightable asset, long clicks are consumed so no selection menu opens.
        if (!supportsActionMenu()) {
            setLongClickable(false);
            setOnLongClickListener(v -> true);
            setHapticFeedbackEnabled(false);
        }

        // jsoup processing and the content provider queries run on the shared executor thread,
        // keeping them off the UI thread.
        sExecutorService.submit(() -> {
            Debug.v();
            Document doc;
            // When html, head and body all return null, the whole incoming document is appended
            // inside the template body.
            if (document.html() == null && document.head() == null && document.body() == null) {
                // Incoming Document is an HTML fragment, with no html, head, or body tags, create a document based off of our default
                // template and set the provided content into the body.
                doc = Utils.createJsoupDocument(DEFAULT_HTML_TEMPLATE);
                // The template supplies the head that the scripts and styles below are appended
                // to.
                Element body = doc.body();
                body.appendChild(document);
            } else {
                doc = document;
            }

            // Click hooks are added before MathML replacement; the helper script goes into the
            // head of the wrapped document.
            doc = setClickListeners(doc);

            Elements elements = doc.getElementsByTag("math");

            // Attempt to replace any mathml tags with pre-rendered images
            boolean useMathmlFallback = false;

            // Each math element's outer HTML is hashed and looked up in the MathML image cache.
            // The first element without a usable image sets the fallback flag and ends the loop,
            // leaving it and any later elements as MathML. For example, with three elements and no
            // cached image for the second, only the first is replaced and MathJax is added.
            if (elements.size() > 0) {
                for (Element element : elements) {
                    // A null hash skips the lookup, so the element counts as unresolved.
                    String hash = MathmlUtils.getMD5Hash(element.toString());
                    boolean replaced = false;
                    if (hash != null) {
                        // The cursor is closed only when it is non-null; a missing content column
                        // or an empty result leaves the element unresolved.
                        Cursor cursor = mContext.getContentResolver().query(DatabaseContract.MathmlImages.buildMathmlImageUri(hash), null, null, null, null);
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                int dataColumn = cursor.getColumnIndex("content");
                                if (dataColumn != -1) {
                                    String data = cursor.getString(dataColumn);
                                    // The cached data is recolored to the current text color; an
                                    // empty result counts as a miss.
                                    String coloredImage = MathmlUtils.getColoredImage(data, mTextColorString);
                                    if (!TextUtils.isEmpty(coloredImage)) {
                                        element.replaceWith(new DataNode(coloredImage));
                                        replaced = true;
                                    }
                                }
                            }
                            cursor.close();
                        }
                    }
                    if (!replaced) {
                        // Some mathml tags could not be resolved, use mathjax to attempt to render the contents.
                        useMathmlFallback = true;
                        break;
                    }
                }
            }

            // Head additions go in this order: MathJax, highlighter, theme style, bold CSS,
            // override CSS. Later style rules of equal specificity win, so the override comes
            // last.
            Element head = doc.head();
            if (head != null) {
                // Without a head nothing is injected, including the MathJax script, even when the
                // fallback flag is set.
                if (useMathmlFallback) {
                    // Adds support for Mathml through MathJax
                    DataNode jsMathml = new DataNode(JS_MATHML_SUPPORT);
                    head.appendChild(jsMathml);
                }
                // Add highlighter js.
                if (mSyncableAsset != null) {
                    // Added only for pages with an asset, since highlight restore and creation
                    // depend on this script.
                    DataNode jsHighlighter = new DataNode(JS_HIGHLIGHTER);
                    head.appendChild(jsHighlighter);
                }
                // Add theme specific css
                final String themeCss = App.getInstance(mContext).getThemeContentCss();
                // A null theme yields an empty style element, not a missing one.
                String theme = themeCss == null ? "" : themeCss;
                Element element = new Element("style");
                element.append(theme);
                head.appendChild(element);
                // Add bold content css if desired
                if (isBold) {
                    // Bold CSS is added only when the caller asks for it.
                    DataNode jsQuiz = new DataNode(CSS_BOLD_CONTENT);
                    head.appendChild(jsQuiz);
                }
                // Adds override HTML styles to fix any stylistic inconsistencies
                if (mStyleOverrideEnabled) {
                    // Uses the text color captured at run time for both body text and links.
                    DataNode cssStyle = new DataNode(String.format(Locale.getDefault(),
                            CSS_HTML_STYLE_OVERRIDE,
                            mTextColorString,
                            mTextColorString));
                    head.appendChild(cssStyle);
                }
            }

            // Saved highlights are grouped by highlightable id and written as JSON onto the
            // matching elements for the highlighter to render.
            if (mSyncableAsset != null) {
                HashMap<String, ArrayList<HighlightState>> highlightStatesMap = AssetHelper.loadHighlightStatesForHighlightableAsset(mContext.getContentResolver(), null, mSyncableAsset);
                Element body = doc.body();

                // Set highlightable ID onto the body element
                if (highlightableId != null) {
                    // Tags the body so content without its own highlightable ids still receives
                    // highlights stored under this id.
                    body.attr("data-highlightable-id", highlightableId);
                }

                // jsoup includes the body itself in this search, so an id set on the body in the
                // step above is matched too.
                Elements highlightableElements = body.getElementsByAttribute("data-highlightable-id");
                for (Element element : highlightableElements) {
                    String id = element.attr("data-highlightable-id");
                    ArrayList<HighlightState> highlightStates = highlightStatesMap.get(id);
                    if (highlightStates != null) {
                        // Elements whose id has no saved highlights get no data-highlights
                        // attribute.
                        element.attr("data-highlights", HighlightState.toHighlighterJson(highlightStates));
                    }
                }

                // Add javascript to allow for enabling highlights for any highlightable elements and capture clicks on highlights.
                Elements scripts = body.getElementsByTag("script");
                // The init script is placed before the first script in the body, or appended when
                // the body has none.
                if (scripts.size() != 0) {
                    scripts.first().before(JS_RESTORE_HIGHLIGHTS);
                } else {
                    body.append(JS_RESTORE_HIGHLIGHTS);
                }
            }

            // The field is written here on the executor thread; getContent can return this value
            // before the page has loaded.
            mContent = doc.toString();
            final boolean finalUseMathmlFallback = useMathmlFallback;
            // WebView loading must happen on the main thread, so the result is posted through
            // mHandler.
            mHandler.post(() -> {
                Debug.v();
                loadContent(mContent, finalUseMathmlFallback);
            });
        });
    }

    /**
     * Does not call super; the listener is invoked only from JavaScript, with the WebView for body
     * clicks or a placeholder view for Show More.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener onClickListener) {
        Debug.v();
        mOnClickListener = onClickListener;
    }

    /**
     * Affects only documents processed after this call; pages already loaded keep their colors.
     */
    public void setTextColor(String color) {
        Debug.v(color);
        mTextColorString = color;
    }

    /**
     * Sets the WebView default font size, which applies to text without an explicit size.
     */
    public void setTextSize(int fontSize) {
        Debug.v(fontSize);
        WebSettings webSettings = getSettings();
        webSettings.setDefaultFontSize(fontSize);
    }

    /**
     * Adds the Highlight menu only when the system returns a non-null action mode.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        Debug.v();
        ActionMode actionMode = super.startActionMode(callback, type);
        if (actionMode != null) {
            addCreateHighlightActionMode(actionMode);
        }
        return actionMode;
    }

    /**
     * Passes the system action mode straight to addCreateHighlightActionMode.
     */
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        Debug.v();
        ActionMode actionMode = super.startActionMode(callback);
        addCreateHighlightActionMode(actionMode);
        return actionMode;
    }

    /**
     * Only hides the view; false leaves visibility unchanged, and the page or MathJax callbacks
     * make it visible again.
     */
    public void useMathmlFallback(boolean enabled) {
        Debug.v(enabled);
        if (enabled) {
            // Keep the webview hidden until MathJax finishes rendering.
            setVisibility(View.INVISIBLE);
        }
    }

    // Helper Methods

    private void addCreateHighlightActionMode(@NonNull ActionMode actionMode) {
        Debug.v();

        // Clears the system selection menu and puts only Highlight and Close in its place.
        Menu menu = actionMode.getMenu();
        if (menu != null) {
            menu.clear();

            menu.add(R.string.highlight).setOnMenuItemClickListener(item -> {
                // The script returns JSON for the new highlight. It is saved only when there is an
                // asset, the parse succeeds, the error code is 0 and the highlight text is
                // non-empty; otherwise a toast is shown.
                evaluateJavascript(JS_CREATE_HIGHLIGHT, value -> {
                    Debug.v("highlight: %s; highlightableAsset: %s", value, mSyncableAsset);
                    HighlightState highlightState = HighlightState.fromHighlighterJson(value);
                    Debug.v("highlightState: %s", highlightState);

                    if (mSyncableAsset != null && highlightState != null && highlightState.getJsErrorCode() == 0 && !TextUtils.isEmpty(highlightState.getHighlightText())) {
                        AssetHelper.updateHighlight(mContext, highlightState, mSyncableAsset, false);
                        trackAnalyticsEvent(R.string.event_highlighted_text);
                    } else {
                        // Error code 100 means the selection spans multiple sections.
                        int errorStringRes = highlightState != null && highlightState.getJsErrorCode() == 100 ?
                                R.string.cannot_highlight_multiple_sections :
                                R.string.cannot_save_highlight;
                        // Error code 100 selects the multiple-sections message; any other failure,
                        // including a null parse result, shows the generic message.
                        Toast.makeText(mContext, errorStringRes, Toast.LENGTH_SHORT).show();
                    }

                    // The action mode ends after the script result arrives, whether the save
                    // succeeded or not.
                    actionMode.finish();
                });

                return true;
            });

            menu.add(R.string.close).setIcon(R.drawable.icon_close).setOnMenuItemClickListener(item -> {
                actionMode.finish();

                return true;
            });
        }
    }

    /**
     * Builds the Remove Highlight and Close menu for a highlight clicked in the page; the id is
     * spliced into JS_REMOVE_HIGHLIGHT.
     */
    private void addRemoveHighlightActionMode(@NonNull ActionMode actionMode, @NonNull String actionModeHighlightId) {
        Debug.v(actionModeHighlightId);

        Menu menu = actionMode.getMenu();
        if (menu != null) {
            menu.clear();

            menu.add(R.string.remove_highlight).setOnMenuItemClickListener(item -> {
                // The script returns the removed highlight's JSON; showChooser is true, so a
                // failed delete shows a toast.
                evaluateJavascript(String.format(JS_REMOVE_HIGHLIGHT, actionModeHighlightId), value -> {
                    deleteHighlight(value, true);
                    actionMode.finish();
                });

                return true;
            });

            menu.add(R.string.close).setIcon(R.drawable.icon_close).setOnMenuItemClickListener(item -> {
                actionMode.finish();

                return true;
            });
        }
    }

    /**
     * Builds media analytics properties. timeStartOrEnd is either PROPERTY_TIME_START or
     * PROPERTY_TIME_END, and its value is the current time in milliseconds. For example, url
     * "a.mp3" with an empty id yields only the media name, the time key and Media Type.
     */
    private HashMap<String, String> createEmbeddedMediaUrlProperties(String url, String attachmentIdString, String type, String timeStartOrEnd) {
        Debug.v("url: %s, attachmentId: %s", url, attachmentIdString);

        HashMap<String, String> properties = new HashMap<>();
        properties.put(mContext.getString(R.string.property_media_name), url);
        // This timestamp is what trackMediaEndEvent later subtracts to get the playback duration.
        properties.put(timeStartOrEnd, String.valueOf(System.currentTimeMillis()));
        properties.put(PROPERTY_MEDIA_TYPE, type);
        if (!TextUtils.isEmpty(attachmentIdString)) {
            properties.put(mContext.getString(R.string.property_av_id), attachmentIdString);
            try {
                // A non-numeric id or a failed lookup is swallowed, leaving the id without a
                // title.
                AttachmentAsset assetAttachment = AssetHelper.loadAttachment(mContext.getContentResolver(), Integer.parseInt(attachmentIdString));
                Debug.v("attachmentAsset: %s", assetAttachment);
                if (assetAttachment != null) {
                    properties.put(mContext.getString(R.string.property_av_title), assetAttachment.getName());
                }
            } catch (Exception e) {
                // Ignore
            }
        }

        return properties;
    }

    /**
     * Parses the highlight JSON and removes it from storage. When that is not possible, a toast
     * appears only if showChooser is true.
     */
    private void deleteHighlight(String highlightString, boolean showChooser) {
        Debug.v("Highlight to delete: %s", highlightString);

        HighlightState highlightState = HighlightState.fromHighlighterJson(highlightString);

        if (mSyncableAsset != null && highlightState != null && !TextUtils.isEmpty(highlightState.getHighlightText())) {
            AssetHelper.updateHighlight(mContext, highlightState, mSyncableAsset, true);
            trackAnalyticsEvent(R.string.event_remove_highlighted_text);
        } else if (showChooser) {
            Toast.makeText(mContext, mContext.getString(R.string.cannot_delete_highlight), Toast.LENGTH_SHORT).show();
        }
    }

    private void loadContent(@NonNull String content, boolean useMathmlFallback) {
        Debug.v();
        useMathmlFallback(useMathmlFallback);
        // The asset base URL lets the relative highlighter and MathJax script paths load from app
        // assets; a null MIME type defaults to text/html.
        loadDataWithBaseURL("file:///android_asset/", content, null, null, null);
    }

    /**
     * Changes the document in place and returns it. The body reports plain clicks, while images,
     * annotations, video and audio report typed events that stop bubbling.
     */
    private Document setClickListeners(@NonNull Document document) {
        Debug.v("Document: %s", document);

        String script;

        Element body = document.body();
        if (body != null) {
            // A click that no element handler stops reaches this body handler and calls
            // WebInterface.onClick.
            body.attr("onClick", "Android.onClick()");
        }

        // Add helper script that reports a click on the clicked element only and stops it from propagating.
        Element head = document.head();
        // The onClickStopPropagate helper goes into head so the inline handlers added below can
        // call it.
        if (head != null) {
            DataNode jsOnClick = new DataNode(JS_ONCLICK);
            head.appendChild(jsOnClick);
        }

        // Images
        Elements imgElements = document.getElementsByTag("img");
        for (Element element : imgElements) {
            // Check to see if the image has been tagged to ignore for click events
            boolean disableClickResolver = Boolean.parseBoolean(element.attr("data-hlt-ignore"));
            if (!disableClickResolver) {
                // this.src passes the image URL to the full-screen viewer.
                script = "onClickStopPropagate(event, '" + DataType.IMAGE + "', this.src)";
                element.attr("onClick", script);
            }
            Debug.v("element: %s", element);
        }

        // Annotations
        Elements scriptElements = document.select("span[class=annotation]");
        // The selector matches spans whose entire class attribute equals annotation.
        for (Element element : scriptElements) {
            // Check to see if the annotation has been tagged to ignore for click events
            boolean disableClickResolver = Boolean.parseBoolean(element.attr("data-hlt-ignore"));
            if (!disableClickResolver) {
                // getAttribute resolves against the clicked element in the inline handler's scope;
                // the id is later parsed as an integer to load the annotation.
                script = "onClickStopPropagate(event, '" + DataType.ANNOTATION + "', getAttribute('data-id'), this.textContent)";
                element.attr("onClick", script);
            }
            Debug.v("element: %s", element);
        }

        // Videos
        Elements videoElements = document.getElementsByTag("video");
        for (Element element : videoElements) {
            String url = "";
            // Only the first source child is used; without one, the URL and attachment id stay
            // empty strings.
            Element videoSource = element.getElementsByTag("source").first();
            String attachmentId = "";
            if (videoSource != null) {
                // Escaped because these values are spliced into single-quoted JavaScript literals
                // inside the handler attributes.
                url = escapeJsString(videoSource.attr("src"));
                attachmentId = escapeJsString(videoSource.attr("data-hlt-attachment-id"));
            }
            // Play reports the URL as data and the attachment id in the textContent slot, which
            // onClickElement passes on as the attachment id.
            String onPlay = "Android.onClickElement('" + DataType.VIDEO_PLAY + "', '" + url + "', '" + attachmentId + "')";
            element.attr("onPlay", onPlay);
            String onPause = "Android.onClickElement('" + DataType.VIDEO_STOP + "', '" + url + "', '" + attachmentId + "')";
            element.attr("onPause", onPause);
            // Both pause and ended report a stop, so either one closes the timed playback event.
            String onEnded = "Android.onClickElement('" + DataType.VIDEO_STOP + "', '" + url + "', '" + attachmentId + "')";
            element.attr("onEnded", onEnded);

            // The click itself is only logged natively; its main effect is to keep the body click
            // from firing.
            script = "onClickStopPropagate(event, '" + DataType.VIDEO + "', '')";
            element.attr("onClick", script);
        }

        // Audio
        Elements audioElements = document.getElementsByTag("audio");
        for (Element element : audioElements) {
            String url = "";
            String attachmentId = "";
            Element videoSource = element.getElementsByTag("source").first();
            if (videoSource != null) {
                // Audio uses the same first-source lookup and escaping as video.
                url = escapeJsString(videoSource.attr("src"));
                attachmentId = escapeJsString(videoSource.attr("data-hlt-attachment-id"));
            }
            String onPlay = "Android.onClickElement('" + DataType.AUDIO_PLAY + "', '" + url + "', '" + attachmentId + "')";
            element.attr("onPlay", onPlay);
            String onPause = "Android.onClickElement('" + DataType.AUDIO_STOP + "', '" + url + "', '" + attachmentId + "')";
            element.attr("onPause", onPause);
            String onEnded = "Android.onClickElement('" + DataType.AUDIO_STOP + "', '" + url + "', '" + attachmentId + "')";
            element.attr("onEnded", onEnded);
            script = "onClickStopPropagate(event, '" + DataType.AUDIO + "', '')";
            element.attr("onClick", script);
        }

        return document;
    }

    private static String escapeJsString(@NonNull String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '"':
                    sb.append("\\\"");
                    break;
                default:
                    if (c < 0x20 || c == 0x2028 || c == 0x2029) {
                        sb.append(String.format(Locale.US, "\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * Sets up the clients, the "Android" JavaScript bridge and the WebView settings; the view is
     * also made non-focusable.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void setupView(Context context) {
        Debug.v();
        setFocusable(false);
        mContext = context;

        // Skipped in the layout editor, which cannot run WebView clients or JavaScript.
        if (!isInEditMode()) {
            setWebChromeClient(new ChromeClient());
            setWebViewClient(new WebClient());

            setBackgroundColor(Color.TRANSPARENT);
            setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Every injected script calls back through the name "Android", so it must match the
            // strings used above.
            addJavascriptInterface(new WebInterface(this), "Android");

            // WebView settings
            WebSettings webSettings = getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setDomStorageEnabled(true);
            // No caching, so every load reads its assets fresh; file access is enabled for the
            // asset base URL.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
    }

    /**
     * Selection and highlighting are allowed only for a non-null asset that reports itself as
     * highlightable.
     */
    private boolean supportsActionMenu() {
        return mSyncableAsset != null && mSyncableAsset.isHighlightable();
    }

    private void trackAnalyticsEvent(@StringRes int eventNameRes) {
        trackAnalyticsEvent(eventNameRes, null);
    }

    /**
     * Merges the caller's properties, then the asset id and type, then mProperties, each
     * overwriting earlier keys. Events with a time key are paired by media URL rather than sent at
     * once.
     */
    private void trackAnalyticsEvent(@StringRes int eventNameRes, @Nullable HashMap<String, String> properties) {
        Debug.v();

        HashMap<String, String> _properties = new HashMap<>();
        if (properties != null) {
            _properties.putAll(properties);
        }

        if (mSyncableAsset != null) {
            _properties.put(mContext.getString(R.string.property_asset_id), String.valueOf(mSyncableAsset.getId()));
            _properties.put(mContext.getString(R.string.property_asset_type), mSyncableAsset.getType());
        }
        // mProperties is applied last, so its keys override both the caller's values and the asset
        // values.
        if (mProperties != null) {
            _properties.putAll(mProperties);
        }

        boolean mediaEventStart = false;
        boolean mediaEventEnd = false;
        String mediaUrl = null;

        // Start and end are detected from the caller's map, not the merged one, so mProperties
        // cannot mark an event as media.
        if (properties != null) {
            mediaEventStart = properties.containsKey(PROPERTY_TIME_START);
            mediaEventEnd = properties.containsKey(PROPERTY_TIME_END);

            mediaUrl = properties.get(mContext.getString(R.string.property_media_name));
        }

        Debug.v("mediaEventStart: %b, mediaEventEnd: %b, mediaUrl: %s", mediaEventStart, mediaEventEnd, mediaUrl);

        // Events without a time key are sent straight to analytics.
        if (!mediaEventStart && !mediaEventEnd) {
            // Not a tracked start and end of embedded media event.
            Analytics.getInstance().trackEvent(eventNameRes, _properties);
        } else {
            if (mediaEventStart) {
                SparseArray<HashMap<String, String>> eventSparseArray = new SparseArray<>();
                eventSparseArray.append(eventNameRes, _properties);
                // A second start for the same URL replaces the pending one, dropping the earlier
                // event.
                mMediaEvents.put(mediaUrl, eventSparseArray);
            }

            if (mediaEventEnd) {
                // A stop with no pending start gives null, and trackMediaEndEvent then reports
                // nothing.
                SparseArray<HashMap<String, String>> eventSparseArray = mMediaEvents.remove(mediaUrl);
                // Removed from the caller's map; the stop event's own properties are not reported,
                // only the stored start event's.
                String timeEnd = properties.remove(PROPERTY_TIME_END);
                // A missing end time becomes 0, which skips the duration step in
                // trackMediaEndEvent.
                long eventTimeEnd = timeEnd != null ? Long.parseLong(timeEnd) : 0;
                trackMediaEndEvent(eventSparseArray, eventTimeEnd);
            }
        }
    }

    /**
     * Sends a stored start event with its playback duration added. For example, start 1000 and end
     * 6500 give 5500 ms, which is floored to 5 seconds.
     */
    private void trackMediaEndEvent(@Nullable SparseArray<HashMap<String, String>> eventSparseArray, long eventTimeEnd) {
        if (eventSparseArray != null) {
            // We should only have one event in here.
            int eventNameRes = eventSparseArray.keyAt(0);
            HashMap<String, String> properties = eventSparseArray.get(eventNameRes);

            String timeStart = properties.remove(PROPERTY_TIME_START);
            // Time Start is always removed from the reported properties; a missing value becomes
            // 0.
            long eventTimeStart = timeStart != null ? Long.parseLong(timeStart) : 0;

            Debug.v("eventTimeStart: %s, eventTimeEnd: %s", eventTimeStart, eventTimeEnd);

            // Both timestamps must be positive; otherwise the event is still sent, but without
            // duration, and with Media Type left in.
            if (eventTimeStart > 0 && eventTimeEnd > 0) {
                // The duration is floored to whole seconds.
                long mediaPlaybackTime = TimeUnit.MILLISECONDS.toSeconds(eventTimeEnd - eventTimeStart);

                Debug.v("mediaPlaybackTime: %d", mediaPlaybackTime);

                String mediaType = properties.remove(PROPERTY_MEDIA_TYPE);
                Debug.v("mediaType: %s", mediaType);
                if (mediaType != null) {
                    // Add the duration of the media viewed or listened to in seconds, based on the type.
                    switch (mediaType) {
                        case PROPERTY_MEDIA_AUDIO:
                            properties.put(mContext.getString(R.string.property_time_spent_listening), String.valueOf(mediaPlaybackTime));
                            break;
                        case PROPERTY_MEDIA_VIDEO :
                            properties.put(mContext.getString(R.string.property_time_spent_viewing), String.valueOf(mediaPlaybackTime));
                            break;
                        default: break;
                    }
                }
            }

            // Sends the start event's property map, now with the time-spent property added.
            Analytics.getInstance().trackEvent(eventNameRes, eventSparseArray.get(eventNameRes));
        }
    }

    // Helper Class

    public class WebInterface {
        /**
         * The view passed back as the click source and made visible after MathJax finishes;
         * methods here run on the WebView's JavaScript bridge thread, so UI work is posted.
         */
        private WebView webView;

        public WebInterface(WebView webView) {
            this.webView = webView;
        }

        /**
         * Called by the body's onclick attribute, which means no element handler stopped the
         * click.
         */
        @JavascriptInterface
        public void onClick() {
            Debug.v();
            if (mOnClickListener != null) {
                // The listener runs on the main thread and receives the WebView as its source.
                mHandler.post(() -> mOnClickListener.onClick(webView));
            }
        }

        /**
         * Dispatches typed events from page scripts. data and textContent carry different values
         * for each type, as set in setClickListeners and the injected scripts.
         */
        @JavascriptInterface
        public void onClickElement(String type, String data, String textContent) {
            Debug.v("type: %s, data: %s, textContent: %s", type, data, textContent);
            switch (type) {
                case DataType.ANNOTATION:
                    // For annotations, data holds the data-id attribute, which is parsed as an
                    // integer id.
                    AnnotationAsset annotationAsset = AssetHelper.loadAnnotation(mContext.getContentResolver(), Integer.parseInt(data));
                    Debug.v("annotation: %s", annotationAsset);
                    if (annotationAsset != null) {
                        // The overlay opens only when the context is a BaseActivity and the
                        // annotation loads.
                        if (mContext instanceof BaseActivity) {
                            mHandler.post(() -> ((BaseActivity) mContext).showAnnotationOverlay(annotationAsset, textContent, mSyncableAsset));
                        }
                    }
                    break;
                case DataType.IMAGE:
                    Debug.v("imageClickEnabled: %b, url: %s", mImageClickEnabled, data);

                    if (mImageClickEnabled) {
                        mHandler.post(() -> Utils.openImageUrlInFullscreen(mContext, data));
                    }

                    break;
                case DataType.AUDIO:
                    Debug.v("onAudioClick");
                    break;
                case DataType.VIDEO:
                    Debug.v("onVideoClick");
                    break;
                case DataType.AUDIO_PLAY:
                    Debug.v("onAudioPlay url: %s", data);
                    // Media events are tracked directly on the bridge thread; data is the media
                    // URL and textContent the attachment id.
                    trackAnalyticsEvent(R.string.event_played_embedded_audio, createEmbeddedMediaUrlProperties(data, textContent, PROPERTY_MEDIA_AUDIO, PROPERTY_TIME_START));
                    break;
                case DataType.AUDIO_STOP:
                    Debug.v("onAudioStop url: %s", data);
                    trackAnalyticsEvent(R.string.event_played_embedded_audio, createEmbeddedMediaUrlProperties(data, textContent, PROPERTY_MEDIA_AUDIO, PROPERTY_TIME_END));
                    break;
                case DataType.VIDEO_PLAY:
                    Debug.v("onVideoPlay url: %s", data);
                    trackAnalyticsEvent(R.string.event_viewed_embedded_video, createEmbeddedMediaUrlProperties(data, textContent, PROPERTY_MEDIA_VIDEO, PROPERTY_TIME_START));
                    break;
                case DataType.VIDEO_STOP:
                    Debug.v("onVideoStop url: %s", data);
                    trackAnalyticsEvent(R.string.event_viewed_embedded_video, createEmbeddedMediaUrlProperties(data, textContent, PROPERTY_MEDIA_VIDEO, PROPERTY_TIME_END));
                    break;
                case DataType.SHOW_MORE:
                    Debug.v("Clicked Show More button");
                    if (mOnClickListener != null) {
                        // A placeholder view with id R.id.more lets the listener tell the Show
                        // More button apart from a body click, whose source is the WebView.
                        View view = new View(mContext);
                        view.setId(R.id.more);
                        mHandler.post(() -> mOnClickListener.onClick(view));
                    }
                    break;
                case DataType.HIGHLIGHT:
                    // An empty id or no asset ignores the click.
                    if (mSyncableAsset != null && !TextUtils.isEmpty(data)) {
                        mHandler.post(() -> {
                            BaseActivity baseActivity = (BaseActivity) mContext;

                            // A floating action mode with the remove-highlight menu, started from
                            // the activity rather than from this view.
                            baseActivity.startActionMode(new ActionMode.Callback2() {

                                @Override
                                public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                                    return false;
                                }

                                @Override
                                public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                                    addRemoveHighlightActionMode(actionMode, data);
                                    return true;
                                }

                                @Override
                                public void onDestroyActionMode(ActionMode actionMode) {
                                    // Do-nothing.
                                }

                                @Override
                                public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                                    return false;
                                }

                                @Override
                                public void onGetContentRect(ActionMode actionMode, View view, Rect outRect) {
                                    super.onGetContentRect(actionMode, view, outRect);
                                    // A zero-size rectangle at the last touch point places the
                                    // floating menu where the highlight was tapped.
                                    outRect.set((int) mTouchX, (int) mTouchY, (int) mTouchX, (int) mTouchY);
                                }
                            }, ActionMode.TYPE_FLOATING);
                        });
                    }
                    break;
            }
        }

        /**
         * Called from the MathJax queue callback once typesetting finishes, reversing the hiding
         * done by useMathmlFallback.
         */
        @JavascriptInterface
        public void onMathJaxRenderCompleted() {
            Debug.v();

            if (webView != null) {
                webView.post(() -> webView.setVisibility(View.VISIBLE));
            }
        }

        /**
         * Removal requested by page script; showChooser is false, so failures are silent.
         */
        @JavascriptInterface
        public void removeHighlight(String highlightString) {
            mHandler.post(() -> {
                deleteHighlight(highlightString, false);
            });
        }
    }

    // Helper Classes

    private class ChromeClient extends WebChromeClient {

        /**
         * Passes console messages through without handling them.
         */
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onHideCustomView() {
            // Full-screen video from HTML5 players is handed to the host BaseActivity; other hosts
            // ignore it.
            Debug.v();

            Activity activity = Utils.getActivity(mContext);
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).hideHTML5FullscreenVideo();
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            Debug.v();

            Activity activity = Utils.getActivity(mContext);
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).showHTML5FullscreenVideo(view, callback);
            }
        }
    }

    private class WebClient extends WebViewClient {

        /**
         * Shows the view as soon as the new page's content is about to be drawn.
         */
        @Override
        public void onPageCommitVisible(WebView webView, String s) {
            super.onPageCommitVisible(webView, s);

            Debug.v();

            webView.setVisibility(View.VISIBLE);
        }

        /**
         * Binds the Show More handler once the DOM is complete, then ensures the view is visible.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            evaluateJavascript(JS_ON_SHOW_MORE_CLICK, null);

            view.setVisibility(View.VISIBLE);
        }

        /**
         * Always returns true, so the WebView never navigates away from the rendered content.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            Debug.v("url: %s", url);

            // A null URL does nothing, though the load is still cancelled.
            if (url != null) {
                Context context = webView.getContext();
                Activity activity = Utils.getActivity(context);
                NavigationItemAsset navigationItemAsset = Utils.getNavigationItemAssetFromUri(Uri.parse(url));
                Debug.v("navigationItemAsset: %s", navigationItemAsset);
                // URLs that resolve to navigation items open in-app through a deep link.
                if (activity != null && navigationItemAsset != null) {
                    FragmentFactory.startDeeplinkNavigationItem(activity, navigationItemAsset);
                } else if (activity != null && url.startsWith("mailto:")) {
                    new Utils.SupportEmailIntentBuilder(activity)
                            .setUri(Uri.parse(url))
                            .startIntent();
                } else {
                    // Any other URL opens in Custom Tabs and is tracked as a hyperlink click with
                    // its destination.
                    Utils.openUrlInCustomTabs(context, url);

                    HashMap<String, String> properties = new HashMap<>();
                    properties.put(context.getString(R.string.property_link_destination), url);
                    trackAnalyticsEvent(R.string.event_clicked_hyperlink, properties);
                }
            }

            return true;
        }
    }
}
