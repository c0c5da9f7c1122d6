/*
 * Abstract pager page that shows one flashcard in a child fragment held in R.id.container and
 * keeps it fed from three loaders: the flashcard asset, its category and its bookmark state.
 * onActivityCreated starts the loaders, onCreateLoader builds them by id, onLoadFinished keeps the
 * bookmark result, and updateView pushes category and question data into the child. The options
 * menu reads mBookmarkState for the importance toggle, holds a share provider whose intent
 * updateActionBar rebuilds from the question and answers, and offers feedback items that open a
 * support email. Tip showing and hiding are empty hooks for subclasses, which also get the
 * handler, runnables and delay constants.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;

import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.BookmarkStateLoader;
import com.qualadex.android.loader.CategoryAssetLoader;
import com.qualadex.android.loader.FlashcardAssetLoader;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.App;
import com.qualadex.android.model.BookmarkState;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CertificationAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationDestination;

import java.util.Locale;

public abstract class FlashcardContainerFragment extends BasePagerLoaderFragment {

    /**
     * Loader ids handled by onCreateLoader; any other id is passed to the superclass.
     */
    public static final int LOADER_FLASHCARD = 101;
    public static final int LOADER_CATEGORY = 102;
    public static final int LOADER_BOOKMARK = 103;

    /**
     * Amount of delay time before showing the tip.
     */
    public static final long TIP_DELAY_SHOW_TIME = 2000;

    /**
     * Amount of delay time before hiding the tip.
     */
    public static final long TIP_DELAY_HIDE_TIME = 5500;

    /**
     * Stays null until the LOADER_BOOKMARK result arrives; while null, updateFavoriteMenuItem
     * leaves the importance item as inflated. A state whose isDeleted() is false counts as
     * bookmarked.
     */
    protected BookmarkState mBookmarkState;
    /**
     * Read for the toolbar title and the support email's category path; when null, updateActionBar
     * leaves the title unchanged.
     */
    protected CategoryAsset mCategoryAsset;
    protected boolean mFlipped;
    /**
     * Shared instance fetched in onCreate, used to turn status codes into the analytics text
     * recorded by updateFlashcardStatus.
     */
    protected FlashcardStatus mFlashcardStatus;
    protected Handler mHandler;

    /**
     * The method reference dispatches virtually, so running this calls a subclass override of
     * showTip rather than the empty base method.
     */
    protected Runnable mRunnableShowTip = this::showTip;

    protected Runnable mRunnableHideTip = this::hideTip;

    /**
     * Set only when the share item is inflated; stays null when the overflow menu is hidden, so
     * updateActionBar checks it before use.
     */
    protected ShareActionProvider mShareActionProvider;

    /**
     * Builds an {@link Intent} to be used for sharing content.
     *
     * @return The {@link Intent} created.
     */
    private Intent getShareIntent() {
        Debug.v();

        StringBuilder text = new StringBuilder();
        // The product name fills both placeholders of the share_text string.
        final com.qualadex.android.model.AppAsset app = App.getInstance(mContext);
        final String productName = app.getProductName();

        text.append(getString(R.string.share_text, productName, productName));

        // Question and each answer's raw content are appended with no separator, and the whole
        // text is passed through Html.fromHtml so markup is stripped before sharing.
        if (mAsset != null) {
            text.append(((FlashcardAsset) mAsset).getQuestion());
            for (AnswerAsset answer : ((FlashcardAsset) mAsset).getAnswers()) {
                text.append(answer.getRawContent());
            }
        }

        // The context is cast to Activity, so the fragment must be hosted by an Activity.
        return ShareCompat.IntentBuilder.from((Activity) mContext)
                        .setType("text/*")
                        .setText(Html.fromHtml(text.toString()).toString())
                        .getIntent();
    }

    /**
     * Resets the {@link FlashcardState} progress for the given {@link FlashcardAsset},
     * keeping its image url.
     *
     * @param context The {@link Context} to use.
     * @param flashcard The {@link FlashcardAsset} to reset the state for.
     * @param load Passed on to {@link AssetHelper#resetFlashcardState}.
     */
    static void resetFlashcard(@NonNull Context context, @NonNull FlashcardAsset flashcard, boolean load) {
        Debug.v("save: %b", load);

        // The image url is captured before the reset and written back after it, so progress is
        // cleared but the card keeps its image.
        final String url = flashcard.getFlashcardState().getImageUrl();
        AssetHelper.resetFlashcardState(context, flashcard, false, load);
        flashcard.getFlashcardState().setImageUrl(url);
    }

    /**
     * Sets the {@link MenuItem} to either favorited or not favorited.
     *
     * @param menuItem {@link MenuItem} to apply the favorite state to.
     * @param isFavorite Whether or not to apply as a favorite.
     */
    private void setFavoriteMenuItem(@Nullable MenuItem menuItem, boolean isFavorite) {
        Debug.v("menuItem: %s, favorite: %b", menuItem, isFavorite);

        if (menuItem != null) {
            final int icon;
            // The title offers the opposite action: a favorite shows "mark unimportant" with the
            // important icon. toggleFavoriteMenuItem reads this title back to learn the current
            // state, so the two must stay in step.
            if (isFavorite) {
                menuItem.setTitle(R.string.mark_unimportant);
                icon = R.drawable.ic_action_important;
            } else {
                menuItem.setTitle(R.string.mark_important);
                icon = R.drawable.ic_action_not_important;
            }
            Drawable drawable = ContextCompat.getDrawable(mContext, icon);
            // The icon is replaced only if the drawable resolves; otherwise the previous icon
            // stays.
            if (drawable != null) {
                menuItem.setIcon(drawable);
            }
        }
    }

    private void setFlashcardFavorite(boolean favorite) {
        Debug.v(favorite);

        if (mAsset != null) {
            // Keys match those built in onActivityCreated, since BookmarkStateLoader reads the
            // same bundle.
            Bundle args = new Bundle();
            args.putInt("args_flashcard_id", mAsset.getId());
            args.putInt("args_category_id", ((FlashcardAsset) mAsset).getCategoryId());
            args.putBoolean("args_bookmarked", favorite);

            // restartLoader discards the existing bookmark loader so the new bookmarked flag is
            // used; initLoader would reuse the old loader and its old arguments. The result
            // reaches onLoadFinished and replaces mBookmarkState.
            mLoaderManager.restartLoader(LOADER_BOOKMARK, args, this);

            // Only bookmarking is tracked; removing a bookmark logs nothing.
            if (favorite) {
                Analytics.getInstance().trackEvent(R.string.event_bookmarked_practice_question,
                        mAnalyticsProperties);
            }
        }
    }

    private void showTalkToAnExpert() {
        Debug.v();

        // Without an asset the details stay null and the email has no question section.
        String info = null;
        if (mAsset != null) {
            String categoryName = Utils.generateCategoryPathString(mContext, mCategoryAsset);
            String questionLabel = getString(R.string.question);
            String flashcardIdLabel = getString(R.string.flashcard_id);
            String rationaleLabel = getString(R.string.rationale);
            // Builds an HTML body: the category path, then paragraphs with the question, the
            // flashcard id and the rationale, each after its localized label; an id of 42 gives a
            // paragraph like "Flashcard ID: 42".
            info = String.format(Locale.getDefault(),
                    "%s<p>%s: %s</p><p>%s: %s</p><p>%s: %s</p>",
                    categoryName,
                    questionLabel,
                    ((FlashcardAsset) mAsset).getQuestion(),
                    flashcardIdLabel,
                    String.valueOf(mAsset.getId()),
                    rationaleLabel,
                    ((FlashcardAsset) mAsset).getRationale());
        }

        Utils.SupportEmailIntentBuilder supportEmail = new Utils.SupportEmailIntentBuilder((Activity) mContext);

        // Device and app information is appended after the formatted intro before the email intent
        // starts.
        supportEmail.setBody(getString(R.string.email_intro, info) + Utils.getAppAndDeviceInfo(mContext))
                        .startIntent();
    }

    /**
     * Hides the tip on the flashcard.
     */
    protected void hideTip() {
        // Overridden by child class
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // These two loaders take no arguments because onCreateLoader reads the id and category id
        // straight from mAsset.
        mLoaderManager.initLoader(LOADER_FLASHCARD, null, this);
        mLoaderManager.initLoader(LOADER_CATEGORY, null, this);

        Bundle args = new Bundle();
        // mAsset must already be set here, since its id and category id are read without a null
        // check.
        args.putInt("args_flashcard_id", mAsset.getId());
        args.putInt("args_category_id", ((FlashcardAsset) mAsset).getCategoryId());
        // initLoader reuses an existing loader for this id, so the bundle is only used the first
        // time; later changes go through restartLoader in setFlashcardFavorite.
        mLoaderManager.initLoader(LOADER_BOOKMARK, args, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Debug.v();

        // The Handler binds to the looper of the thread running onCreate.
        mHandler = new Handler();

        mFlashcardStatus = FlashcardStatus.getInstance(mContext);
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Debug.v("index: %d, loader: %d", mIndex, id);

        Loader<?> loader = null;

        // Every branch reads mAsset for its id or category id, except the bookmark case, which
        // takes its ids from args.
        switch (id) {
            case LOADER_FLASHCARD:
                loader = new FlashcardAssetLoader(mContext, mNavigationItemAsset,
                        mAsset.getId(), ((FlashcardAsset) mAsset).getCategoryId(), true);
                break;
            case LOADER_CATEGORY:
                loader = new CategoryAssetLoader(mContext, mNavigationItemAsset,
                        ((FlashcardAsset) mAsset).getCategoryId(), false, false);
                break;
            case LOADER_BOOKMARK:
                loader = new BookmarkStateLoader(mContext, args);
                break;
            default:
                loader = super.onCreateLoader(id, args);
                break;
        }

        return loader;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        Debug.v();

        // The flashcard menu items are only added when the overflow menu is not hidden.
        if (!AssetHelper.loadProductVar(mContext, getString(R.string.hide_overflow_menu), false)) {
            inflater.inflate(R.menu.menu_flashcard, menu);

            // The importance item reflects the bookmark only if that state has already loaded.
            final MenuItem importanceMenuItem = menu.findItem(R.id.action_mark_importance);
            if (importanceMenuItem != null) {
                updateFavoriteMenuItem(importanceMenuItem);
            }

            final MenuItem shareMenuItem = menu.findItem(R.id.action_share);
            if (shareMenuItem != null) {
                // The share item starts disabled.
                shareMenuItem.setEnabled(false);

                mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareMenuItem);
                if (mShareActionProvider != null) {
                    // Each chosen share target is tracked. When it is the Facebook app, a
                    // screenshot is saved under the cache directory as "screenshot" and a Facebook
                    // share dialog is opened with a photo at a content URI named after that file.
                    mShareActionProvider.setOnShareTargetSelectedListener((provider, intent) -> {
                        Debug.v();

                        Analytics.getInstance()
                            .trackEvent(R.string.event_shared_question, mAnalyticsProperties);

                        ComponentName component = intent.getComponent();
                        if (component != null && component.getPackageName().equals("com.facebook.katana")) {
                            Utils.saveScreenshot((Activity) mContext, (mContext.getCacheDir() + "/screenshot"));

                            SharePhoto photo = new SharePhoto.Builder()
                                .setImageUrl(Uri.parse("content://com.qualadex.crc.cache/screenshot"))
                                .build();

                            ShareDialog.show(this, new SharePhotoContent.Builder()
                                .addPhoto(photo)
                                .build());
                        }

                        return false;
                    });
                }
            }
        }

        // The feedback option is controlled by its own product flag, independent of the overflow
        // setting above.
        if (AssetHelper.loadProductVar(mContext, getString(R.string.show_question_feedback_option), false)) {
            inflater.inflate(R.menu.menu_question_feedback, menu);
        }

        // The user account item is hidden for user certification destinations.
        if (NavigationDestination.isUserCertification(mNavigationItemAsset.getNavigationDestination())) {
            final MenuItem item = menu.findItem(R.id.user_account);
            if (item != null) {
                item.setVisible(false);
            }
        }

        // Called after inflation so the newly created share provider gets its intent and the
        // toolbar title is refreshed.
        updateActionBar();

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        int id = loader.getId();
        Debug.v("loader: %d, data: %s", id, data);

        switch (id) {
            case LOADER_BOOKMARK:
                // Only the bookmark result is kept here; flashcard and category results go to the
                // superclass.
                mBookmarkState = (BookmarkState) data;
                break;
            default:
                super.onLoadFinished(loader, data);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Debug.v(item);

        switch (item.getItemId()) {
            // Both feedback actions open the same email and differ only in the analytics event.
            // The first sends the navigation item's extra parcelable as properties, so it must be
            // a CertificationAsset.
            case R.id.action_mark_importance:
                toggleFavoriteMenuItem(item);
                return true;
            case R.id.action_question_feedback:
                showTalkToAnExpert();

                Analytics.getInstance().trackEvent(R.string.event_selected_feedback_icon,
                        (CertificationAsset) mNavigationItemAsset.getExtraParcelable());
                return true;
            case R.id.action_talk_to_an_expert:
                showTalkToAnExpert();

                Analytics.getInstance().trackEvent(R.string.event_compose_question_improvement,
                        mAnalyticsProperties);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        if (mChildFragmentManager != null) {
            MenuItem item = menu.findItem(R.id.action_question_feedback);
            if (item != null) {
                // The feedback item is visible only while the back of the card is showing in the
                // container.
                boolean isVisible = mChildFragmentManager.findFragmentById(R.id.container) instanceof FlashcardBackFragment;
                item.setVisible(isVisible);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Debug.v();
    }

    /**
     * Shows the tip on the flashcard.
     */
    protected void showTip() {
        // Overridden by child class
    }

    /**
     * Refreshes the {@link Toolbar}'s content as needed when the page is the one visible
     * and in the resumed state.
     */
    void updateActionBar() {
        Debug.v("visible: %b, flashcard: %s, category: %s", isResumed(),
                mAsset, (mCategoryAsset == null ? "null" : mCategoryAsset.getName()));

        // Nothing changes unless the page is resumed, so a page that is not the one on screen
        // leaves the shared toolbar and share intent alone.
        if (isResumed()) {
            String navigationDestination = mNavigationItemAsset.getNavigationDestination();
            // User quiz and user certification screens show the navigation item's name; other
            // screens show the category name once it has loaded.
            if (NavigationDestination.isUserQuiz(navigationDestination)
                    || NavigationDestination.isUserCertification(navigationDestination)) {
                setToolbarTitle(mNavigationItemAsset.getName());
            } else if (mCategoryAsset != null) {
                setToolbarTitle(mCategoryAsset.getName());
            }

            if (mAsset != null) {
                if (mShareActionProvider != null) {
                    mShareActionProvider.setShareIntent(getShareIntent());
                }
            }
        }
    }

    /**
     * Updates the current {@link FlashcardStatus} for the {@link #mAsset}.
     */
    void updateFlashcardStatus(int flashcardStatus) {
        Debug.v(flashcardStatus);

        // A status of 0 means no status: nothing is saved and no analytics property is added.
        if (mAsset != null && flashcardStatus != 0) {
            AssetHelper.updateFlashcardState(mContext, ((FlashcardAsset) mAsset), flashcardStatus,null,null,null,null, null);

            // The status code is recorded as its text form, so later analytics events carry how
            // the card was marked.
            addAnalyticsProperty(R.string.property_asset_marked_as, mFlashcardStatus.getStatusString(flashcardStatus));
        }
    }

    /**
     * Sets the {@link MenuItem} to either favorited or not favorited based on the most recent
     * {@link #mBookmarkState} value.
     *
     * @param menuItem {@link MenuItem} to apply the favorite state to.
     */
    private void updateFavoriteMenuItem(MenuItem menuItem) {
        Debug.v();
        if (mBookmarkState != null) {
            // A bookmark that is not deleted counts as a favorite.
            setFavoriteMenuItem(menuItem, !mBookmarkState.isDeleted());
        }
    }

    @Override
    public void updateView(int loaderId) {
        Debug.v("index: %d, id: %d", mIndex, loaderId);

        // Does nothing until the child fragment exists. The child is cast to
        // SuperFlashcardFragment, so every fragment placed in the container must extend it; loader
        // ids other than these two are ignored.
        if (mChildFragmentManager != null) {
            Fragment fragment = mChildFragmentManager.findFragmentById(R.id.container);
            Debug.v("fragment: %s", fragment);
            if (fragment != null) {
                switch (loaderId) {
                    case LOADER_CATEGORY:
                        Debug.v("Updating category");
                        ((SuperFlashcardFragment) fragment).setCategory(mCategoryAsset);
                        break;
                    case LOADER_FLASHCARD:
                        Debug.v("Updating flashcards");
                        ((SuperFlashcardFragment) fragment).setQuestion((FlashcardAsset) mAsset);
                        break;
                }
            }
        }
    }

    /**
     * Toggles the flashcard's bookmarked state.
     *
     * @param menuItem {@link MenuItem} to use.
     */
    private void toggleFavoriteMenuItem(@Nullable MenuItem menuItem) {
        Debug.v();
        if (menuItem != null) {
            // The new state is derived from the current title: if it reads "mark unimportant" the
            // card is a favorite now, so isFavorite becomes false; any other title turns it true.
            // The title must be a String for this cast.
            boolean isFavorite = !((String) menuItem.getTitle()).equals(getString(R.string.mark_unimportant));

            // The menu item changes at once, before the bookmark loader has saved the new state.
            setFavoriteMenuItem(menuItem, isFavorite);

            setFlashcardFavorite(isFavorite);
        }
    }
}
