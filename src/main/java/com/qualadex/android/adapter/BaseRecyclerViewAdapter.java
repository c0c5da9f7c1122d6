package com.qualadex.android.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Base of the recycler view adapters that keep track of the view holders they created.
 */
public abstract class BaseRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Weak references to every view holder created by {@code onCreateViewHolder}; subclasses add to it.
     */
    protected final ArrayList<WeakReference<RecyclerView.ViewHolder>> mWeakReferenceViewHolders = new ArrayList<>();

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        Debug.v();

        // The holders belong to the list being detached.
        mWeakReferenceViewHolders.clear();
    }
}
