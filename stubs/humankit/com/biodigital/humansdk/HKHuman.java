// Stand-in for the BioDigital HumanKit SDK (com.biodigital.humansdk): the 3D viewer; it renders nothing.
package com.biodigital.humansdk;

import android.text.TextUtils;
import android.widget.RelativeLayout;

import java.util.HashMap;

/**
 * The viewer placed in a holder layout. {@link #load(String)} reports the load of the content to
 * the {@link HKHumanInterface} from a background thread, as the renderer's bridge does: scene
 * init, then model loaded (or a load error for an empty content id). Nothing is drawn.
 */
public class HKHuman {

    private final RelativeLayout mHolder;
    private final HashMap<HumanUIOptions, Boolean> mOptions;
    private volatile HKHumanInterface mInterface;
    private volatile String mContentId;

    public HKHuman(RelativeLayout holder, HashMap<HumanUIOptions, Boolean> options) {
        mHolder = holder;
        mOptions = options == null ? new HashMap<>() : new HashMap<>(options);
    }

    public void setInterface(HKHumanInterface listener) {
        mInterface = listener;
    }

    /**
     * Loads the content (model) with the id.
     */
    public void load(final String contentId) {
        mContentId = contentId;
        new Thread(() -> {
            HKHumanInterface listener = mInterface;
            if (TextUtils.isEmpty(contentId)) {
                if (listener != null) {
                    listener.onModelLoadError("No content id");
                }
                return;
            }
            HKServices.getInstance().moduleDownloaded(contentId);
            if (listener != null) {
                listener.onSceneInit(contentId);
                listener.onModelLoaded(contentId);
            }
        }, "HKHuman-load").start();
    }
}
