package com.qualadex.android.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.qualadex.android.Debug;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Home screen section showing a row of cards, one per certification. The cards are loaded by
 * {@link com.qualadex.android.loader.HomeSectionCertificationsLoader}.
 */
public class HomeSectionCertificationsFragment extends HomeSectionExtendedCardsFragment {

  public static HomeSectionCertificationsFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
    Debug.v(navigationItemAsset);

    HomeSectionCertificationsFragment fragment = new HomeSectionCertificationsFragment();

    Bundle bundle = new Bundle();
    bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
    fragment.setArguments(bundle);

    return fragment;
  }
}
