/*
 * Loads each home section's content through a single loader and hands the result to the section.
 * onActivityCreated registers the loader, onCreateLoader picks the loader class from the
 * navigation item's destination, and onLoadFinished writes the subtitle and then calls the
 * onDataLoaded hook that subclasses override to build their content.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.qualadex.android.Debug;
import com.qualadex.android.loader.HomeSectionAttachmentsLoader;
import com.qualadex.android.loader.HomeSectionBaseLoader;
import com.qualadex.android.loader.HomeSectionCertificationsLoader;
import com.qualadex.android.loader.HomeSectionCustomQuizLoader;
import com.qualadex.android.loader.HomeSectionFlashcardCategoriesLoader;
import com.qualadex.android.loader.HomeSectionMnemonicsLoader;
import com.qualadex.android.loader.HomeSectionNavigationGroupLoader;
import com.qualadex.android.loader.HomeSectionTopicsLoader;
import com.qualadex.android.loader.HomeSectionUserCertificationsLoader;

/**
 * This class is used to provide common layout and functionality for
 * home section fragments.
 */
public abstract class HomeSectionLoaderFragment extends HomeSectionFragment {

  private static final int LOADER_DATA = 100;

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // initLoader reuses a loader already registered under this id, for example after a
    // configuration change, and only calls onCreateLoader when none exists.
    mLoaderManager.initLoader(LOADER_DATA, null, this);
  }

  @Override
  public Loader onCreateLoader(int loaderId, Bundle args) {
    Debug.v();

    switch (loaderId) {
      case LOADER_DATA:
        // Several category-style destinations share the flashcard categories loader; destinations
        // not listed here fall through to the superclass.
        switch (mNavigationItemAsset.getNavigationDestination()) {
          case "flashcard_categories":
          case "flashcards":
          case "term_categories":
          case "quiz_categories":
          case "attachment_categories":
          case "quizzes":
          case "web_page_categories":
          case "mnemonic_categories":
          case "topic_categories":
            return new HomeSectionFlashcardCategoriesLoader(mContext, mNavigationItemAsset);
          case "custom_quiz":
            return new HomeSectionCustomQuizLoader(mContext, mNavigationItemAsset);
          case "topics":
            return new HomeSectionTopicsLoader(mContext, mNavigationItemAsset);
          case "attachments":
            return new HomeSectionAttachmentsLoader(mContext, mNavigationItemAsset);
          case "user_certifications":
            return new HomeSectionUserCertificationsLoader(mContext, mNavigationItemAsset);
          case "certifications":
            return new HomeSectionCertificationsLoader(mContext, mNavigationItemAsset);
          case "navigation_group":
            return new HomeSectionNavigationGroupLoader(mContext, mNavigationItemAsset);
          case "mnemonics":
            return new HomeSectionMnemonicsLoader(mContext, mNavigationItemAsset);
        }
        break;
    }

    return super.onCreateLoader(loaderId, args);
  }

  @Override
  public void onLoadFinished(Loader loader, Object data) {
    Debug.v();

    switch (loader.getId()) {
      case LOADER_DATA:
        // The cast assumes the loader for this id delivers SectionLoaderData, which carries the
        // subtext and the items list.
        HomeSectionBaseLoader.SectionLoaderData sectionLoaderData = (HomeSectionBaseLoader.SectionLoaderData) data;

        // mSubtitleView is only bound in setupHeader, so this guards against it being unset.
        if (mSubtitleView != null) {
          mSubtitleView.setText(sectionLoaderData.subtext);
        }

        onDataLoaded(sectionLoaderData);
        break;
      default:
        super.onLoadFinished(loader, data);
        break;
    }
  }

  /**
   * Called once the section data has been loaded.
   */
  protected void onDataLoaded(@NonNull HomeSectionBaseLoader.SectionLoaderData data) {
    // Empty by default; an overriding subclass receives the data after the subtitle is set, as the
    // custom quiz section does when it counts data.items to pick its footer.
    Debug.v();
  }
}
