/*
 * Shows a vertical list of categories and subcategories for building a custom quiz, with a single
 * start button that is enabled only while at least one entry is selected. Category data comes from
 * a loader built with the fragment's navigation item. onLoadFinished stores the list and
 * updateView passes it to the adapter. The fragment registers itself as the adapter's
 * SubmitButtonStateCallback, through which updateSubmitButtonState re-checks the selections.
 * Tapping the button passes the view to the adapter to create the quiz. A shared navigation layout
 * is reused with its previous and next buttons hidden.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.SubmitButtonStateCallback;
import com.qualadex.android.adapter.CustomQuizBuilderAdapter;
import com.qualadex.android.loader.CustomQuizBuilderLoader;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.RecyclerViewListDivider;

import java.util.ArrayList;

/**
 * A {@link Fragment} subclass showing the Custom Quiz builder.
 */
public class CustomQuizBuilderFragment extends BaseFragment implements
        SubmitButtonStateCallback {

    /**
     * Loader id used to route the loader callbacks; any other id goes to the base class.
     */
    private static final int LOADER_CUSTOM_QUIZZES_BUILDER = 100;

    private CustomQuizBuilderAdapter mAdapter;
    /**
     * Starts as an empty list rather than null, so updateSubmitButtonState can run from
     * onCreateView before loading finishes and leave the button disabled.
     */
    private ArrayList<CategoryInfo> mCategoryData =  new ArrayList<>();

    private Button mStartQuizButton;

    /**
     * Creates a new instance of a {@link CustomQuizBuilderFragment}.
     *
     * @param navigationItemAsset The selected navigation item.
     * @return {@link CustomQuizBuilderFragment}
     */
    public static CustomQuizBuilderFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        CustomQuizBuilderFragment customQuizBuilderFragment = new CustomQuizBuilderFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        customQuizBuilderFragment.setArguments(bundle);
        return customQuizBuilderFragment;
    }

    //region LIFECYCLE

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mLoaderManager.initLoader(LOADER_CUSTOM_QUIZZES_BUILDER, null, this);
    }

    @Override
    public void onClick(View view) {
        Debug.v();

        switch (view.getId()) {
            case R.id.lbl_flip:
                // R.id.lbl_flip is the start-quiz button set up in onCreateView.
                mAdapter.createCustomQuiz(view);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        setToolbarTitle(mContext.getString(R.string.custom_quiz_builder));

        mAdapter = new CustomQuizBuilderAdapter(mContext);
        // Registers this fragment to receive the adapter's SubmitButtonStateCallback calls.
        mAdapter.setSubmitButtonStateCallback(this);
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Debug.v();

        switch (id) {
            case LOADER_CUSTOM_QUIZZES_BUILDER:
                // The loader is built with this fragment's navigation item.
                return new CustomQuizBuilderLoader(mContext, mNavigationItemAsset);
            default:
                return super.onCreateLoader(id, args);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Debug.v();

        mView = inflater.inflate(R.layout.fragment_recycler_view, container, false);

        // Setup the recycler view.
        RecyclerView recyclerView = mView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new RecyclerViewListDivider(mContext));
        recyclerView.setAdapter(mAdapter);

        mStartQuizButton = mView.findViewById(R.id.lbl_flip);
        mStartQuizButton.setText(R.string.start_your_quiz);
        mStartQuizButton.setAllCaps(false);
        mStartQuizButton.setOnClickListener(this);
        // Runs after mStartQuizButton is assigned; otherwise the setEnabled call inside would have
        // no button to update.
        updateSubmitButtonState();

        // Show the navigation layout.
        View navigationButtons = mView.findViewById(R.id.navigation_buttons);
        // The navigation bar is shown, but only the start button in it stays visible.
        navigationButtons.setVisibility(View.VISIBLE);

        // Do not show the previous button.
        View previousButton = mView.findViewById(R.id.btn_previous);
        previousButton.setVisibility(View.GONE);

        // Do not show next button.
        View nextButton = mView.findViewById(R.id.btn_next);
        nextButton.setVisibility(View.GONE);

        return mView;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Debug.v();

        switch (loader.getId()) {
            case LOADER_CUSTOM_QUIZZES_BUILDER:
                // Replaces the list reference with the loader's result; the cast is unchecked.
                mCategoryData = (ArrayList<CategoryInfo>) data;
                // The loader id is passed as the mode, which updateView ignores.
                updateView(LOADER_CUSTOM_QUIZZES_BUILDER);
                break;
            default:
                super.onLoadFinished(loader, data);
                break;
        }
    }

    @Override
    public void submitAnswers() {
        Debug.v();
    }

    @Override
    public void updateSubmitButtonState() {
        // The button is enabled if any category or subcategory is selected, and both loops stop
        // once a match is found. Example: a first category that is unselected, with its second
        // subcategory selected, sets the flag inside the inner loop. The inner loop then breaks,
        // and the outer loop breaks at the start of its next pass. Because the check comes before
        // each assignment, a selected category still enters its inner loop, which breaks at once.
        boolean enableButton = false;
        for (CategoryInfo categoryInfo: mCategoryData) {
            if (enableButton) {
                break;
            }
            enableButton = categoryInfo.selected;
            for (CategoryInfo subcategoryInfo: categoryInfo.subcategoryInfos) {
                if (enableButton) {
                    break;
                }

                enableButton = subcategoryInfo.selected;
            }
        }

        mStartQuizButton.setEnabled(enableButton);
    }

    @Override
    public void updateView(int mode) {
        Debug.v();

        // Guards against a call made before onCreate has created the adapter.
        if (mAdapter != null) {
            mAdapter.setData(mCategoryData);
        }
    }

    //endregion
}
