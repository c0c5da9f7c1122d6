package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.TransitionHelper;

/**
 * Banner shown at the top of the first dashboard when the user's journey transition is due
 * (see {@link TransitionHelper#checkForTransitionBanner}). Tapping it starts the questionnaire
 * matching the user's classification.
 */
public class WidgetTransitionFragment extends BaseFragment
{
    // ****** Constructor ****** //

    public WidgetTransitionFragment()
    {
        // reflection
    }

    // ****** Overridden methods ****** //

    @Override
    public void onClick(View view)
    {
        Debug.v();

        if (view.getId() == R.id.button) {
            TransitionHelper.getInstance().startQuestionnaire((Activity) mContext);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        mView = inflater.inflate(R.layout.fragment_widget_transition, container, false);

        TextView title = mView.findViewById(R.id.title);
        title.setText(R.string.user_transitions_message_3_title);

        View button = mView.findViewById(R.id.button);
        button.setOnClickListener(this);

        return mView;
    }

    @Override
    public void updateView(int id)
    {
        Debug.v(id);
    }

    // ****** Static methods ****** //

    /**
     * Creates a new instance of {@link WidgetTransitionFragment}.
     *
     * @return {@link WidgetTransitionFragment}
     */
    public static WidgetTransitionFragment newInstance()
    {
        Debug.v();

        return new WidgetTransitionFragment();
    }
}
