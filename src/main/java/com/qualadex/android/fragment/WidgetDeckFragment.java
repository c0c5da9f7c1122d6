/*
 * Shows a dashboard widget as vertical rows of decks, each row a header with the deck image and
 * title above a horizontally snapping list of its cards. onActivityCreated starts a
 * DecksAndCardsLoader with the fragment's own arguments, and the super call also starts the base
 * loader 0, whose results fall through to the base onLoadFinished. When the deck list arrives,
 * createDecksAndCards rebuilds mDecksContainer from scratch, skipping decks without cards, and
 * wires each header tap to open its deck and record an analytics event.
 * HorizontalSpaceItemDecoration spaces the cards in each row.
 */
package com.qualadex.android.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.adapter.CardsAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.DecksAndCardsLoader;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

/**
 * Display a widget as rows of decks, each with a horizontal list of its cards.
 */
public class WidgetDeckFragment extends WidgetBaseFragment
{
    // edit these if more loaders are needed...
    private final static int LOADER_DECKS_AND_CARDS = 100;

    /**
     * Parent of the per-deck rows; set in onCreateView and emptied at the start of every rebuild.
     */
    private ViewGroup mDecksContainer;

    // ****** Constructor ****** //

    public WidgetDeckFragment()
    {
        // reflection
    }

    // ****** Overridden methods ****** //

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // super.onActivityCreated has already started loader 0; passing getArguments() gives
        // DecksAndCardsLoader the bundle that holds the navigation item and the dashboard widget.
        mLoaderManager.initLoader(LOADER_DECKS_AND_CARDS, getArguments(), this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Debug.v();
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle bundle)
    {
        Debug.v();

        switch (id)
        {
            case LOADER_DECKS_AND_CARDS:
                // Any other id, including the base loader 0, falls back to the base class, which
                // builds a WidgetLoader.
                return new DecksAndCardsLoader(mContext, bundle);
            default:
                return super.onCreateLoader(id, bundle);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        mView = inflater.inflate(R.layout.fragment_widget_deck, container, false);

        // setup needs mView, so it runs after the inflate; the widget type it receives is the same
        // string that later picks each header's visibility.
        setup(mDashboardWidgetAsset.getWidgetType());

        mDecksContainer = mView.findViewById(R.id.decks_container);

        return mView;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data)
    {
        int id = loader.getId();
        Debug.v(id);

        switch (id)
        {
            case LOADER_DECKS_AND_CARDS:
                // The result is cast unchecked, so this loader is expected to deliver a non-null
                // ArrayList of DeckAsset.
                createDecksAndCards((ArrayList<DeckAsset>)data);
                break;
            default:
                super.onLoadFinished(loader, data);
                break;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    // ****** Class methods ****** //

    private void createDecksAndCards(@NonNull ArrayList<DeckAsset> decks)
    {
        Debug.v();

        // Clearing first lets a reload replace the rows instead of appending a second copy.
        mDecksContainer.removeAllViews();

        for (final DeckAsset deckAsset : decks) {
            Debug.v("deckAsset: %s", deckAsset);
            // Decks with no cards get no row at all, so a list of only empty decks leaves the
            // container blank.
            if (deckAsset.getCards().size() > 0) {
                // the deck has cards, add a DeckView
                View deckView = LayoutInflater.from(mContext).inflate(
                    R.layout.widget_deck_view,
                    null,
                    false);

                final ViewGroup header = deckView.findViewById(R.id.header);

                // Only block and showcase change the header; any other widget type keeps the
                // visibility set in the row layout.
                switch (mDashboardWidgetAsset.getWidgetType()) {
                    case "block":
                        header.setVisibility(View.VISIBLE);
                        break;
                    case "showcase":
                        header.setVisibility(View.GONE);
                        break;
                    default:
                        // no action
                        break;
                }

                ImageView icon = deckView.findViewById(R.id.icon);

                // default the icon back to unloaded in case the holder is being recycled
                icon.setImageDrawable(null);

                // deck image
                if (!TextUtils.isEmpty(deckAsset.getLargeContentUrl())) {
                    icon.setVisibility(View.VISIBLE);

                    String imageUrl = Utils.getImagePathWithUrlAsDefault(mContext, deckAsset.getLargeContentUrl());
                    Debug.v("imageUrl: %s", imageUrl);

                    // load the image url
                    Picasso.get()
                        .load(imageUrl)
                        .into(icon);
                }
                else {
                    icon.setVisibility(View.GONE);
                }

                TextView title = deckView.findViewById(R.id.title);
                title.setText(deckAsset.getTitle());

                // The lambda captures this loop's deckAsset, so each header opens its own deck and
                // reports its own ids; the event carries eight properties covering dashboard,
                // widget and deck.
                header.setOnClickListener(listener -> {
                    Debug.v();

                    Utils.openDeckAsset(mContext, deckAsset);

                    // property (metric) map
                    HashMap<String, String> properties = new HashMap<>();
                    // Each property key is the resolved text of a string resource, not the
                    // resource id.
                    properties.put(mContext.getString(R.string.property_dashboard_id), String.valueOf(mNavigationItemAsset.getId()));
                    properties.put(mContext.getString(R.string.property_dashboard_title), mNavigationItemAsset.getName());
                    properties.put(mContext.getString(R.string.property_widget_id), String.valueOf(mDashboardWidgetAsset.getId()));
                    properties.put(mContext.getString(R.string.property_widget_type), mDashboardWidgetAsset.getWidgetType());
                    properties.put(mContext.getString(R.string.property_widget_title), mDashboardWidgetAsset.getName());
                    properties.put(mContext.getString(R.string.property_deck_id), String.valueOf(deckAsset.getId()));
                    properties.put(mContext.getString(R.string.property_deck_title), deckAsset.getTitle());
                    properties.put(mContext.getString(R.string.property_deck_type), deckAsset.getDeckType());

                    Analytics.getInstance().trackEvent(R.string.event_viewed_widget, properties);
                });

                // add the cards list
                RecyclerView list = deckView.findViewById(R.id.recycler_view);
                // Labels each card list with its deck title for accessibility services.
                list.setContentDescription(deckAsset.getTitle());

                // add a divider space between each item
                int spacePx = mContext.getResources().getDimensionPixelSize(R.dimen.global_padding);
                // Each row's list is freshly inflated, so it gets exactly one spacing decoration.
                list.addItemDecoration(new HorizontalSpaceItemDecoration(spacePx));

                // handle horizontal layout of cards
                LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(
                    mContext, RecyclerView.HORIZONTAL, false);

                list.setLayoutManager(horizontalLayoutManager);

                // Snapping to the start edge makes a fling settle with a card aligned to the
                // list's leading side.
                GravitySnapHelper mSnapToBlockHelper = new GravitySnapHelper(Gravity.START);
                mSnapToBlockHelper.attachToRecyclerView(list);

                CardsAdapter adapter = new CardsAdapter(
                    mContext,
                    mNavigationItemAsset,
                    deckAsset,
                    mDashboardWidgetAsset);
                list.setAdapter(adapter);

                // Rows are appended in list order; because the row was inflated without a parent,
                // its root's layout_ attributes are dropped and the container's default layout
                // parameters apply.
                mDecksContainer.addView(deckView);
            }
        }
    }

    // ****** Static methods ****** //

    /**
     * @param navigationItemAsset  the {@link NavigationItemAsset} from the Navigation drawer.
     * @param dashboardWidgetAsset the {@link DashboardWidgetAsset} to populate.
     * @return the new instance of {@link WidgetDeckFragment}.
     */
    public static WidgetDeckFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                 @NonNull DashboardWidgetAsset dashboardWidgetAsset)
    {
        Debug.v("dashboardWidgetAsset: %s", dashboardWidgetAsset);
        WidgetDeckFragment widgetDecksAndCardsFragment = new WidgetDeckFragment();
        // Uses the base helper so onCreate can restore mDashboardWidgetAsset, which onCreateView
        // reads straight away.
        setArguments(widgetDecksAndCardsFragment, navigationItemAsset, dashboardWidgetAsset);

        return widgetDecksAndCardsFragment;
    }

    // provide an offset between items
    public static class HorizontalSpaceItemDecoration extends RecyclerView.ItemDecoration
    {
        /**
         * Gap in pixels added to the right of every card except the last.
         */
        private final int mHorizontalSpace;

        HorizontalSpaceItemDecoration(int spacePx)
        {
            this.mHorizontalSpace = spacePx;
        }

        @Override
        public void getItemOffsets(@NotNull Rect outRect,
                                   @NotNull View view,
                                   RecyclerView parent,
                                   @NotNull RecyclerView.State state)
        {
            RecyclerView.Adapter adapter  = parent.getAdapter();
            // With three cards, positions 0 and 1 get a right offset of mHorizontalSpace and
            // position 2 gets none, so the row ends flush with its last card.
            if (adapter != null && parent.getChildAdapterPosition(view) != adapter.getItemCount() - 1)
            {
                // space after every item but the last
                outRect.right = mHorizontalSpace;
            }
        }
    }
}
