package com.qualadex.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import com.qualadex.android.Debug;

/**
 * An {@link AppCompatEditText} that gives up its focus when the back key hides the keyboard, so
 * that focus listeners learn the user stopped editing.
 */
public class ClearFocusEditText extends AppCompatEditText {

    public ClearFocusEditText(@NonNull Context context) {
        super(context);
    }

    public ClearFocusEditText(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ClearFocusEditText(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            Debug.v();
            clearFocus();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
