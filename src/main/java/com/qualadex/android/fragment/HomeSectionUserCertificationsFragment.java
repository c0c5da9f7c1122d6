package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.adapter.HomeSectionUserCertificationsAdapter;
import com.qualadex.android.loader.HomeSectionBaseLoader;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Home screen section showing a row of cards, one per certification of the user, with its
 * progress and the questions waiting to be answered. The certifications are loaded by
 * {@link com.qualadex.android.loader.HomeSectionUserCertificationsLoader}.
 */
public class HomeSectionUserCertificationsFragment extends HomeSectionLoaderFragment {

  private HomeSectionUserCertificationsAdapter mAdapter;

  public static HomeSectionUserCertificationsFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
    Debug.v(navigationItemAsset);

    HomeSectionUserCertificationsFragment fragment = new HomeSectionUserCertificationsFragment();

    Bundle bundle = new Bundle();
    bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
    fragment.setArguments(bundle);

    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Debug.v();

    mAdapter = new HomeSectionUserCertificationsAdapter(mContext);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);

    //  Add the row of certification cards to the footer.
    RecyclerView recyclerView = new RecyclerView(mContext);
    recyclerView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
    recyclerView.setAdapter(mAdapter);
    mFooterView.addView(recyclerView);

    return view;
  }

  @Override
  protected void onDataLoaded(@NonNull HomeSectionBaseLoader.SectionLoaderData data) {
    super.onDataLoaded(data);
    Debug.v();

    mAdapter.setData(data.items);
    mFooterView.setVisibility(data.items.isEmpty() ? View.GONE : View.VISIBLE);
  }
}
