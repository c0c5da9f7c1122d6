package com.qualadex.android.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.FlashcardState;

import java.io.File;

/**
 * Scratch pad laid over a flashcard: the user draws on it with a finger. The drawing is kept in
 * the device's image cache under the flashcard state's local image key, where the state upload
 * finds it, and is shown again the next time the scratch pad is opened.
 */
public class DrawDialogFragment extends SuperDialogFragment implements View.OnClickListener {

    private static final String KEY_FLASHCARD_STATE = "key_flashcard_state";
    private static final String KEY_EDITABLE = "key_editable";

    private FlashcardState mFlashcardState;
    private boolean mEditable;
    private DrawView mDrawView;

    /**
     * @param flashcardState the state of the flashcard the drawing belongs to.
     * @param editable       whether the user can draw, or only look at the drawing.
     * @return a new DrawDialogFragment.
     */
    @NonNull
    public static DrawDialogFragment newInstance(@Nullable FlashcardState flashcardState, boolean editable) {
        Debug.v("editable: %b", editable);

        DrawDialogFragment dialogFragment = new DrawDialogFragment();

        Bundle args = new Bundle();
        args.putParcelable(KEY_FLASHCARD_STATE, flashcardState);
        args.putBoolean(KEY_EDITABLE, editable);
        dialogFragment.setArguments(args);

        return dialogFragment;
    }

    /**
     * @return the path of the saved drawing of the flashcard, or of its drawing downloaded from the server.
     */
    @Nullable
    private String getDrawingPath() {
        String path = Utils.getImagePathIfExists(mContext, mFlashcardState.getLocalImageUrl(), false);
        if (path == null) {
            path = Utils.getImagePathIfExists(mContext, mFlashcardState.getImageUrl(), false);
        }
        return path;
    }

    /**
     * Saves the drawing into the image cache under the flashcard state's local image key, or
     * deletes it when the scratch pad was cleared.
     */
    private void saveDrawing() {
        Debug.v();

        File directory = Utils.getExternalStorageImageDirectory(mContext);
        if (directory != null && Utils.canWriteToExternalStorage()) {
            String localImageUrl = mFlashcardState.getLocalImageUrl();
            String path = new File(directory, Utils.SHA1(localImageUrl)).getPath();
            if (mDrawView.isEmpty()) {
                Utils.deleteFile(path);
                mFlashcardState.setImageUrl(null);
            } else if (Utils.saveImage(mDrawView.getBitmap(), path)) {
                mFlashcardState.setImageUrl(localImageUrl);
            }
        }
    }

    @Override
    public void onClick(View view) {
        Debug.v();

        switch (view.getId()) {
            case R.id.btn_close:
                dismissAllowingStateLoss();
                break;
            case R.id.btn_clear:
                mDrawView.clear();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        Bundle args = getArguments();
        if (args != null) {
            mFlashcardState = args.getParcelable(KEY_FLASHCARD_STATE);
            mEditable = args.getBoolean(KEY_EDITABLE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Debug.v();

        mDialogLayout = inflater.inflate(R.layout.fragment_scratch_pad, container, false);

        mDrawView = new DrawView(mContext);
        mDrawView.setEnabled(mEditable);
        if (mFlashcardState != null) {
            String path = getDrawingPath();
            if (path != null) {
                mDrawView.setInitialBitmap(BitmapFactory.decodeFile(path));
            }
        }
        ViewGroup drawContainer = mDialogLayout.findViewById(R.id.draw_container);
        drawContainer.addView(mDrawView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mDialogLayout.findViewById(R.id.btn_close).setOnClickListener(this);

        View clearButton = mDialogLayout.findViewById(R.id.btn_clear);
        clearButton.setOnClickListener(this);
        clearButton.setVisibility(mEditable ? View.VISIBLE : View.GONE);

        return mDialogLayout;
    }

    @Override
    public void onDestroyView() {
        Debug.v();

        if (mEditable && mFlashcardState != null && mDrawView.isChanged()) {
            saveDrawing();
        }

        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Let the flashcard show through the scratch pad.
        Window window = getDialog() != null ? getDialog().getWindow() : null;
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * A transparent view the user draws lines on with a finger.
     */
    static class DrawView extends View {

        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mPath = new Path();
        private Bitmap mBitmap;
        private Canvas mCanvas;
        private Bitmap mInitialBitmap;
        private boolean mChanged;
        private boolean mEmpty = true;
        private float mLastX;
        private float mLastY;

        DrawView(@NonNull Context context) {
            super(context);

            mPaint.setColor(ContextCompat.getColor(context, R.color.text_primary));
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        }

        /**
         * Erases the drawing.
         */
        void clear() {
            Debug.v();
            if (mBitmap != null) {
                mBitmap.eraseColor(Color.TRANSPARENT);
            }
            mPath.reset();
            mInitialBitmap = null;
            mChanged = true;
            mEmpty = true;
            invalidate();
        }

        /**
         * @return the drawing, as large as the view.
         */
        Bitmap getBitmap() {
            return mBitmap;
        }

        /**
         * @return true when the user drew or erased something.
         */
        boolean isChanged() {
            return mChanged;
        }

        /**
         * @return true when nothing is drawn.
         */
        boolean isEmpty() {
            return mEmpty;
        }

        /**
         * @param bitmap a drawing to start from; it is scaled to the view.
         */
        void setInitialBitmap(@Nullable Bitmap bitmap) {
            mInitialBitmap = bitmap;
            mEmpty = (bitmap == null);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (mBitmap != null) {
                canvas.drawBitmap(mBitmap, 0, 0, null);
            }
            canvas.drawPath(mPath, mPaint);
        }

        @Override
        protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
            super.onSizeChanged(width, height, oldWidth, oldHeight);
            Debug.v("width: %d, height: %d", width, height);

            if (width > 0 && height > 0) {
                Bitmap previous = (mBitmap != null) ? mBitmap : mInitialBitmap;
                mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                mCanvas = new Canvas(mBitmap);
                if (previous != null) {
                    mCanvas.drawBitmap(previous, null, new Rect(0, 0, width, height), null);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!isEnabled() || mCanvas == null) {
                return false;
            }

            float x = event.getX();
            float y = event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mPath.reset();
                    mPath.moveTo(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    mPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
                    break;
                case MotionEvent.ACTION_UP:
                    mPath.lineTo(x, y);
                    mCanvas.drawPath(mPath, mPaint);
                    mPath.reset();
                    mChanged = true;
                    mEmpty = false;
                    break;
                default:
                    return false;
            }

            mLastX = x;
            mLastY = y;
            invalidate();
            return true;
        }
    }
}
