package com.qualadex.android.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.qualadex.android.R;
import com.qualadex.android.activity.ViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's alert dialog, built as the questionnaire's exit prompt builds it.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomDialogFragmentTest {

    @Test
    public void showsTitleAndMessageAndHandsBackTheChosenButton() {
        ViewActivity activity = Robolectric.buildActivity(ViewActivity.class).setup().get();
        List<Integer> chosen = new ArrayList<>();
        CustomDialogFragment fragment = new CustomDialogFragment.Builder(activity)
                .setTitle(R.string.action_required)
                .setSubTitle(R.string.complete_questionnaire)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(R.string.exit_app, (dialog, which) -> chosen.add(which))
                .create();
        fragment.show();
        ShadowLooper.idleMainLooper();

        AlertDialog dialog = (AlertDialog) fragment.requireDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.action_required), text(dialog, R.id.title));
        assertEquals(activity.getString(R.string.complete_questionnaire), text(dialog, R.id.subtitle));
        assertEquals(View.GONE, dialog.findViewById(R.id.icon).getVisibility());
        assertEquals(activity.getString(R.string.exit_app), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(DialogInterface.BUTTON_NEGATIVE), chosen);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aRecreatedActivityDropsTheDialogWhoseButtonsLostTheirAction() {
        ActivityController<ViewActivity> controller = Robolectric.buildActivity(ViewActivity.class).setup();
        new CustomDialogFragment.Builder(controller.get())
                .setTitle(R.string.action_required)
                .setNegativeButton(R.string.exit_app, (dialog, which) -> controller.get().finish())
                .create().show();
        ShadowLooper.idleMainLooper();

        controller.recreate();
        ShadowLooper.idleMainLooper();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag(CustomDialogFragment.class.getSimpleName()));
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
