/*
 * Builds the shared frame of a home-screen section: onCreateView inflates the section layout,
 * binds the footer container, then fills the header from the navigation item asset and wires the
 * header tap. The header shows an optional remote icon, a title taken from the asset extras or
 * else its name, and a button label chosen by purchase state and destination. Tapping the header
 * either opens the item's destination or, when the item is locked, the upgrade screen. Subclasses
 * extend setupHeader and setupHeaderButton and use the protected view fields, which stay null
 * until onCreateView has run.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.squareup.picasso.Picasso;

/**
 * This class is used to provide common layout and functionality for
 * home section fragments.
 */
public class HomeSectionFragment extends BaseFragment {

  /**
   * Footer container for section-specific content; this class only binds it, and subclasses clear,
   * fill and show it, as the custom quiz section does.
   */
  protected FrameLayout mFooterView;

  protected ImageView mIconView;

  /**
   * Filled with the loaded subtitle text by HomeSectionLoaderFragment; this class never sets its
   * text.
   */
  protected TextView mSubtitleView;

  protected TextView mTitleView;

  protected TextView mViewAllButton;

  protected View mViewHeader;

  public static HomeSectionFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
    Debug.v();

    HomeSectionFragment fragment = new HomeSectionFragment();

    Bundle bundle = new Bundle();
    bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
    fragment.setArguments(bundle);

    return fragment;
  }

  /**
   * Returns the text resource for the header button, based on purchase state and destination.
   */
  private int getViewTextResourceId() {
    // Three outcomes: locked items always read "unlock", purchased list-style destinations read
    // "view all", and any other purchased destination, such as "bookmarks", reads "view".
    int textResourceId;

    if (mNavigationItemAsset.isPurchased()) {
      switch (mNavigationItemAsset.getNavigationDestination()) {
        case "flashcard_categories":
        case "terminology":
        case "exam_strategy":
        case "flashcards":
        case "topics":
        case "web_pages":
        case "attachments":
        case "term_categories":
        case "messages":
        case "quiz_categories":
        case "study_strategy":
        case "attachment_categories":
        case "quizzes":
        case "web_page_categories":
        case "mnemonic_categories":
        case "topic_categories":
        case "navigation_group":
        case "mnemonics":
          textResourceId = R.string.view_all;
          break;
        default:
          textResourceId = R.string.view;
          break;
      }
    } else {
      textResourceId = R.string.unlock;
    }

    return textResourceId;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
    Debug.v();

    mView = inflater.inflate(R.layout.home_section_view, container, false);

    mFooterView = mView.findViewById(R.id.home_section_footer);

    // setupHeader must run first, because it assigns mViewHeader and mViewAllButton, which
    // setupHeaderButton dereferences.
    setupHeader();
    setupHeaderButton();

    return mView;
  }

  @Override
  public void onClick(View v) {
  }

  @Override
  public void updateView(int syncMode) {
    Debug.v();
  }

  protected void setupHeader() {
    Debug.v();

    //  Get a reference to the header components.
    mViewHeader = mView.findViewById(R.id.view_header);
    mViewHeader.setContentDescription(mContext.getString(R.string.section_x, mNavigationItemAsset.getName()));
    mIconView = mView.findViewById(R.id.icon);
    mTitleView = mView.findViewById(R.id.text);
    mSubtitleView = mView.findViewById(R.id.subtext);
    mViewAllButton = mView.findViewById(R.id.view_button);

    Bundle extras = mNavigationItemAsset.getExtraBundle();

    //  Setup the home section icon.
    String iconPath = extras.getString("key_icon_path");
    // With no icon path the icon keeps whatever visibility the layout gives it; Picasso loads the
    // image asynchronously into the view.
    if (!TextUtils.isEmpty(iconPath)) {
      mIconView.setVisibility(View.VISIBLE);
      Picasso.get()
          .load(iconPath)
          .into(mIconView);
    }

    //  Setup the home section title/text.
    String widgetName = extras.getString("key_widget_name");
    // Falls back to the asset name when the extras carry no widget name or an empty one.
    if (TextUtils.isEmpty(widgetName)) {
      widgetName = mNavigationItemAsset.getName();
    }
    mTitleView.setText(widgetName);
    mTitleView.setTypeface(null, Typeface.BOLD);

    //  Setup the home section header button.
    mViewAllButton.setVisibility(View.VISIBLE);

    //  Set appropriate padding around header view.
    int padding = mContext.getResources().getDimensionPixelSize(R.dimen.global_padding_small);
    mViewHeader.setPadding(0, padding, 0, padding);
  }

  protected void setupHeaderButton() {
    Debug.v();

    //  Setup the button in the header section.
    mViewAllButton.setText(getViewTextResourceId());
    mViewAllButton.setVisibility(View.VISIBLE);
    // The listener sits on the whole header row rather than on the button text, so tapping
    // anywhere in the header triggers it.
    mViewHeader.setOnClickListener(v -> {
      Debug.v();

      //  If the item is not purchased and not "bookmarks" navigate the user to
      //  upgrade screen. Bookmarks are freely available to all users.
      if (mNavigationItemAsset.isPurchased() || "bookmarks".equals(mNavigationItemAsset.getNavigationDestination())) {
        //  For topics, clear the extra string before navigating.
        if (NavigationDestination.isTopic(mNavigationItemAsset.getNavigationDestination())) {
          // Clears the extra string on the shared asset object itself, so the change persists for
          // later taps too.
          mNavigationItemAsset.setExtraString(null);
        }

        FragmentFactory.setFragment((Activity) mContext, mNavigationItemAsset);
      } else {
        // Locked items go to the upgrade screen, with a source string formatted from the asset id
        // to record which section sent the user.
        FragmentFactory.showUpgradeScreen(
            mContext,
            mContext.getString(R.string.property_upgrade_screen_source_home_screen_nav_item_header_x, mNavigationItemAsset.getId()),
            null);
      }
    });
  }
}
