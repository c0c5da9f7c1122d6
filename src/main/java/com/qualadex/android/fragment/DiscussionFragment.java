package com.qualadex.android.fragment;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.adapter.DiscussionAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.loader.DiscussionLoader;
import com.qualadex.android.model.DiscussionAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;
import com.qualadex.android.ui.ClearFocusEditText;
import com.qualadex.android.ui.RecyclerViewListDivider;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Discussion Forum feature.
 */
public class DiscussionFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    // Region: Constants
    // -----------------------------------------------------------------------------------------

    /** Loader with id for loading all of the Discussion Messages. */
    private static final int LOADER_DISCUSSION = 100;

    // Region: List Variables
    // -----------------------------------------------------------------------------------------

    /** Swipe layout that is used to refresh the discussion list. */
    private SwipeRefreshLayout mySwipeRefreshLayout;

    /** List that contains the discussion message views. */
    private RecyclerView mRecyclerView;

    /** Adapter that is in charge of the discussion list views. */
    private DiscussionAdapter mAdapter;

    /** Observer class that looks for list changes in the {@link RecyclerView}. */
    private RecyclerView.AdapterDataObserver mAdapterObserver;

    /** View that houses the text input views for the user to type and send a message. */
    private View mInputHolder;

    /** Text field in which the user types a comment. */
    private ClearFocusEditText mInputText;

    /** Button that allows the user to send their message. */
    private Button mButtonSend;

    /** Discussion that shows a "talk" empty view when there are no message. */
    private View mDiscussionEmptyView;

    // Region: Custom Variables
    // -----------------------------------------------------------------------------------------

    /** Flashcard that has the discussions included. */
    private FlashcardAsset mFlashcardAsset;

    // Region: Lifecycle Methods
    // -----------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Debug.v();

        // Get data passed from bundle.
        Parcelable parcelable = mNavigationItemAsset.getExtraParcelable();
        // The flashcard is loaded again by id and category instead of using the parcel as is. If
        // the extra is not a FlashcardAsset or the load returns null, mFlashcardAsset, mAdapter
        // and mAdapterObserver all stay null. Loading and refreshing are then skipped.
        if(parcelable instanceof FlashcardAsset) {
            FlashcardAsset flashcardAsset = (FlashcardAsset) parcelable;
            mFlashcardAsset = AssetHelper.loadFlashcard(mContext, flashcardAsset.getId(),
                    flashcardAsset.getCategoryId(), true, false, false);
        }

        if(mFlashcardAsset != null) {
            mAdapter = new DiscussionAdapter(mContext, mNavigationItemAsset);
            mAdapter.updateFlashcard(mFlashcardAsset);

            // Observer is used to scroll to last added message.
            mAdapterObserver = new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    if(mRecyclerView != null) {
                        // Scrolls to the first of the newly inserted rows.
                        mRecyclerView.smoothScrollToPosition(positionStart);
                    }
                }
            };
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Debug.v();

        mView = inflater.inflate(R.layout.fragment_discussion, container, false);

        // Setup swipe layout.
        mySwipeRefreshLayout = mView.findViewById(R.id.swipe_refresh);
        mySwipeRefreshLayout.setOnRefreshListener(this);

        // Setup input views.
        mInputHolder = mView.findViewById(R.id.text_input_holder);
        mButtonSend = mView.findViewById(R.id.button_send);
        mButtonSend.setOnClickListener(this);
        mInputText = mView.findViewById(R.id.input_comment);
        mInputText.setOnFocusChangeListener((v, hasFocus) -> toggleCommentArea(hasFocus));
        mInputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // TextUtils.isEmpty checks only length, so whitespace-only text still enables
                // sending.
                mButtonSend.setEnabled(!TextUtils.isEmpty(s.toString()));
            }
        });

        // Setup recycler view.
        mRecyclerView = mView.findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        // List divider that is skipped for ordered response answer rows.
        mRecyclerView.addItemDecoration(new RecyclerViewListDivider(mContext) {
            @Override
            protected boolean isIgnoreViewId(int viewId) {
                // Rows with this id get no divider line.
                return viewId == R.id.ordered_response_answer_row;
            }
        });

        // Set recycler view adapter.
        mRecyclerView.setAdapter(mAdapter);

        // Set recycler empty view.
        mDiscussionEmptyView = mView.findViewById(R.id.discussion_empty_holder);

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();

        // Set the title.
        setToolbarTitle(mContext.getString(R.string.discussions));

        // Add the adapter observer.
        if(mAdapterObserver != null) {
            // Registered in onResume and unregistered in onPause, so the auto-scroll only runs
            // while resumed and each register is paired with one unregister. The observer is
            // non-null only when mAdapter was created too.
            mAdapter.registerAdapterDataObserver(mAdapterObserver);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loading starts here, after onCreateView, because startLoading uses mySwipeRefreshLayout.
        startLoading();
    }

    @Override
    public void onPause() {
        super.onPause();

        Debug.v();

        // Remove the adapter observer.
        if(mAdapterObserver != null) {
            mAdapter.unregisterAdapterDataObserver(mAdapterObserver);
        }
    }

    // Region: Loader Methods
    // -----------------------------------------------------------------------------------------

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Debug.v();
        switch (id) {
            case LOADER_DISCUSSION:
                // This loader ignores args and reads only the flashcard.
                return new DiscussionLoader(mContext, mFlashcardAsset);
            default:
                return super.onCreateLoader(id, args);
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        int id = loader.getId();
        Debug.v("id: %d", id);
        switch (id) {
            case LOADER_DISCUSSION:
                stopLoading();
                ArrayList assets = (ArrayList) data;

                // Toggle empty view.
                mDiscussionEmptyView.setVisibility(assets.size() > 0 ? View.GONE : View.VISIBLE);

                // Update the recycler view data.
                mAdapter.updateData(assets);
                break;
            default:
                super.onLoadFinished(loader, data);
                break;
        }
    }

    // Region: Pull to Refresh Methods
    // -----------------------------------------------------------------------------------------

    @Override
    public void onRefresh() {
        Debug.v();
        startLoading();
    }

    /**
     * Shows the loading animation.
     */
    private void startLoading() {
        Debug.v();
        if(mFlashcardAsset != null) {
            mySwipeRefreshLayout.setRefreshing(true);
            // restartLoader drops any previous load, so every refresh or submit fetches the list
            // again.
            mLoaderManager.restartLoader(LOADER_DISCUSSION, null, this);
        }
    }

    /**
     * Stops the loading animation.
     */
    private void stopLoading() {
        Debug.v();
        if(mFlashcardAsset != null) {
            mySwipeRefreshLayout.setRefreshing(false);
        }
    }

    // Region: Submit Comment
    // -----------------------------------------------------------------------------------------

    /**
     * Submits the typed comment for the flashcard.
     */
    private void submitComment() {
        String text = mInputText.getText().toString();
        Debug.v("Submitted text: %s", text);

        // Disable the button.
        mButtonSend.setEnabled(false);

        UserAsset userAsset = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));

        // Without a loaded active user nothing is sent, and the button stays disabled until the
        // text changes again.
        if(userAsset != null) {
            // Create the comment asset.
            DiscussionAsset discussionAsset = new DiscussionAsset();
            discussionAsset.setResourceType("flashcard");
            discussionAsset.setResourceId(mFlashcardAsset.getId());
            // The request body is this asset's toString(), so all fields must be set before the
            // request is built. The URL path is read from the @Api annotation on DiscussionAsset,
            // so that class must carry it.
            discussionAsset.setMessage(text);

            // Network call to submit discussion comment.
            new NetworkClient.Builder(mContext)
                    .setUrl("https://backend.example/api/v3/" + DiscussionAsset.class.getAnnotation(Api.class).path())
                    .setMethod(NetworkClient.Method.POST)
                    .setRequestBody(discussionAsset.toString())
                    .setUserAsset(userAsset)
                    .setCallback(new NetworkClient.Callback() {
                        @Override
                        public void success(Response response) {
                            // Inform user that the comment submission was successful.
                            Toast.makeText(mContext, R.string.comment_submitted, Toast.LENGTH_SHORT).show();

                            // Clear any focus and clear text field.
                            Utils.hideKeyboard(mContext, mInputText);
                            // Clearing focus fires the focus listener, which collapses the comment
                            // area. setText(null) empties the field, which disables the send
                            // button through the text watcher.
                            mInputText.clearFocus();
                            mInputText.setText(null);

                            // Reload the discussion list.
                            startLoading();
                        }

                        @Override
                        public void failed(Response response) {
                            // The typed text is left in place so the user can retry without
                            // retyping.
                            Debug.v();

                            // Re-enable the button.
                            mButtonSend.setEnabled(true);

                            // Status 999 means there is no connection.
                            if(999 == response.status) {
                                // Show offline dialog.
                                showOfflineDialog(mContext);
                            } else {
                                Toast.makeText(mContext, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                            }
                        }
                    })
                    .buildAndExecute();

            // Analytics
            HashMap<String, String> eventProperties = new HashMap<>();
            // The event is tracked when the request is started, before its outcome is known.
            eventProperties.put(mContext.getString(R.string.property_flashcard_id), String.valueOf(mFlashcardAsset.getId()));
            eventProperties.put(mContext.getString(R.string.property_category_id), String.valueOf(mFlashcardAsset.getCategoryId()));
            Analytics.getInstance().trackEvent(R.string.event_added_comment, eventProperties);
        }
    }

    /**
     * Shows the dialog that is alerting the user to the fact that offline commenting is not
     * supported.
     *
     * @param context used for the dialog.
     */
    public static void showOfflineDialog(@NonNull Context context) {
        Debug.v();

        // Context must be a FragmentActivity, because the dialog is shown through its support
        // fragment manager.
        new CustomDialogFragment.Builder(context)
                .setIcon(R.drawable.ic_alert)
                .setTitle(R.string.discussion_offline_dialog_title)
                .setSubTitle(R.string.discussion_offline_dialog_text)
                .setPositiveButton(R.string.got_it, null)
                .create()
                .show(((FragmentActivity) context).getSupportFragmentManager(), CustomDialogFragment.class.getSimpleName());
    }

    // Region: Toggle Comment Area
    // -----------------------------------------------------------------------------------------

    /**
     * Toggles the comment area UI. If not selected, removes some of the pomp to create more space
     * to display more comments.
     *
     * @param hasFocus or not.
     */
    private void toggleCommentArea(boolean hasFocus) {
        // Show the Home-As-Up (back) button only while the comment field has no focus.
        ((BaseActivity) mContext).showHomeAsUp(!hasFocus);

        // Focused: the field grows to 3 lines at the larger text size, and the send button is made
        // visible before its height animates up.
        if(hasFocus) {
            mInputHolder.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
            mInputText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_16));
            mInputText.setLines(3);
            mButtonSend.setVisibility(View.VISIBLE);
        } else {
            mInputText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_12));
            mInputText.setLines(1);
        }

        // Measure the mInputText so we know how big it needs to be.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(mInputText.getWidth(), View.MeasureSpec.EXACTLY);
        // Measuring at the current exact width with unspecified height gives the natural height
        // for the new line count and text size. That height is where the animation ends.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mInputText.measure(widthSpec, heightSpec);

        final ViewGroup.LayoutParams inputLayoutParams = mInputText.getLayoutParams();
        // The animation starts from the height on screen now, so a toggle during a running
        // animation does not jump.
        int inputStartHeight = mInputText.getHeight();

        // Save the height so we know where to end the animation.
        final int inputHeight = mInputText.getMeasuredHeight();

        final ViewGroup.LayoutParams buttonSendLayoutParams = mButtonSend.getLayoutParams();
        int buttonSendStartHeight = mButtonSend.getHeight();
        // The button animates to the small button height when focused and to 0 when not.
        final int buttonSendHeight = hasFocus ? getResources().getDimensionPixelSize(R.dimen.button_small_height) : 0;

        // The update listener will execute on every newly calculated height value.
        ValueAnimator inputValueAnimator = ValueAnimator.ofInt(inputStartHeight, inputHeight);
        inputValueAnimator.addUpdateListener(animation -> {
            int animatedValue = (int) animation.getAnimatedValue();
            inputLayoutParams.height = animatedValue;

            if(!hasFocus) {
                // After collapsing, the unfocused background and WRAP_CONTENT are restored only on
                // the final frame, so the field can size to its content again. When focused, the
                // height stays a fixed pixel value.
                if(animatedValue == inputHeight) {
                    mInputHolder.setBackgroundColor(ContextCompat.getColor(mContext, R.color.accent_one_10_transparent));
                    inputLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
            }

            mInputText.requestLayout();
        });

        // The update listener will execute on every newly calculated height value.
        ValueAnimator buttonSendAnimator = ValueAnimator.ofInt(buttonSendStartHeight, buttonSendHeight);
        buttonSendAnimator.addUpdateListener(animation -> {
            int animatedValue = (int) animation.getAnimatedValue();
            buttonSendLayoutParams.height = animatedValue;
            mButtonSend.requestLayout();

            // Remove from the view once the animation is complete so that it is not taking up any space.
            if(!hasFocus) {
                // The button is set to GONE only once it has reached height 0.
                if(buttonSendLayoutParams.height == buttonSendHeight) {
                    mButtonSend.setVisibility(View.GONE);
                }
            }
        });

        // Create a new play together AnimatorSet that allows us to run both height animations together.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(inputValueAnimator, buttonSendAnimator);
        // Both animators share one duration so the field and the button finish together.
        animatorSet.setDuration(getResources().getInteger(R.integer.animation_duration));

        animatorSet.start();
    }

    // Region: Listener Methods
    // -----------------------------------------------------------------------------------------

    @Override
    public void onClick(View view) {
        Debug.v();
        // Only the send button is handled; other views do nothing.
        switch(view.getId()) {
            case R.id.button_send:
                submitComment();
                break;
        }
    }

    @Override
    public void updateView(int totalOffset) {
        Debug.v();
    }

    // Region: Static Methods
    // -----------------------------------------------------------------------------------------

    /**
     * Creates and returns an instance of this class.
     *
     * @param navigationItemAsset that has the {@link FlashcardAsset} stored in the extras.
     *
     * @return instance of this class.
     */
    public static DiscussionFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        DiscussionFragment instance = new DiscussionFragment();

        // The navigation item is stored in the arguments; its extra parcelable must be the
        // FlashcardAsset, or onCreate loads no flashcard.
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        instance.setArguments(bundle);

        return instance;
    }
}
