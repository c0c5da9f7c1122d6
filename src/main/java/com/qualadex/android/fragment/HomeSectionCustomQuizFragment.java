package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.loader.HomeSectionBaseLoader;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.HashMap;

/**
 * This fragment is used to generate a section view for a custom quiz.
 */
public class HomeSectionCustomQuizFragment extends HomeSectionExtendedCardsFragment {

  private int mQuizLimit = 25;

  public static HomeSectionCustomQuizFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
    Debug.v(navigationItemAsset);

    HomeSectionCustomQuizFragment fragment = new HomeSectionCustomQuizFragment();

    Bundle bundle = new Bundle();
    bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
    fragment.setArguments(bundle);

    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Debug.v();

    // The field's initial 25 is passed as the fallback value, so it stays the limit when the
    // product variable gives back that default.
    mQuizLimit = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.custom_quiz_limit), mQuizLimit);
  }

  @Override
  protected void onDataLoaded(@NonNull HomeSectionBaseLoader.SectionLoaderData data) {
    super.onDataLoaded(data);
    Debug.v();

    setupView(data.items.size());
  }

  /**
   * Setup the footer view with a custom button that navigates the user to a custom quiz generator.
   */
  private void setupView(int numberOfQuizzes) {
    Debug.v("numberOfQuizzes: %d", numberOfQuizzes);

    // onDataLoaded can run again when the loader delivers new data, so the footer is cleared first
    // to avoid stacking views.
    LayoutInflater inflater = LayoutInflater.from(mContext);

    //  Remove previous views in the footer container.
    mFooterView.removeAllViews();

    //  Inflate the view that needs to be setup.
    View view;

    // With no quizzes yet, a full footer with title and subtitle is shown; otherwise only a
    // compact button. Both layouts must contain btn_create_quiz, because it is looked up in either
    // one below.
    if (numberOfQuizzes == 0) {
      //  Inflate the custom quiz footer layout.
      view = inflater.inflate(R.layout.home_section_custom_quiz_footer, mFooterView, false);

      //  Populate the title in the footer.
      TextView textHeader = view.findViewById(R.id.title);
      String headerText = mContext.getString(R.string.custom_quiz_header_text);
      // The resource string is used as the product variable key. The layout's own text is replaced
      // only when a value is found.
      headerText = AssetHelper.loadProductVar(mContext, headerText, null);
      if (headerText != null) {
        textHeader.setText(headerText);
      }

      //  Populate the subtitle in the footer.
      TextView textDetail = view.findViewById(R.id.subtitle);
      String detailText = mContext.getString(R.string.custom_quiz_detail_text);
      detailText = AssetHelper.loadProductVar(mContext, detailText, null);
      if (detailText != null) {
        textDetail.setText(detailText);
      }
    } else {
      //  Inflate the simple button layout.
      view = inflater.inflate(R.layout.view_custom_quiz_button, mFooterView, false);
    }

    // Read once, when the footer is built, for the lock icon and description; the click handler
    // checks the purchase state again at click time.
    boolean purchased = mNavigationItemAsset.isPurchased();
    Debug.v("purchased: %b", purchased);

    Button button = view.findViewById(R.id.btn_create_quiz);

    button.setCompoundDrawablesWithIntrinsicBounds(0, 0, purchased ? 0 : R.drawable.icon_lock_card, 0);
    button.setContentDescription(mContext.getString(purchased ? R.string.view : R.string.lock));
    button.setOnClickListener(v -> {
      Debug.v();
      if (mNavigationItemAsset.isPurchased()) {
        // Opens the builder only while fewer quizzes exist than mQuizLimit: with a limit of 25, 24
        // existing quizzes opens it and 25 shows the limit dialog.
        if (!mNavigationItemAsset.isPurchased() || mQuizLimit > numberOfQuizzes) {
          // Navigation asset to be adjusted for quiz builder screen.
          NavigationItemAsset asset = new NavigationItemAsset();
          // The new asset carries only the destination and the resource id of this section.
          asset.setNavigationDestination("internal_user_quiz_builder");
          asset.setResourceId(mNavigationItemAsset.getResourceId());

          // Requires mContext to be an Activity.
          FragmentFactory.setFragment((Activity) mContext, asset);

          // Log event for custom quiz builder
          Analytics.getInstance().trackEvent(R.string.event_create_custom_quiz_from_home_screen);
        } else {
          new CustomDialogFragment.Builder(mContext)
              .setTitle(R.string.custom_quiz_limit_reached_title)
              .setSubTitle(Html.fromHtml(mContext.getString(R.string.custom_quiz_limit_reached_subtitle)))
              .setPositiveButton(R.string.got_it, (dialog, which) -> {
                Debug.v();
                // After the user acknowledges the limit, navigation goes to this section's own
                // asset.
                FragmentFactory.setFragment((Activity) mContext, mNavigationItemAsset);
              })
              .create()
              .show();
        }
      } else {
        //  Navigate user to the upgrade screen.
        FragmentFactory.showUpgradeScreen(mContext, mContext.getString(R.string.property_upgrade_screen_source_home_screen_quiz_builder_button), null);

        HashMap<String, String> properties = new HashMap<>();
        properties.put(mContext.getString(R.string.property_navigation_item_id), String.valueOf(mNavigationItemAsset.getId()));

        // Log the event for this locked feature.
        Analytics.getInstance().trackEvent(R.string.event_selected_locked_feature, properties);
      }
    });

    //  Add the inflated view to the empty footer view and display it.
    mFooterView.addView(view);
    mFooterView.setVisibility(View.VISIBLE);
  }
}
