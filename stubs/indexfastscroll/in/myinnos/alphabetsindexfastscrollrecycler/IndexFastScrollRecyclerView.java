// Stand-in for AlphabetIndex-Fast-Scroll-RecyclerView (in.myinnos.alphabetsindexfastscrollrecycler): settings kept, no index bar drawn.
package in.myinnos.alphabetsindexfastscrollrecycler;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A {@link RecyclerView} that keeps the index bar settings the app gives it; the index bar itself
 * is not drawn.
 */
public class IndexFastScrollRecyclerView extends RecyclerView {

    private int mIndexTextSize = 12;
    private boolean mIndexBarVisible = true;
    private boolean mIndexBarHighLightTextVisible = false;

    public IndexFastScrollRecyclerView(@NonNull Context context) {
        super(context);
    }

    public IndexFastScrollRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexFastScrollRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @param size index text size in sp
     */
    public void setIndexTextSize(int size) {
        mIndexTextSize = size;
        invalidate();
    }

    public void setIndexBarVisibility(boolean shown) {
        mIndexBarVisible = shown;
        invalidate();
    }

    public void setIndexBarHighLightTextVisibility(boolean shown) {
        mIndexBarHighLightTextVisible = shown;
        invalidate();
    }
}
