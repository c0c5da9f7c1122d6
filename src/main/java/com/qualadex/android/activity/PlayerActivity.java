package com.qualadex.android.activity;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LruCache;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ForwardingPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;
import com.google.android.exoplayer2.ui.StyledPlayerControlView;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.App;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.AttachmentState;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Plays the assets in mAssets as one playlist. It tracks analytics events for each item by its
 * media item index and saves an item's progress when that item ends.
 */
public class PlayerActivity extends BaseActivity implements Player.Listener, StyledPlayerControlView.VisibilityListener {

    // region Nested Classes

    private class DescriptionAdapter implements PlayerNotificationManager.MediaDescriptionAdapter {

        /**
         * Always returns null at first. The bitmap reaches the notification later through the
         * callback, and only if the current index still matches the requested one, so a slow load
         * for an earlier track does not replace the artwork.
         */
        @Nullable
        @Override
        public Bitmap getCurrentLargeIcon(@NonNull Player player, @NonNull PlayerNotificationManager.BitmapCallback callback) {
            Debug.v();
            // the bitmap is loaded asynchronously and delivered through the callback;
            forwardPreviewImage(PlayerActivity.this, player.getCurrentMediaItemIndex(), (bitmap, windowIndex) -> {
                Debug.v();
                // The player is null after destroyPlayer, and the current item may have changed
                // while the image was loading.
                if (mContext != null &&
                        getPlayer(PlayerActivity.this) != null &&
                        getPlayerView(PlayerActivity.this) != null &&
                        windowIndex == getPlayer(PlayerActivity.this).getCurrentMediaItemIndex()) {
                    callback.onBitmap(bitmap);
                }
            });
            return null;
        }

        @Nullable
        @Override
        public String getCurrentContentText(Player player) {
            Debug.v();
            // may return null if the current track has no name;
            return forwardPlayerTitle(PlayerActivity.this, (AttachmentAsset) mAssets.get(player.getCurrentMediaItemIndex()));
        }

        @NonNull
        @Override
        public String getCurrentContentTitle(@NonNull Player player) {
            Debug.v();
            return App.getInstance(mContext).getProductName();
        }

        @Nullable
        @Override
        public PendingIntent createCurrentContentIntent(@NonNull Player player) {
            Debug.v();
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
            // extras from the current intent. FLAG_IMMUTABLE is required when targeting Android 12
            // or later.
            return PendingIntent.getActivity(
                    mContext,
                    0,
                    getIntent(),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

    }

    /**
     * The values are string resource ids. They are passed to Analytics.trackEvent as the event
     * itself, so each state maps to exactly one event.
     */
    @IntDef({PlayerState.STARTED, PlayerState.PAUSE, PlayerState.RESUME, PlayerState.PREVIOUS, PlayerState.NEXT,
            PlayerState.REWIND, PlayerState.FAST_FORWARD, PlayerState.ENDED})
    private @interface PlayerState {

        int STARTED = R.string.event_viewed_av_track;
        int PAUSE = R.string.event_tapped_on_pause_button_on_av_track;
        int RESUME = R.string.event_tapped_on_play_button_on_av_track;
        int PREVIOUS = R.string.event_tapped_on_previous_av_track;
        int NEXT = R.string.event_tapped_on_next_av_track;
        int REWIND = R.string.event_jumped_av_backwards;
        int FAST_FORWARD = R.string.event_jumped_av_forward;
        int ENDED = R.string.event_ended_av_track;

    }

    /**
     * Times for one playlist item. timeStart is the wall-clock ms of the last start, resume or
     * jump. timeTotal is the ms played so far. finalPosition is the content position in ms
     * recorded when leaving the item.
     */
    private static class EventTimes {

        public long timeStart;

        public long timeTotal;

        public long finalPosition;

        public EventTimes(long timeStart) {
            this.timeStart = timeStart;
        }

        @NonNull
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("timeStart: ").append(timeStart).append(", ");
            sb.append("timeTotal: ").append(timeTotal).append(", ");
            sb.append("finalPosition: ").append(finalPosition);
            return sb.toString();
        }

    }

    public interface BitmapNotification {

        void onBitmapReady(@NonNull Bitmap bitmap, int windowIndex);

    }

    /**
     * Loads artwork off the main thread, because Picasso's synchronous get() must not run on it.
     * The window index is carried through so the receiver can discard results for a track that is
     * no longer current.
     */
    static class BitmapLoaderTask extends AsyncTask<String, Void, Bitmap> {

        private BitmapNotification mBitmapNotification;

        private int mWindowIndex;

        private BitmapLoaderTask(BitmapNotification bitmapNotification, int windowIndex) {
            Debug.v();
            mBitmapNotification = bitmapNotification;
            mWindowIndex = windowIndex;
        }

        @Override
        protected Bitmap doInBackground(String... args) {
            String url = args[0];
            Debug.v("url: %s", url);
            // sBitmapCache is created in onCreate, so this task must only run after it.
            Bitmap bitmap = getCachedBitmap(url);
            if (bitmap == null) {
                try {
                    bitmap = Picasso.get().load(url).get();
                    putCachedBitmap(url, bitmap);
                } catch (Exception e) {
                    // A failed load is only logged, and null is delivered to the callback.
                    Debug.v(e);
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            Debug.v("bitmap: %s", bitmap);
            if (mBitmapNotification != null) {
                mBitmapNotification.onBitmapReady(bitmap, mWindowIndex);
            }
        }

    }

    // endregion

    // region Instance Variables

    public static final String KEY_INDEX = "index";

    private ConcatenatingMediaSource mMediaSource;

    private ExoPlayer mPlayer;

    private View mPlayerOverlay;

    private PlayerNotificationManager mPlayerNotificationManager;

    private StyledPlayerView mPlayerView;

    private TextView mPlayerTitle;

    /**
     * Keyed by media item index. An entry is removed when its item is tracked as ENDED.
     */
    @NonNull
    private final SparseArray<EventTimes> mVideoEventTimes = new SparseArray<>();

    /**
     * The last state passed to playerStateChanged. onPlayerReady uses it to choose between RESUME
     * and STARTED.
     */
    @PlayerState
    private int mCurrentState = PlayerState.STARTED;

    /**
     * Static, so it is shared by every instance. Each onCreate replaces it, which drops the
     * earlier entries.
     */
    private static LruCache<String, Bitmap> sBitmapCache;

    // endregion

    // region Static Methods

    private static void addBitmapToCache(String key, Bitmap bitmap) {
        Debug.v("key: %s", key);
        sBitmapCache.put(key, bitmap);
    }

    private static Bitmap getBitmapFromCache(String key) {
        Debug.v("key: %s", key);
        return sBitmapCache.get(key);
    }

    // endregion

    // region Private Methods

    private void destroyPlayer() {
        // Guarded on mPlayer, so a second call does nothing.
        Debug.v();
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
            mPlayerNotificationManager.setPlayer(null);
        }
    }

    /**
     * A non-null custom name wins even when empty. The analytics title in playerStateChanged falls
     * back to the name on empty as well.
     */
    @Nullable
    private String getPlayerTitle(@NonNull AttachmentAsset asset) {
        if (asset.getCustomName() != null) {
            return asset.getCustomName();
        }

        return asset.getName();
    }

    /**
     * The saved timestamp is in seconds and is used only while it is strictly below the duration.
     * Example: timestamp 90 gives 90000 ms. That is returned for a duration of 120000, and 0 is
     * returned for a duration of 90000.
     */
    private long getStartPosition(int windowIndex) {
        long startMs = 0L;
        AttachmentAsset asset = (AttachmentAsset) mAssets.get(windowIndex);
        long duration = asset.getDuration();
        AttachmentState attachmentState = asset.getAttachmentState();
        Integer timestamp = attachmentState.getCurrentTimestamp();
        if (timestamp != null) {
            startMs = TimeUnit.SECONDS.toMillis(timestamp);
        }
        if (duration > startMs) {
            return startMs;
        }
        return 0L;
    }

    /**
     * The order matters. Seeking before setMediaSource with resetPosition false keeps the
     * requested index and position when the source is set.
     */
    private void initPlayer() {
        Debug.v("player: %s", mPlayer);
        if (mPlayer == null) {
            // create a new player;
            mPlayer = new ExoPlayer.Builder(mContext).build();
            mPlayer.setPlayWhenReady(true);
            mPlayer.addListener(this);
            // The view's controls go through this wrapper so user seeks are tracked. The
            // notification manager is given mPlayer directly, so its actions bypass these
            // overrides.
            ForwardingPlayer forwardingPlayer = new ForwardingPlayer(mPlayer) {

                @Override
                public void seekBack() {
                    int currentWindowIndex = getCurrentMediaItemIndex();
                    playerStateChanged(PlayerState.REWIND, currentWindowIndex);
                    // delegate to the wrapped player;
                    super.seekBack();
                }

                @Override
                public void seekForward() {
                    int currentWindowIndex = getCurrentMediaItemIndex();
                    playerStateChanged(PlayerState.FAST_FORWARD, currentWindowIndex);
                    // delegate to the wrapped player;
                    super.seekForward();
                }

                @Override
                public void seekTo(int seekWindowIndex, long positionMs) {
                    int currentWindowIndex = getCurrentMediaItemIndex();
                    Debug.v("seekWindowIndex: %d, currentWindowIndex: %d, positionMs: %s"
                            , seekWindowIndex, currentWindowIndex, positionMs);
                    // In the same item, the seek target is stored as the end position. When
                    // changing items, the current position is stored instead.
                    boolean seekInSameWindow = currentWindowIndex == seekWindowIndex;
                    forwardEndPosition(PlayerActivity.this, currentWindowIndex,
                            seekInSameWindow ? positionMs : getContentPosition());
                    if (seekInSameWindow) {
                        // a target beyond the current position means the user is moving forward,
                        // otherwise the user is moving back;
                        @PlayerState int playerState = getContentPosition() < positionMs
                                ? PlayerState.FAST_FORWARD
                                : PlayerState.REWIND;
                        forwardPlayerStateChanged(PlayerActivity.this, playerState, currentWindowIndex);
                    } else {
                        // get the initial position for the next window;
                        positionMs = forwardStartPosition(PlayerActivity.this, seekWindowIndex);
                    }
                    // delegate to the wrapped player;
                    super.seekTo(seekWindowIndex, positionMs);
                }

                @Override
                public void seekToNext() {
                    int currentWindowIndex = getCurrentMediaItemIndex();
                    long contentPositionMs = getContentPosition();
                    forwardEndPosition(PlayerActivity.this, currentWindowIndex, contentPositionMs);
                    // if the next item is in progress, it is resumed from its saved position;
                    // otherwise, the default behavior is applied.
                    if (!forwardStartNextAttachment(PlayerActivity.this, getNextMediaItemIndex())) {
                        // delegate to the wrapped player;
                        super.seekToNext();
                    }
                }

            };
            // set the custom forward player;
            mPlayerView.setPlayer(forwardingPlayer);
            // show/hide the overlay along with the controller;
            mPlayerView.setControllerVisibilityListener(this);
            // attach the player to the notification manager;
            mPlayerNotificationManager.setPlayer(mPlayer);
        }

        // recover the index from the bundle; 0 by default;
        int index = mNavigationItemAsset.getExtraBundle().getInt(KEY_INDEX, 0);
        Debug.v("index: %d", index);
        // get the position to start the playback; if the video
        // is in progress the playback will start from previous position;
        long startPosition = getStartPosition(index);
        // set the player index and start position;
        mPlayer.seekTo(index, startPosition);
        // set the media source to the player;
        mPlayer.setMediaSource(mMediaSource, false);
        // prepare the player;
        mPlayer.prepare();
    }

    /**
     * Ready and playing after a pause or jump counts as RESUME, and after a start, next or
     * previous counts as STARTED. The ENDED and RESUME states emit nothing here. Ready but not
     * playing is always PAUSE.
     */
    private void onPlayerReady(boolean playWhenReady) {
        int currentWindowIndex = mPlayer.getCurrentMediaItemIndex();
        if (playWhenReady) {
            switch (mCurrentState) {
                case PlayerState.PAUSE:
                case PlayerState.REWIND:
                case PlayerState.FAST_FORWARD:
                    playerStateChanged(PlayerState.RESUME, currentWindowIndex);
                    break;
                case PlayerState.STARTED:
                case PlayerState.PREVIOUS:
                case PlayerState.NEXT:
                    playerStateChanged(PlayerState.STARTED, currentWindowIndex);
                    break;
            }
        } else {
            playerStateChanged(PlayerState.PAUSE, currentWindowIndex);
        }
    }

    /**
     * Lets an ENDED event for an item that is no longer current report where that item was left.
     */
    private void setEndPosition(int windowIndex, long endPosition) {
        // set the end position on the times kept for the provided window index;
        EventTimes event = mVideoEventTimes.get(windowIndex, new EventTimes(System.currentTimeMillis()));
        event.finalPosition = endPosition;
    }

    /**
     * The custom image is preferred over the preview image. When both are empty, nothing loads and
     * the callback is never called.
     */
    private void setPreviewImage(int windowIndex, @NonNull BitmapNotification notification) {
        Debug.v("currentWindowIndex: %d", windowIndex);
        // get the asset from the playlist;
        AttachmentAsset asset = (AttachmentAsset) mAssets.get(windowIndex);
        String url;
        url = asset.getCustomImageUrl();
        if (TextUtils.isEmpty(url)) {
            // try to get the preview image;
            url = Utils.getImagePreviewUrl(mContext, asset, 1);
        }
        if (!TextUtils.isEmpty(url)) {
            new BitmapLoaderTask(notification, windowIndex).execute(url);
        }
    }

    /**
     * Returns true only when the item's saved position is above 0 and below its duration. The
     * pause set here is undone by the SEEK discontinuity handler, which sets playWhenReady back to
     * true.
     */
    private boolean startNextAttachmentInProgress(int windowIndex) {
        boolean inProgress = false;
        // get the next asset from the playlist;
        AttachmentAsset asset = (AttachmentAsset) mAssets.get(windowIndex);
        if (asset != null) {
            long duration = asset.getDuration();
            long startPosition = getStartPosition(windowIndex);
            if (startPosition > 0L && startPosition < duration) {
                // set the player to pause mode;
                mPlayer.setPlayWhenReady(false);
                // seek to the required resume position;
                mPlayer.seekTo(windowIndex, startPosition);
                // video in progress;
                inProgress = true;
            }
        }
        return inProgress;
    }

    // endregion

    // region BaseActivity Methods

    @Override
    public void finish() {
        // Records ENDED for the current item, which also saves its position and listening time.
        super.finish();
        Debug.v();
        // track the end of the current item;
        playerStateChanged(PlayerState.ENDED, mPlayer.getCurrentMediaItemIndex());
    }

    @Override
    public int getContentView() {
        return R.layout.activity_player;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
        // bitmap cache sized to an eighth of the available memory, in KB;
        sBitmapCache = new LruCache<>((int) (Runtime.getRuntime().maxMemory() / 1024L) / 8);
        // a factory to create DataSources to read data from HTTP connections;
        DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory()
                .setUserAgent(Util.getUserAgent(mContext, getString(R.string.app_name)));
        // create the initial media source;
        mMediaSource = new ConcatenatingMediaSource();
        // add the assets to the player;
        for (Asset asset : mAssets) {
            Debug.v("asset: %s", asset);
            // setup the media item;
            MediaItem mediaItem = new MediaItem.Builder()
                    .setUri(((AttachmentAsset) asset).getUrl())
                    // use the asset id as the media id
                    .setMediaId(String.valueOf(((AttachmentAsset) asset).getId()))
                    .build();
            // create the progressive media source;
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource
                    .Factory(dataSourceFactory)
                    .createMediaSource(mediaItem);
            // add the media source to the playlist;
            mMediaSource.addMediaSource(mediaSource);
        }

        // Matches mAssets one to one, so media item indexes can be used as indexes into mAssets.
        Debug.v("size: %d", mMediaSource.getSize());

        // get the player view and focus it;
        mPlayerView = findViewById(R.id.player_view);
        mPlayerView.requestFocus();
        // get the player overlay to set the visibility;
        mPlayerOverlay = findViewById(R.id.player_overlay);
        // get the player title;
        mPlayerTitle = findViewById(R.id.player_title);

        // create the new notification manager to handle background playback;
        mPlayerNotificationManager = new PlayerNotificationManager.Builder(mContext, 1, "hlt_notification_channel_player")
                .setMediaDescriptionAdapter(new DescriptionAdapter())
                .build();
        // set the notification icon;
        mPlayerNotificationManager.setSmallIcon(R.drawable.ic_notification);

        // Needs mPlayerView and mPlayerNotificationManager to be set first.
        initPlayer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Debug.v();
        destroyPlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        Debug.v();
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();
    }

    // endregion

    // region Player.Listener Methods

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        // The player enters IDLE after a playback error, so an unplayable stream shows the toast
        // from onPlayerError and then closes the activity.
        Debug.v("playbackState: %d", playbackState);
        switch (playbackState) {
            case Player.STATE_IDLE:
                // The player does not have any media to play.
                Debug.v("Player is idle.");
                finish();
                break;
            case Player.STATE_BUFFERING:
                // The player is not able to immediately play from its current position.
                Debug.v("Player is buffering.");
                break;
            case Player.STATE_READY:
                // The player is able to immediately play from its current position.
                Debug.v("Player is ready to play.");
                onPlayerReady(mPlayer.getPlayWhenReady());
                break;
            case Player.STATE_ENDED:
                // The player has finished playing the media.
                Debug.v("Player ended playback.");
                finish();
                break;
        }

    }

    @Override
    public void onPlayerError(@NonNull PlaybackException error) {
        Debug.v("error: %s", error);
        // display error that the stream could not be played;
        int errorStringId = R.string.player_error_unable_to_play;
        Toast.makeText(mContext, errorStringId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        Debug.v("playWhenReady: %b; reason: %d", playWhenReady, reason);
        // Called when the value returned from Player.getPlayWhenReady() changes
        if (mPlayer.getPlaybackState() == Player.STATE_READY) {
            onPlayerReady(playWhenReady);
        }
    }

    @Override
    public void onPositionDiscontinuity(@NonNull Player.PositionInfo oldPosition, @NonNull Player.PositionInfo newPosition, int reason) {
        Debug.v("reason: %d", reason);
        switch (reason) {
            // The finished item is recorded as ended at its full duration before the events are
            // sent.
            case Player.DISCONTINUITY_REASON_AUTO_TRANSITION:
                // player is transitioning to next attachment;
                Debug.v("Player in transition to the next track");
                // start the next track, if in progress;
                startNextAttachmentInProgress(newPosition.mediaItemIndex);
                // set the video end position;
                // get the previous asset from the playlist;
                AttachmentAsset asset = (AttachmentAsset) mAssets.get(oldPosition.mediaItemIndex);
                if (asset != null) {
                    long duration = asset.getDuration();
                    setEndPosition(oldPosition.mediaItemIndex, duration);
                    // track the previous attachment as ended;
                    playerStateChanged(PlayerState.ENDED, oldPosition.mediaItemIndex);
                    // track the next attachment as started;
                    playerStateChanged(PlayerState.STARTED, newPosition.mediaItemIndex);
                }
                break;
            case Player.DISCONTINUITY_REASON_SEEK:
                Debug.v("Player is in seek");
                // resume playback after a seek;
                mPlayer.setPlayWhenReady(true);
                // track previous/next only when the player is not idle;
                Debug.v("oldIndex: %d, newIndex: %d", oldPosition.mediaItemIndex, newPosition.mediaItemIndex);
                // A seek within the same item emits nothing here, because the ForwardingPlayer
                // already tracked it as a jump.
                if (mPlayer.getPlaybackState() != Player.STATE_IDLE) {
                    if (oldPosition.mediaItemIndex < newPosition.mediaItemIndex) {
                        playerStateChanged(PlayerState.ENDED, oldPosition.mediaItemIndex);
                        playerStateChanged(PlayerState.NEXT, newPosition.mediaItemIndex);
                    } else if (oldPosition.mediaItemIndex > newPosition.mediaItemIndex) {
                        playerStateChanged(PlayerState.ENDED, oldPosition.mediaItemIndex);
                        playerStateChanged(PlayerState.PREVIOUS, newPosition.mediaItemIndex);
                    }
                }
                break;
            default:
                // Not implemented;
        }
    }

    // endregion

    // region StyledPlayerControlView.VisibilityListener Methods

    @Override
    public void onVisibilityChange(int visibility) {
        Debug.v("visibility: %d", visibility);
        if (mPlayerOverlay != null) {
            mPlayerOverlay.setVisibility(visibility);
        }
    }

    // endregion

    // region Forwarded Methods

    private void playerStateChanged(@PlayerState int newState, int windowIndex) {
        // mCurrentState is set first, so the event sent at the end is always newState.
        // contentPosition defaults to the current item's position.
        Debug.v();
        mCurrentState = newState;
        long contentPosition = mPlayer.getContentPosition();
        Long timeSpentListening = null;
        Boolean returnedTo = null;
        switch (newState) {
            case PlayerState.STARTED:
                Debug.v("Player event started");
                long timeStart = System.currentTimeMillis();
                // An existing entry is kept, so a repeated STARTED does not reset timeStart.
                // append stores the entry or replaces it.
                EventTimes event = mVideoEventTimes.get(windowIndex, new EventTimes(timeStart));
                // register the times for this item;
                mVideoEventTimes.append(windowIndex, event);
                // get the asset from the playlist;
                AttachmentAsset nextAsset = (AttachmentAsset) mAssets.get(windowIndex);
                // the item was returned to if it has a saved timestamp;
                returnedTo = nextAsset.getAttachmentState().getCurrentTimestamp() != null;
                // load the artwork for the player view;
                setPreviewImage(windowIndex, (bitmap, windowIndex0) -> {
                    Debug.v();
                    if (mContext != null &&
                            mPlayer != null &&
                            mPlayerView != null &&
                            windowIndex0 == mPlayer.getCurrentMediaItemIndex()) {
                        mPlayerView.setDefaultArtwork(new BitmapDrawable(getResources(), bitmap));
                    }
                });
                break;
            case PlayerState.PAUSE:
                Debug.v("Player event paused");
                // update the elapsed time;
                long timePause = System.currentTimeMillis();
                event = mVideoEventTimes.get(windowIndex, new EventTimes(timePause));
                // Example: started at 10000 and paused at 25000 adds 15000 ms.
                event.timeTotal += timePause - event.timeStart;
                mVideoEventTimes.append(windowIndex, event);
                break;
            case PlayerState.RESUME:
                Debug.v("Player event resumed");
                // update the start time;
                long timeResume = System.currentTimeMillis();
                event = mVideoEventTimes.get(windowIndex, new EventTimes(timeResume));
                event.timeStart = timeResume;
                mVideoEventTimes.append(windowIndex, event);
                break;
            case PlayerState.ENDED:
                Debug.v("Player event ended");
                // update the elapsed time;
                long timeEnd = System.currentTimeMillis();
                event = mVideoEventTimes.get(windowIndex, new EventTimes(timeEnd));
                event.timeTotal += timeEnd - event.timeStart;
                // drop the stored times for this item;
                mVideoEventTimes.remove(windowIndex);
                // Truncates, so 14999 ms becomes 14 s.
                timeSpentListening = TimeUnit.MILLISECONDS.toSeconds(event.timeTotal);
                // check if the ended index is the current playing index;
                if (windowIndex != mPlayer.getCurrentMediaItemIndex()) {
                    // the final position must be retrieved
                    // from the event historic;
                    contentPosition = event.finalPosition;
                }
                break;
            case PlayerState.NEXT:
                Debug.v("Player event next");
                // clear the preview image;
                mPlayerView.setDefaultArtwork(null);
                break;
            case PlayerState.PREVIOUS:
                Debug.v("Player event previous");
                // clear the preview image;
                mPlayerView.setDefaultArtwork(null);
                break;
            case PlayerState.FAST_FORWARD:
            case PlayerState.REWIND:
                Debug.v("Player event %s", newState == PlayerState.FAST_FORWARD ? "fast forward" : "rewind");
                // update the elapsed time played before the jump;
                if (mPlayer.isPlaying()) {
                    long timeJump = System.currentTimeMillis();
                    event = mVideoEventTimes.get(windowIndex, new EventTimes(timeJump));
                    event.timeTotal += timeJump - event.timeStart;
                    event.timeStart = timeJump;
                    mVideoEventTimes.append(windowIndex, event);
                }
                break;
        }
        // get the asset from the playlist;
        AttachmentAsset asset = (AttachmentAsset) mAssets.get(windowIndex);
        // Shows the title of the item the event is about.
        mPlayerTitle.setText(getPlayerTitle(asset));

        // A copy, so the entries added below do not touch the asset's own map.
        HashMap<String, String> properties = new HashMap<>(asset.getSourceProperties());
        properties.put(mContext.getString(R.string.property_av_id), String.valueOf(asset.getId()));
        properties.put(mContext.getString(R.string.property_av_title), !TextUtils.isEmpty(asset.getCustomName())
                ? asset.getCustomName()
                : asset.getName());
        properties.put(mContext.getString(R.string.property_av_autoplay), String.valueOf(true));
        // In milliseconds, whereas the saved state holds seconds.
        properties.put(mContext.getString(R.string.property_av_timestamp), String.valueOf(contentPosition));
        if (returnedTo != null) {
            properties.put(mContext.getString(R.string.property_returned_to), String.valueOf(returnedTo));
        }
        // the time spent is only recorded when the item ended;
        if (timeSpentListening != null) {
            properties.put(mContext.getString(R.string.property_time_spent_listening), String.valueOf(timeSpentListening));
            AttachmentState attachmentState = asset.getAttachmentState();
            attachmentState.setAttachmentId(asset.getId());
            attachmentState.setElapsedSeconds(attachmentState.getElapsedSeconds() + timeSpentListening.intValue());
            attachmentState.setCurrentTimestamp((int) TimeUnit.MILLISECONDS.toSeconds(contentPosition));
            attachmentState.setMobileCreatedAt(System.currentTimeMillis());
            AssetHelper.saveState(mContext, attachmentState);
        }
        Analytics.getInstance().trackEvent(mCurrentState, properties);
    }

    // endregion

    static ExoPlayer getPlayer(PlayerActivity playerActivity) {
        return playerActivity.mPlayer;
    }

    static StyledPlayerView getPlayerView(PlayerActivity playerActivity) {
        return playerActivity.mPlayerView;
    }

    static String forwardPlayerTitle(PlayerActivity activity, AttachmentAsset asset) {
        return activity.getPlayerTitle(asset);
    }

    static long forwardStartPosition(PlayerActivity activity, int windowIndex) {
        return activity.getStartPosition(windowIndex);
    }

    static void forwardPlayerStateChanged(PlayerActivity activity, @PlayerState int newState, int windowIndex) {
        activity.playerStateChanged(newState, windowIndex);
    }

    static void forwardEndPosition(PlayerActivity activity, int windowIndex, long endPosition) {
        activity.setEndPosition(windowIndex, endPosition);
    }

    static void forwardPreviewImage(PlayerActivity activity, int windowIndex, @NonNull BitmapNotification notification) {
        activity.setPreviewImage(windowIndex, notification);
    }

    static boolean forwardStartNextAttachment(PlayerActivity activity, int windowIndex) {
        return activity.startNextAttachmentInProgress(windowIndex);
    }

    static void putCachedBitmap(String key, Bitmap bitmap) {
        PlayerActivity.addBitmapToCache(key, bitmap);
    }

    static Bitmap getCachedBitmap(String key) {
        return PlayerActivity.getBitmapFromCache(key);
    }

}
