package com.qualadex.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.qualadex.android.AppHost.open;
import static com.qualadex.android.AppHost.start;
import static com.qualadex.android.AppHost.texts;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.qualadex.android.AppHost;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.CarnivalHelper;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.dialog.NoteDialogFragment;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserCertificationAsset;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.sync.SyncUtils;
import com.qualadex.android.model.TopicAsset;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The jobs around content the user keeps or talks about: bookmarks and notes, discussions,
 * CE certifications, the messages inbox and sharing, started as the user starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void signUp() throws Exception {
        AppHost.backend();
        UserAsset user = AppHost.signUp(mContext, "ann@example.com", "secret123");
        // the user sync that follows sign-in brings the free order's receipt and the certifications
        Executors.newSingleThreadExecutor().submit(() -> SyncUtils.downloadStates(mContext, user)).get();
    }

    @Test
    public void bookmarkAndNoteATopicFromItsMenu() throws Exception {
        FragmentActivity topic = (FragmentActivity) open(item("topic", 1));
        click(topic, "create_bookmark");
        click(topic, "create_note");
        NoteDialogFragment note = (NoteDialogFragment) topic.getSupportFragmentManager().findFragmentByTag("NoteDialogFragment");
        ((TextView) note.requireView().findViewById(R.id.text_input)).setText("Systole is shorter than diastole");
        note.requireView().findViewById(R.id.button_submit).performClick();

        TopicAsset cardiacCycle = AssetHelper.loadTopicAsset(mContext, 1);
        assertEquals("Systole is shorter than diastole", AssetHelper.loadNoteState(mContext, cardiacCycle, null).getContent());
        Activity bookmarks = open(AppHost.item(mContext, 26));
        AppHost.idleUntil(() -> texts(bookmarks.getWindow().getDecorView()).contains("The cardiac cycle"));
    }

    @Test
    public void discussAQuestion() throws Exception {
        FlashcardAsset question = new FlashcardAsset();
        question.setId(101);
        question.setCategoryId(14);
        NavigationItemAsset discussion = item("internal_discussion", 0);
        discussion.setExtraParcelable(question);
        Activity screen = open(discussion);
        // the field focused, send shows, and sends nothing until something is typed
        TextView input = screen.findViewById(R.id.input_comment);
        input.requestFocus();
        AppHost.settle();
        View send = screen.findViewById(R.id.button_send);
        assertTrue(AppHost.onScreen(send));
        assertFalse(send.isEnabled());
        input.setText("Remember the left ventricle");
        AppHost.click(send);

        // the thread comes after the question: scroll down to it
        RecyclerView thread = screen.findViewById(R.id.recycler_view);
        AppHost.idleUntil(() -> {
            thread.scrollToPosition(thread.getAdapter().getItemCount() - 1);
            return texts(thread).contains("Remember the left ventricle");
        });
        // posted a moment ago
        assertTrue(texts(thread).toString(), texts(thread).contains("• Just now"));

        // its reply screen, opened in its place, sends nothing until something is typed
        AppHost.click(AppHost.find(thread, mContext.getString(R.string.reply)));
        View sendReply = screen.findViewById(R.id.button_send);
        assertTrue(AppHost.onScreen(sendReply));
        assertFalse(sendReply.isEnabled());
        ((TextView) screen.findViewById(R.id.reply)).setText("And the aorta");
        assertTrue(sendReply.isEnabled());
    }

    @Test
    public void startTheDeliveredQuestionsOfACeCertification() throws Exception {
        // the account is enrolled in the certification of its free order only (Respiratory CE is Premium's)
        List<UserCertificationAsset> certifications = AssetHelper.loadUserCertifications(mContext, true, false);
        assertEquals(1, certifications.size());
        UserCertificationAsset cardiacCe = certifications.get(0);
        NavigationItemAsset item = item("internal_user_certification", cardiacCe.getId());
        FragmentActivity screen = (FragmentActivity) open(item);

        View core = screen.findViewById(R.id.core_content_card);
        assertEquals("2 unanswered questions", ((TextView) core.findViewById(R.id.details)).getText().toString());
        assertTrue(texts(screen).stream().anyMatch(text -> text.startsWith("Subscription Renews ")));
        core.performClick();
        // "Missing content: download now", then "time limited: start"
        Intent[] questions = new Intent[1];
        AppHost.idleUntil(() -> {
            if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()) {
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            return (questions[0] = shadowOf(screen).getNextStartedActivity()) != null;
        });
        assertEquals(ViewPagerActivity.class.getName(), questions[0].getComponent().getClassName());
        assertEquals(2, questions[0].getBundleExtra(FragmentFactory.KEY_INTENT_EXTRA).getParcelableArrayList(FragmentFactory.KEY_ASSETS).size());

        // the first question answered: its back goes on with Continue
        View card = ((ViewGroup) start(questions[0]).findViewById(R.id.view_pager)).getChildAt(0);
        RecyclerView answers = card.findViewById(R.id.recycler_view);
        AppHost.settle();
        answers.scrollToPosition(1); // the answers below the question, scrolled to
        answers.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        answers.layout(0, 0, 1080, 4000);
        answers.findViewHolderForAdapterPosition(1).itemView.performClick();
        card.findViewById(R.id.lbl_flip).performClick();
        AppHost.settle();
        assertTrue(texts(card).contains(mContext.getString(R.string.continue_button)));
    }

    @Test
    public void readAMessageFromTheInbox() throws Exception {
        // home's Messages tab (the user's free order owns it) shows that some are unread
        UserAsset user = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
        Executors.newSingleThreadExecutor().submit(() -> SyncUtils.downloadStates(mContext, user)).get();
        TabLayout tabs = open(AppHost.item(mContext, 1)).findViewById(R.id.tab_layout);
        TabLayout.Tab messagesTab = tabs.getTabAt(tabs.getTabCount() - 1);
        assertEquals("messages", ((NavigationItemAsset) messagesTab.getTag()).getNavigationDestination());
        assertEquals(View.VISIBLE, messagesTab.getCustomView().findViewById(R.id.badge).getVisibility());
        Activity inbox = open(AppHost.item(mContext, 6));
        RecyclerView messages = inbox.findViewById(R.id.recycler_view);
        AppHost.idleUntil(() -> texts(messages).contains("New flashcards are here"));
        // newest first; of the 4 messages, the video is of a type the app can't show
        assertEquals(3, messages.getAdapter().getItemCount());
        messages.getChildAt(0).performClick();
        AppHost.idleUntil(() -> true);

        WebView content = inbox.findViewById(R.id.content_web_view);
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("We added new flashcard decks"));
        List<String> unread = new ArrayList<>();
        CarnivalHelper.loadSupportedMessages(mContext, false, (left, any) -> left.forEach(m -> unread.add(m.getTitle())));
        // the important welcome message opened on home by itself
        assertEquals(List.of(), unread);
    }

    @Test
    public void shareATopicWithASignedLink() throws Exception {
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Compose";
        shadowOf(mContext.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
        Activity topic = open(item("topic", 1));
        // Share is in the menu the bar's first button opens
        View menu = ((ViewGroup) topic.findViewById(R.id.navigation_bar_menu)).getChildAt(0).findViewById(R.id.item_view);
        assertTrue(AppHost.onScreen(menu) && menu.performClick());
        AppHost.settle();
        click(topic, "share");

        Intent chooser = shadowOf(topic).getNextStartedActivity();
        String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        Matcher link = Pattern.compile("https://app\\.example/share\\?(expires=\\d+&resource_id=1&resource_type=topic)&signature=(\\w+)")
                .matcher(text);
        assertTrue(text, link.find());
        Mac hmac = Mac.getInstance("HmacSHA256");
        hmac.init(new SecretKeySpec("qualadex-share-key".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder signature = new StringBuilder();
        for (byte b : hmac.doFinal(link.group(1).getBytes(StandardCharsets.UTF_8))) {
            signature.append(String.format("%02x", b));
        }
        assertEquals(signature.toString(), link.group(2));
    }

    /** Taps the item of a screen's menu that has that destination. */
    private static void click(Activity activity, String destination) throws InterruptedException {
        assertTrue("not on screen", AppHost.onScreen(activity.getWindow().getDecorView().findViewWithTag(destination)));
        activity.getWindow().getDecorView().findViewWithTag(destination).performClick();
        AppHost.idleUntil(() -> true);
    }

    private static NavigationItemAsset item(String destination, int resourceId) {
        NavigationItemAsset item = new NavigationItemAsset();
        item.setNavigationDestination(destination);
        item.setResourceId(resourceId);
        return item;
    }
}
