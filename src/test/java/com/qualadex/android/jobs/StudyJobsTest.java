package com.qualadex.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.qualadex.android.AppHost;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.activity.ExhibitTabActivity;
import com.qualadex.android.activity.HomeActivity;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.sync.SyncUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * The study jobs (home, categories, flashcards, terms, quizzes, custom quiz, review, progress, exhibits), each started from its navigation item as the user's tap starts it, for a user who signed up and
 * whose free order came down with the receipts (the free order owns Cardiology, its quiz and the cardiac terms).
 */
@RunWith(RobolectricTestRunner.class)
public class StudyJobsTest {

    private Context mContext;

    @Before
    public void setUp() throws Exception {
        AppHost.backend();
        mContext = RuntimeEnvironment.getApplication();
        UserAsset user = AppHost.signUp(mContext, "ann@example.com", "secret123");
        // The receipts, as the sign-in downloads them.
        Executors.newSingleThreadExecutor().submit(() -> SyncUtils.downloadStates(mContext, user, PurchaseReceiptAsset.class)).get();
    }

    @Test
    public void browseFlashcardCategories() throws Exception {
        Activity categories = open("flashcard_categories", 1);

        RecyclerView list = categories.findViewById(R.id.category_list);
        // the header and the one owned category (Respiratory is not in the free order)
        assertEquals(2, list.getAdapter().getItemCount());
        assertNotNull(AppHost.find(list, "Quick start: 5 Flashcards"));
        click(categories, "Quick start: 5 Flashcards");
        assertAnswersShown(started(categories));
        click(categories, "Cardiology");
        assertEquals("Cardiology", ((AppCompatActivity) categories).getSupportActionBar().getTitle());
        // its own screen counts the cards of its subcategories, and studies them all
        View all = (View) AppHost.find(categories.getWindow().getDecorView(), "All Cardiology").getParent();
        assertNotNull(AppHost.find(all, "5 Flashcards"));
        click(categories, "All Cardiology");
        assertAnswersShown(started(categories));
    }

    @Test
    public void studyFlashcardsOfACategory() throws Exception {
        Activity pager = open("flashcard_category", 14);

        boolean correct = answerShownQuestion(pager);
        // the back: whether the answer was right, the answers and the rationale
        RecyclerView back = page(pager).findViewById(R.id.recycler_view);
        assertNotNull(AppHost.find(row(back, 0), correct ? "Correct" : "Incorrect"));
        try (Cursor state = query(DatabaseContract.CategoryStates.CONTENT_URI, "category_states.category_id=14")) {
            assertTrue(state.moveToFirst());
            assertEquals(2, state.getInt(state.getColumnIndexOrThrow("category_status_id")));
        }
        click(pager, mContext.getString(R.string.filter_does_not_know)); // the card's tag
        try (Cursor tagged = query(DatabaseContract.FlashcardStates.CONTENT_URI, "flashcard_status_id=" + FlashcardStatus.getInstance(mContext).red)) {
            assertEquals(1, tagged.getCount());
        }
    }

    @Test
    public void terminologyCardsOfACategory() throws Exception {
        Activity categories = open("term_categories", 3);
        click(categories, "Cardiac Terms");
        Activity pager = started(categories);

        assertTrue(pager instanceof ViewPagerActivity);
        View root = pager.getWindow().getDecorView();
        assertTrue(AppHost.find(root, "Tachycardia") != null || AppHost.find(root, "Bradycardia") != null);
        assertEquals(2, ((ViewPager) pager.findViewById(R.id.view_pager)).getAdapter().getCount());
    }

    @Test
    public void progressCountsTheAnsweredQuestions() throws Exception {
        boolean correct = answerShownQuestion(open("flashcard_category", 11));

        Activity progress = open("progress", 0);
        assertNotNull(AppHost.find(progress.getWindow().getDecorView(), (correct ? 1 : 0) + "/1 correct"));
    }

    @Test
    public void buildACustomQuizFromChosenCategories() throws Exception {
        Activity list = open(AppHost.item(mContext, 20));
        list.findViewById(R.id.btn_create_quiz).performClick();
        Intent toBuilder = shadowOf(list).peekNextStartedActivityForResult().intent;
        Activity builder = started(list);

        RecyclerView rows = builder.findViewById(R.id.recycler_view);
        ((EditText) row(rows, 0).findViewById(R.id.quiz_name)).setText("Heart mix");
        click(builder, "Cardiology");
        builder.findViewById(R.id.lbl_flip).performClick();
        AppHost.settle();
        try (Cursor quiz = query(DatabaseContract.UserQuiz.CONTENT_URI, "quiz_name='Heart mix'")) {
            assertEquals(1, quiz.getCount());
        }
        // the list opens the quiz the builder hands back: the owned cards of Cardiology and its subcategories, as its screen
        // counts them; answered right, wrong, right, wrong, right to its end, it opens its results, with the longest streak as
        // answered, whose questions show their answers
        shadowOf(list).receiveResult(toBuilder, shadowOf(builder).getResultCode(), shadowOf(builder).getResultIntent());
        Activity quiz = started(list);
        assertAnswersShown(quiz);
        assertEquals(5, ((ViewPager) quiz.findViewById(R.id.view_pager)).getAdapter().getCount());
        String[] right = {"Left ventricle", "60-100", "Aspirin", "Pulmonary crackles", "Diuretics"};
        String[] wrong = {"Right ventricle", "40-60", "Furosemide", "Ascites", "Beta agonists"};
        Activity review = answerAll(quiz, right, wrong, right, wrong, right);
        View root = review.getWindow().getDecorView();
        assertNotNull(AppHost.find(root, "3/5 correct"));
        assertNotNull(AppHost.find(root, "1 question"));
        tapEachResult(review, 5);
    }

    @Test
    public void homeShowsTheSectionsOfTheHomeTab() throws Exception {
        Activity home = open("home", 0);

        assertTrue(home instanceof HomeActivity);
        View root = home.getWindow().getDecorView();
        assertNotNull(AppHost.find(root, "Progress"));
        // the Flashcards section with the owned category and its count
        assertNotNull(AppHost.find(root, "Flashcards"));
        assertNotNull(AppHost.find(root, "5 Flashcards"));
        assertNotNull(AppHost.find(root, "Cardiology"));
        assertNull(AppHost.find(root, "Respiratory"));
    }

    @Test
    public void takeAQuiz() throws Exception {
        Activity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentFactory.setFragment(from, item("quiz", 21));
        Activity quiz = started(from);

        assertEquals("Cardiology Quiz", ((AppCompatActivity) quiz).getSupportActionBar().getTitle());
        answerShownQuestion(quiz);
        try (Cursor states = query(DatabaseContract.FlashcardStates.CONTENT_URI, "flashcard_states.category_id=21")) {
            assertEquals(1, states.getCount());
        }
    }

    @Test
    public void reviewTheAnswersOfAQuiz() throws Exception {
        Activity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentFactory.setFragment(from, item("quiz", 21));
        // answered wrong, right, right to its end (its questions come shuffled), the quiz opens its results, with its
        // longest streak
        String[] wrong = {"Right ventricle", "40-60", "Ascites"};
        String[] right = {"Left ventricle", "60-100", "Pulmonary crackles"};
        Activity review = answerAll(started(from), wrong, right, right);

        View root = review.getWindow().getDecorView();
        assertNotNull(AppHost.find(root, "Cardiology Quiz"));
        assertNotNull(AppHost.find(root, "2/3 correct"));
        assertNotNull(AppHost.find(root, "2 questions"));
        tapEachResult(review, 3);
    }

    @Test
    public void caseAndExhibitsOfAFlashcard() throws Exception {
        NavigationItemAsset flashcard = item("flashcard", 101);
        flashcard.setExtraInt(14);
        Activity pager = open(flashcard);
        // View case shows the question's case over it, until Close
        click(pager, "View case");
        Dialog caseDialog = ShadowDialog.getLatestDialog();
        View caseView = caseDialog.getWindow().getDecorView();
        assertNotNull(AppHost.find(caseView, "A 68-year-old man reports crushing chest pain for 40 minutes."));
        AppHost.click(AppHost.find(caseView, mContext.getString(R.string.close)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // its slide out
        assertFalse(caseDialog.isShowing());

        page(pager).findViewById(R.id.btn_exhibit).performClick();
        AppHost.settle();
        Activity exhibits = started(pager);

        assertTrue(exhibits instanceof ExhibitTabActivity);
        View root = exhibits.getWindow().getDecorView();
        assertNotNull(AppHost.find(root, "Vital signs"));
        assertNotNull(AppHost.find(root, "Lab results"));

        // with exhibit ids turned off, the button opens the topics of the question's exhibit grouping, under its text
        ContentValues key = new ContentValues();
        key.put("id", 99);
        key.put("key", "flashcards_disable_exhibit_ids");
        mContext.getContentResolver().insert(DatabaseContract.ProductVarTypes.CONTENT_URI, key);
        ContentValues value = new ContentValues();
        value.put("product_var_type_id", 99);
        value.put("value", "true");
        mContext.getContentResolver().insert(DatabaseContract.ProductVars.CONTENT_URI, value);
        flashcard = item("flashcard", 106);
        flashcard.setExtraInt(12);
        pager = open(flashcard);
        TextView button = page(pager).findViewById(R.id.btn_exhibit);
        assertEquals("Asthma exhibit", button.getText().toString());
        button.performClick();
        AppHost.settle();
        assertNotNull(AppHost.find(started(pager).getWindow().getDecorView(), "Normal lab values"));
    }
    /** The cards the pager holds (the one shown and the next) have their question and answers (a row each). */
    private static void assertAnswersShown(Activity pager) {
        ViewGroup cards = pager.findViewById(R.id.view_pager);
        assertTrue(cards.getChildCount() > 1);
        for (int i = 0; i < cards.getChildCount(); i++) {
            assertTrue(((RecyclerView) cards.getChildAt(i).findViewById(R.id.recycler_view)).getAdapter().getItemCount() > 2);
        }
    }

    /**
     * Answers each question of a quiz (the one of the answers given for its page that it shows, else its first answer,
     * then Submit), as the user does; returns the results it opens.
     */
    private static Activity answerAll(Activity quiz, String[]... answers) throws Exception {
        int questions = ((ViewPager) quiz.findViewById(R.id.view_pager)).getAdapter().getCount();
        for (int i = 0; i < questions; i++) {
            View card = page(quiz);
            RecyclerView rows = card.findViewById(R.id.recycler_view);
            if (i < answers.length) {
                View answer = null;
                for (int a = 0; answer == null && a < answers[i].length; a++) {
                    answer = AppHost.find(card, answers[i][a]);
                }
                assertNotNull("none of the answers shown", answer);
                AppHost.click(rows.findContainingItemView(answer));
            } else {
                clickRow(rows, 1);
            }
            AppHost.click(card.findViewById(R.id.lbl_flip));
        }
        return started(quiz);
    }

    /** Taps each question of a quiz's results: each opens on its back, with its answers and the verdict its row shows. */
    private static void tapEachResult(Activity review, int questions) throws Exception {
        RecyclerView results = review.findViewById(R.id.recycler_view);
        int tapped = 0;
        for (int i = 0; i < results.getAdapter().getItemCount(); i++) {
            View result = row(results, i);
            if (result.getId() == R.id.flashcard_row) {
                boolean correct = "correct".contentEquals(result.findViewById(R.id.ic_correct_incorrect).getContentDescription());
                AppHost.click(result);
                View back = page(started(review));
                assertTrue(((RecyclerView) back.findViewById(R.id.recycler_view)).getAdapter().getItemCount() > 2);
                assertNotNull(AppHost.find(back, correct ? "Correct" : "Incorrect"));
                tapped++;
            }
        }
        assertEquals(questions, tapped);
    }

    /**
     * Picks the first answer of the question shown and flips the card, as the user does.
     *
     * @return whether the answer was correct, as stored
     */
    private boolean answerShownQuestion(Activity pager) throws Exception {
        View card = page(pager);
        clickRow(card.findViewById(R.id.recycler_view), 1);
        card.findViewById(R.id.lbl_flip).performClick();
        AppHost.settle();
        try (Cursor state = query(DatabaseContract.FlashcardStates.CONTENT_URI, null)) {
            assertEquals(1, state.getCount());
            state.moveToFirst();
            return state.getInt(state.getColumnIndexOrThrow("correct")) == 1;
        }
    }

    private Cursor query(Uri uri, String selection) {
        return mContext.getContentResolver().query(uri, null, selection, null, null);
    }

    // ---------------------------------------------------------------------------------------------------------------

    private static NavigationItemAsset item(String destination, int resourceId) {
        NavigationItemAsset item = new NavigationItemAsset();
        item.setNavigationDestination(destination);
        item.setResourceId(resourceId);
        item.setName(destination);
        return item;
    }

    private Activity open(String destination, int resourceId) throws Exception {
        return open(item(destination, resourceId));
    }

    /** Opens a navigation item from a started screen, as a tap on it does. */
    private Activity open(NavigationItemAsset item) throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        FragmentFactory.setFragment(from, item);
        return started(from);
    }

    /** Starts the screen the activity started last, as Android would. */
    private static Activity started(Activity from) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("no screen started", started);
        Class<? extends Activity> cls = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, started.intent);
        if (started.requestCode >= 0) {
            // started for a result: Android tells it its caller
            shadowOf(controller.get()).setCallingActivity(from.getComponentName());
        }
        Activity activity = controller.setup().get();
        AppHost.settle();
        return activity;
    }

    private static void click(Activity activity, String text) throws Exception {
        View root = activity.getWindow().getDecorView();
        View view = AppHost.find(root, text);
        // rows of lists further down: scroll them into view as the user does
        for (RecyclerView list : lists(root, new ArrayList<>())) {
            for (int i = 0; view == null && i < list.getAdapter().getItemCount(); i++) {
                view = AppHost.find(row(list, i), text);
            }
        }
        assertNotNull("nothing shows " + text, view);
        while (!view.isClickable() || !view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        AppHost.click(view);
    }

    /** The page of the pager the user sees, once it has scrolled to it. */
    private static View page(Activity activity) {
        ViewGroup pager = activity.findViewById(R.id.view_pager);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pager.computeScroll(); // as the frame drawn next does
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    /** Taps the row of a list at a position. */
    private static void clickRow(RecyclerView list, int position) throws InterruptedException {
        AppHost.click(row(list, position));
    }

    /** The row of a list at a position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        int width = Math.max(list.getWidth(), 800);
        int height = Math.max(list.getHeight(), 4000);
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getLeft() + width, list.getTop() + height);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<RecyclerView> lists(View view, List<RecyclerView> found) {
        if (view instanceof RecyclerView && view.getVisibility() == View.VISIBLE) {
            found.add((RecyclerView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lists(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }
}
