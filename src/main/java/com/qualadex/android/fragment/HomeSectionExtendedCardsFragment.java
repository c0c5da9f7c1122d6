package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.adapter.HomeSectionExtendedCardsAdapter;
import com.qualadex.android.loader.HomeSectionBaseLoader;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Home screen section showing its items as a horizontal row of cards (categories, topics,
 * attachments, mnemonics, custom quizzes...), above the section's footer.
 */
public class HomeSectionExtendedCardsFragment extends HomeSectionLoaderFragment {

  private HomeSectionExtendedCardsAdapter mAdapter;

  private RecyclerView mRecyclerView;

  public static HomeSectionExtendedCardsFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
    Debug.v(navigationItemAsset);

    HomeSectionExtendedCardsFragment fragment = new HomeSectionExtendedCardsFragment();

    Bundle bundle = new Bundle();
    bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
    fragment.setArguments(bundle);

    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Debug.v();

    mAdapter = new HomeSectionExtendedCardsAdapter(mContext, mNavigationItemAsset);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);

    //  Add the row of cards right above the footer, which subclasses fill with their own views.
    mRecyclerView = new RecyclerView(mContext);
    mRecyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
    mRecyclerView.setAdapter(mAdapter);
    mRecyclerView.setVisibility(View.GONE);
    new GravitySnapHelper(Gravity.START).attachToRecyclerView(mRecyclerView);

    ViewGroup sectionView = (ViewGroup) mFooterView.getParent();
    sectionView.addView(mRecyclerView, sectionView.indexOfChild(mFooterView));

    return view;
  }

  @Override
  protected void onDataLoaded(@NonNull HomeSectionBaseLoader.SectionLoaderData data) {
    super.onDataLoaded(data);
    Debug.v("items: %d", data.items.size());

    mAdapter.setData(data.items);
    mRecyclerView.setVisibility(data.items.isEmpty() ? View.GONE : View.VISIBLE);
  }
}
