package com.qualadex.android.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.qualadex.android.Debug;
import com.qualadex.android.R;

/**
 * A tip (an image and a short text) laid over a card, added to a container of the card's
 * fragment and removed by it after a while.
 */
public class TipsDialog extends Fragment {

    private static final String KEY_IMAGE = "key_image";
    private static final String KEY_TEXT = "key_text";

    /**
     * @param image the drawable of the tip.
     * @param text  the text of the tip.
     * @return a new TipsDialog.
     */
    @NonNull
    public static TipsDialog newInstance(@DrawableRes int image, @StringRes int text) {
        Debug.v();

        TipsDialog fragment = new TipsDialog();

        Bundle args = new Bundle();
        args.putInt(KEY_IMAGE, image);
        args.putInt(KEY_TEXT, text);
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Debug.v();

        View view = inflater.inflate(R.layout.fragment_tip, container, false);

        Bundle args = requireArguments();

        ImageView imageView = view.findViewById(R.id.image);
        imageView.setImageResource(args.getInt(KEY_IMAGE));

        TextView textView = view.findViewById(R.id.text);
        textView.setText(args.getInt(KEY_TEXT));

        return view;
    }
}
