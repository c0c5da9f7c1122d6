/*
 * Steps a learner through a learning module: an intro screen, then each module section's start
 * view, its assets and its end view, then an end-of-module view. The loader delivers the module,
 * and mCurrentAsset, taken from it, holds the index path (module section, section asset, grouping
 * item). startCurrentAssetFragment turns that path into a fragment, a section title, an action
 * button label and a progress meter. Both advance callbacks go through nextAsset and the home
 * button goes through previousAsset, while back and a section index of -1 reload the module, which
 * lands on the intro again. Opening an asset saves its association state as false, a restart saves
 * every association as true, and analytics events mark start, resume, restart and completion.
 */
package com.qualadex.android.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.PagerNavigationCallbacks;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.fragment.LearningModuleFragment;
import com.qualadex.android.fragment.ModuleSectionFragment;
import com.qualadex.android.fragment.QuestionContainerFragment;
import com.qualadex.android.fragment.TopicFragment;
import com.qualadex.android.loader.LearningModuleLoader;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.AssetAssociation;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.GroupingAssetAssociation;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.ModuleSectionAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.ui.CustomCoordinatorLayout;
import com.qualadex.android.ui.ProgressMeter;

import java.util.ArrayList;
import java.util.HashMap;

public class LearningModuleActivity extends BaseActivity implements CustomCoordinatorLayout.ViewActions, PagerNavigationCallbacks,
        LoaderManager.LoaderCallbacks<LearningModuleAsset> {

    /**
     * Set only when onLoadFinished gets a non-null module; every navigation method dereferences
     * it.
     */
    private LearningModuleAsset mLearningModuleAsset;
    /**
     * Index path into mLearningModuleAsset. The module section index runs from -1 (reload) to the
     * section count (end view), and the section asset index runs from -1 (section start) to the
     * asset count (section end).
     */
    private LearningModuleAsset.CurrentAsset mCurrentAsset;
    private CustomCoordinatorLayout mCustomCoordinatorLayout;
    private TextView mModuleSectionTitle;
    private View mProgressMeterHolder;
    private ProgressMeter mProgressMeter;

    private void doModuleIntroTasks() {
        // The indices are read before any reset, so the resumed event describes where the learner
        // left off.
        int moduleSectionIndex = mCurrentAsset.getModuleSectionIndex();
        int sectionAssetIndex = mCurrentAsset.getSectionAssetIndex();
        // A completed module is reset first, so the startCurrentAssetFragment call that follows
        // opens from the indices that resetLearningModuleStates sets.
        if (mLearningModuleAsset.isCompleted()) {
            resetLearningModuleStates();
            Analytics.getInstance().trackEvent(R.string.event_restarted_learning_module, setupLearningModuleAnalyticsProperties(null));
        } else {
            // Section 0 with asset index -1 is the first screen after the intro, so nothing has
            // been visited yet.
            if (moduleSectionIndex == 0 && sectionAssetIndex == -1) {
                Analytics.getInstance().trackEvent(R.string.event_started_learning_module, setupLearningModuleAnalyticsProperties(null));
            } else {
                // Relies on sectionAssetIndex being a valid position in that section's asset list.
                AssetAssociation assetAssociation = mLearningModuleAsset.getModuleSectionAssets().get(moduleSectionIndex).getSectionAssets().get(sectionAssetIndex);
                // Refine to GroupingAssetAssociation if necessary
                if (assetAssociation instanceof GroupingAssetAssociation) {
                    GroupingAssetAssociation groupingAssetAssociation = (GroupingAssetAssociation) assetAssociation;
                    // For a grouping, the event names the inner item at the grouping index rather
                    // than the grouping itself.
                    assetAssociation = groupingAssetAssociation.getGroupingAssetAssociations().get(mCurrentAsset.getGroupingAssetIndex());
                }
                Analytics.getInstance().trackEvent(R.string.event_resumed_learning_module, setupLearningModuleAnalyticsProperties(assetAssociation));
            }
        }
    }

    @SuppressWarnings("ConstantConditions")
    private boolean isLearningModuleIntroVisible() {
        // The end-of-module view is also a LearningModuleFragment. The index check tells the two
        // apart, since at the end the module section index equals the section count.
        return mFragmentManager.findFragmentById(R.id.container) instanceof LearningModuleFragment &&
                mCurrentAsset.getModuleSectionIndex() < mLearningModuleAsset.getModuleSectionAssets().size();
    }

    private void nextAsset() {
        // From the intro the stored position opens as it is, without incrementing, so Start and
        // Resume land on the saved asset.
        if (isLearningModuleIntroVisible()) {
            doModuleIntroTasks();
        } else {
            mCurrentAsset.incrementAssetIndex();
        }
        startCurrentAssetFragment();
    }

    private void previousAsset() {
        // startCurrentAssetFragment interprets whatever index path the decrement produces,
        // including its -1 and section-count cases.
        mCurrentAsset.decrementAssetIndex();
        startCurrentAssetFragment();
    }

    private void resetLearningModuleStates() {
        // Iterate modules
        for (ModuleSectionAsset moduleSectionAsset : mLearningModuleAsset.getModuleSectionAssets()) {
            // Iterate assets in current module
            for (AssetAssociation assetAssociation : moduleSectionAsset.getSectionAssets()) {
                // For groupings, only the inner items are saved, not the grouping's own
                // association. This matches startCurrentAssetFragment, which also saves the inner
                // item's id for a grouping.
                if (assetAssociation instanceof GroupingAssetAssociation) {
                    for (AssetAssociation groupedAssetAssociation : ((GroupingAssetAssociation) assetAssociation).getGroupingAssetAssociations()) {
                        AssetHelper.saveAssetAssociationState(this, groupedAssetAssociation.getId(), true);
                    }
                } else {
                    AssetHelper.saveAssetAssociationState(this, assetAssociation.getId(), true);
                }
            }
        }
        // Moves the index path to module section 0, so the restart begins at the first section.
        mCurrentAsset.setIndices(0, null, null);
    }
    
    private void setActionButtonText(@StringRes int titleResId) {
        // Defaults to hiding the progress meter, which fits every screen except a topic inside a
        // grouping.
        setActionButtonText(titleResId, true);
    }

    private void setActionButtonText(@StringRes int titleResId, boolean hideProgress) {
        mCustomCoordinatorLayout.updateButtonSecondary(getString(titleResId));
        mCustomCoordinatorLayout.setToolbarVisibility(View.VISIBLE);
        if (hideProgress) {
            mProgressMeterHolder.setVisibility(View.GONE);
            mProgressMeter.clearProgressBar();
        }
    }

    private void setModuleSectionTitle(@Nullable String title) {
        // Null and empty titles both hide the label and blank its text.
        if (TextUtils.isEmpty(title)) {
            mModuleSectionTitle.setVisibility(View.GONE);
            mModuleSectionTitle.setText("");
        } else {
            mModuleSectionTitle.setText(title);
            mModuleSectionTitle.setVisibility(View.VISIBLE);
        }
    }

    private void setProgressMeter(int progress, int max, boolean hideToolbar) {
        // updateProgressNumber takes progress then max, while updateProgressBar takes max then
        // progress. For the third of five items, both get 3 and 5 in their own order.
        mProgressMeter.updateProgressNumber(progress, max);
        mProgressMeter.updateProgressBar(true, max, progress);
        mProgressMeterHolder.setVisibility(View.VISIBLE);
        // The toolbar is hidden only for flashcards; topics keep it visible for the Next button.
        if (hideToolbar) {
            mCustomCoordinatorLayout.setToolbarVisibility(View.GONE);
        }
    }

    @NonNull
    private HashMap<String, String> setupLearningModuleAnalyticsProperties(@Nullable AssetAssociation assetAssociation) {
        // Module id and title go on every event. The asset id and type are added only when an
        // association is passed, as for the resumed event.
        HashMap<String, String> properties = new HashMap<>();
        // Learning module properties
        properties.put(getString(R.string.property_learning_module_id), String.valueOf(mLearningModuleAsset.getId()));
        properties.put(getString(R.string.property_learning_module_title), mLearningModuleAsset.getTitle());
        // Optional inner asset properties
        if (assetAssociation != null) {
            // These are the getAssetBId and getAssetBType values, not the association's own id.
            properties.put(getString(R.string.property_asset_id), String.valueOf(assetAssociation.getAssetBId()));
            properties.put(getString(R.string.property_asset_type), assetAssociation.getAssetBType());
        }
        return properties;
    }

    private Fragment setupTopicFragment(@NonNull NavigationItemAsset navigationItemAsset, @NonNull AssetAssociation assetAssociation) {
        // Update syncable asset
        TopicAsset topicAsset = new TopicAsset();
        // The syncable asset is a bare TopicAsset that carries only the id from getAssetBId.
        topicAsset.setId(assetAssociation.getAssetBId());
        mCustomCoordinatorLayout.setSyncableAsset(topicAsset);

        // Update navigation item asset with resource id
        navigationItemAsset.setResourceId(assetAssociation.getAssetBId());

        // The shared navigation item now carries the topic id as its resource id, so TopicFragment
        // receives both the destination the caller set and this id.
        return TopicFragment.newInstance(navigationItemAsset);
    }

    /**
     * Starts the current module section sub asset fragment, capture state and use to setup UI.
     */
    private void startCurrentAssetFragment() {
        // The branches below read the index path in order: reload, module end, past the end,
        // section start, section end, then a real asset.
        Debug.v("Current index path: %s", mCurrentAsset);
        // Fragment to start
        Fragment fragment = null;

        ArrayList<ModuleSectionAsset> moduleSectionAssets = mLearningModuleAsset.getModuleSectionAssets();
        int moduleSectionIndex = mCurrentAsset.getModuleSectionIndex();
        int sectionAssetIndex = mCurrentAsset.getSectionAssetIndex();
        // fragment stays null on this branch and on the finish branch, and is still passed to
        // commitFragment at the end. A reload finishes in onLoadFinished, which shows the intro
        // from the fresh module.
        if (moduleSectionIndex == -1) {
            // Refresh data
            mLoaderManager.restartLoader(0, null, this);
        } else if (moduleSectionIndex == moduleSectionAssets.size()) {
            // End of module
            fragment = LearningModuleFragment.newInstance(mLearningModuleAsset, true);
            setModuleSectionTitle(null);
            // The completed event is sent every time this end view is built.
            setActionButtonText(R.string.finish);

            // Completed current Learning module.
            Analytics.getInstance().trackEvent(R.string.event_completed_learning_module, setupLearningModuleAnalyticsProperties(null));
        } else if (moduleSectionIndex > moduleSectionAssets.size()) {
            // Past the end of the module, close
            finish();
        } else if (sectionAssetIndex == -1) {
            // Module section start view
            fragment = ModuleSectionFragment.newInstance(moduleSectionAssets.get(moduleSectionIndex), false);
            setModuleSectionTitle(null);
            setActionButtonText(R.string.next);
        } else {
            ModuleSectionAsset moduleSectionAsset = moduleSectionAssets.get(moduleSectionIndex);
            ArrayList<AssetAssociation> assetAssociations = moduleSectionAsset.getSectionAssets();
            // An index equal to the asset count means every asset in the section has been passed,
            // so the section's end view (flag true) is shown.
            if (sectionAssetIndex == assetAssociations.size()) {
                // End of module section
                fragment = ModuleSectionFragment.newInstance(moduleSectionAsset, true);
                setModuleSectionTitle(null);
                setActionButtonText(R.string.next);
            } else {
                AssetAssociation assetAssociation = assetAssociations.get(sectionAssetIndex);
                // Defaults to the section association's id. For a grouping it is replaced by the
                // inner item's id.
                int resumableAssetId = assetAssociation.getId();

                // Common setup for other fragment types
                NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                navigationItemAsset.setNavigationDestination("internal_learning_module_asset");
                // The module id, as a string, is the extra source for every asset opened from
                // here.
                navigationItemAsset.setExtraSource(String.valueOf(mLearningModuleAsset.getId()));

                // Update title for current asset to begin
                setModuleSectionTitle(moduleSectionAsset.getTitle());

                String assetType = assetAssociation.getAssetBType();
                // Only Grouping and Topic are handled. Any other type leaves fragment null, but
                // the association state below is still saved.
                switch (assetType) {
                    case "Grouping":
                        // An association typed Grouping must be a GroupingAssetAssociation for
                        // this cast to succeed.
                        ArrayList<AssetAssociation> groupingAssetAssociations = ((GroupingAssetAssociation) assetAssociation).getGroupingAssetAssociations();
                        int groupingAssetIndex = mCurrentAsset.getGroupingAssetIndex();
                        boolean hideToolbar = false;
                        // The grouping index must be a valid position in this grouping's item
                        // list.
                        AssetAssociation groupingAssetAssociation = groupingAssetAssociations.get(groupingAssetIndex);
                        resumableAssetId = groupingAssetAssociation.getId();
                        String groupingAssetType = groupingAssetAssociation.getAssetBType();
                        switch (groupingAssetType) {
                            // Flashcards hide the toolbar and leave the action button label
                            // unchanged; flashcardReviewed advances instead of the button.
                            case "V3Flashcard":
                                navigationItemAsset.setExtraString("key_unlock_rationale");
                                FlashcardAsset flashcardAsset = new FlashcardAsset();
                                flashcardAsset.setId(groupingAssetAssociation.getAssetBId());
                                // The flashcard's category id is set to the inner association's
                                // id.
                                flashcardAsset.setCategoryId(groupingAssetAssociation.getId());
                                Debug.v("Starting grouping flashcard item: %s; index: %s", flashcardAsset, groupingAssetIndex);
                                fragment = QuestionContainerFragment.newInstance(groupingAssetIndex, navigationItemAsset, flashcardAsset, false, false);
                                hideToolbar = true;
                                break;
                            case "Topic":
                                Debug.v("Start grouping topic id: %d; index: %s", groupingAssetAssociation.getAssetBId(), groupingAssetIndex);
                                fragment = setupTopicFragment(navigationItemAsset, groupingAssetAssociation);
                                // false keeps the progress meter, which setProgressMeter then
                                // shows.
                                setActionButtonText(R.string.next, false);
                                break;
                        }
                        // Progress is one-based: the first item (index 0) of four shows 1 of 4.
                        setProgressMeter(groupingAssetIndex + 1, groupingAssetAssociations.size(), hideToolbar);
                        break;
                    case "Topic":
                        Debug.v("Start topic id: %d", assetAssociation.getAssetBId());
                        fragment = setupTopicFragment(navigationItemAsset, assetAssociation);
                        // A standalone topic uses the default, which hides any grouping progress
                        // meter left from before.
                        setActionButtonText(R.string.next);
                        break;
                }
                // Saved as false for the opened asset; resetLearningModuleStates writes true for
                // the same ids.
                AssetHelper.saveAssetAssociationState(this, resumableAssetId, false);
            }
        }
        Debug.v("Fragment to start: %s", fragment);
        FragmentFactory.commitFragment(mFragmentManager, fragment);
    }

    private void startLearningModuleIntro() {
        // false selects the intro form of LearningModuleFragment; the end view uses true.
        FragmentFactory.commitFragment(mFragmentManager, LearningModuleFragment.newInstance(mLearningModuleAsset, false));
        // Sets the current state of action button
        if (mLearningModuleAsset.isCompleted()) {
            setActionButtonText(R.string.restart);
        } else if (mCurrentAsset.getModuleSectionIndex() == 0 && mCurrentAsset.getSectionAssetIndex() == -1) {
            setActionButtonText(R.string.start);
        } else {
            setActionButtonText(R.string.resume);
        }
        setModuleSectionTitle(null);
    }

    @Override
    public void sendMenuAnalytics(int moduleSection) {
        // Stub
    }

    @Override
    public void onMenuItemSelected(@NonNull NavigationItemAsset navigationItemAsset) {
        // Stub
    }

    @Override
    public void onButtonSecondaryClick(@NonNull AssetAssociable assetAssociable) {
        // Transitions from content views (topic), to next, just call next asset.
        Debug.v("Go to next asset from non-flashcard asset");
        nextAsset();
    }

    @Override
    public void onButtonPrimaryClick() {
        // Not used here
    }

    @Override
    public void onButtonAssetTrayClick() {
        // Not used here
    }

    @Override
    public void setToolbarTitle(@Nullable String title) {
        // Not used here
    }

    /**
     * The reviewed category is ignored; only the position advances, the same way the secondary
     * button does for topics.
     */
    @Override
    public void flashcardReviewed(CategoryAsset categoryAsset) {
        // Transitions from flashcard, to next, just call next asset.
        Debug.v("Go to next asset from flashcard asset");
        nextAsset();
    }

    @Override
    public void modelNext() {
        // Not used here
    }

    @Override
    public void modelPrevious() {
        // Not used here
    }

    @Override
    public void enableSwiping() {
        // Not used here
    }

    @Override
    public void disableSwiping() {
        // Not used here
    }

    @Override
    public void flashcardColor(int color, int viewPagerHeight) {
        // Not used here
    }

    @Override
    public void flashcardFlip(int viewPagerHeight, FlashcardAsset flashcardAsset, CategoryAsset categoryAsset) {
        // Not used here
    }

    @Override
    public int getContentView() {
        return R.layout.activity_learning_module;
    }

    @Override
    public void onBackPressed() {
        // From the intro, close; otherwise reload the module, which returns to the intro.
        if (isLearningModuleIntroVisible()) {
            finish();
        } else {
            // The restart ends in onLoadFinished, which rebuilds mCurrentAsset from the reloaded
            // module and commits the intro.
            mLoaderManager.restartLoader(0, null, this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get all the module assets necessary
        mLoaderManager.initLoader(0, null, this);

        mCustomCoordinatorLayout = findViewById(R.id.coordinator_layout);
        mCustomCoordinatorLayout.setupMenu(3, null, this);
        mModuleSectionTitle = findViewById(R.id.module_section_title);
        mProgressMeterHolder = findViewById(R.id.progress_meter_holder);
        mProgressMeter = findViewById(R.id.progress_meter);
        mProgressMeter.setColors(LearningModuleActivity.this, R.color.accent_four);
    }

    @NonNull
    @Override
    public Loader<LearningModuleAsset> onCreateLoader(int id, @Nullable Bundle args) {
        // The module is looked up by the resource id of the navigation item that opened this
        // activity.
        return new LearningModuleLoader(this, mNavigationItemAsset.getResourceId());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    @Override
    public void onLoaderReset(@NonNull Loader<LearningModuleAsset> loader) {
        Debug.v("Learning module loader reset");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home steps back within the module unless the intro is showing.
            if (isLearningModuleIntroVisible()) {
                finish();
            } else {
                previousAsset();
            }
            return false;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onLoadFinished(@NonNull Loader<LearningModuleAsset> loader, @Nullable LearningModuleAsset learningModuleAsset) {
        // A null result is ignored, and nothing is shown or changed.
        if (learningModuleAsset != null) {
            mLearningModuleAsset = learningModuleAsset;
            // The index path comes from the loaded module, so each reload replaces any position
            // changed in memory with what the module reports.
            mCurrentAsset = mLearningModuleAsset.getCurrentAsset();
            super.setToolbarTitle(mLearningModuleAsset.getTitle());
            startLearningModuleIntro();
        }
    }
}
