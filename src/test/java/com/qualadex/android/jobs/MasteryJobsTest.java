package com.qualadex.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AppHost;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.JobSchedulerService;
import com.qualadex.android.R;
import com.qualadex.android.StudyGoalHelper;
import com.qualadex.android.TransitionHelper;
import com.qualadex.android.activity.HomeWidgetActivity;
import com.qualadex.android.activity.QuestionnaireActivity;
import com.qualadex.android.activity.SplashActivity;
import com.qualadex.android.dialog.DatePickerDialog;
import com.qualadex.android.fragment.DashboardWidgetFragment;
import com.qualadex.android.fragment.QuestionnaireDatePickerFragment;
import com.qualadex.android.fragment.QuestionnaireQuestionMCFragment;
import com.qualadex.android.fragment.QuestionnaireQuestionSATAFragment;
import com.qualadex.android.fragment.QuestionnaireSummaryFragment;
import com.qualadex.android.fragment.QuestionnaireWelcomeFragment;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.ProfileSectionItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The mastery app's jobs, the backend stand-in serving the content as a mastery product: a new
 * user's journey from sign-up through the questionnaire to the dashboard of their classification, its widgets, the
 * journey in the profile and the transition messages its dates bring.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.SyncManagerShadow.class)
public class MasteryJobsTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppHost.backend().serveMastery(true);
    }

    @Test
    public void aNewStudentLandsOnTheStudentDashboard() throws Exception {
        HomeWidgetActivity home = journey("Student", 90).get();

        assertEquals(List.of("Today", "Resume", "RecommendedQueue", "Carousel", "Tiles", "TestPrep", "CustomQuiz", "Deck",
                "MessagesMarquee"), widgetTypes(home));
    }

    @Test
    public void eachWidgetOfTheStudentDashboardOpensWhatItNames() throws Exception {
        ActivityController<HomeWidgetActivity> controller = journey("Student", 90);
        StudyGoalHelper.setUserStudyGoal(mContext, 10, "profile");
        controller.pause().resume();
        HomeWidgetActivity home = controller.get();
        AppHost.settle();

        assertEquals("flashcard_quickstart/1", opened(tap(home, widget(home, "Today").findViewById(R.id.progress_card))));
        assertEquals("topic_categories/4", opened(tap(home, AppHost.find(widget(home, "Carousel"), "Cardiac Topics"))));
        assertEquals("quiz_categories/2", opened(tap(home, AppHost.find(widget(home, "Tiles"), "Quizzes"))));
        assertEquals("progress/0", opened(tap(home, widget(home, "TestPrep").findViewById(R.id.button))));
        assertEquals("internal_user_quiz_builder/0", opened(tap(home, widget(home, "CustomQuiz").findViewById(R.id.btn_create_quiz))));
        assertEquals("topic/1", opened(tap(home, AppHost.find(widget(home, "Deck"), "The cardiac cycle"))));
        assertEquals("internal_carnival_message/0", opened(tap(home, clickable(widget(home, "MessagesMarquee")))));
        assertEquals("search/0", opened(tap(home, home.findViewById(R.id.button_fab))));
        Intent cardiology = tap(home, AppHost.find(widget(home, "RecommendedQueue"), "Cardiology"));
        assertEquals("flashcard_category/11", opened(cardiology));

        // a question of Cardiology answered there: back on the dashboard, Continue goes on with Cardiology
        ViewGroup pager = AppHost.start(cardiology).findViewById(R.id.view_pager);
        View card = pager.getChildAt(0);
        for (int i = 0; card.getLeft() != pager.getScrollX(); i++) {
            card = pager.getChildAt(i);
        }
        RecyclerView answers = card.findViewById(R.id.recycler_view);
        answers.scrollToPosition(1);
        answers.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        answers.layout(0, 0, 800, 4000);
        AppHost.click(answers.findViewHolderForAdapterPosition(1).itemView);
        AppHost.click(card.findViewById(R.id.lbl_flip));
        controller.pause().stop().restart().start().resume();
        AppHost.settle();
        // with the subcategory of the card answered, named under Cardiology
        View resume = widget(home, "Resume");
        boolean heartFailure = AppHost.find(resume, "Cardiology > Heart Failure") != null;
        assertTrue(heartFailure || AppHost.find(resume, "Cardiology > Heart Basics") != null);
        assertEquals("flashcard_categories/" + (heartFailure ? 13 : 14), opened(tap(home, resume.findViewById(R.id.card_view))));
    }

    @Test
    public void aNewGraduateLandsOnTheGraduateDashboardWhoseWidgetsOpenWhatTheyName() throws Exception {
        HomeWidgetActivity home = journey("Graduate", 90).get();

        assertEquals(List.of("Today", "Resume", "RecommendedQueue", "Reference", "Directory", "Library", "Deck",
                "MessagesMarquee"), widgetTypes(home));
        assertEquals("fdb/0", opened(tap(home, AppHost.find(widget(home, "Reference"), "Drug database"))));
        assertEquals("term_categories/3", opened(tap(home, AppHost.find(widget(home, "Directory"), "Terminology"))));
        assertEquals("attachment_categories/5", opened(tap(home, AppHost.find(widget(home, "Library"), "Media"))));
        assertEquals("topic/4", opened(tap(home, AppHost.find(widget(home, "Deck"), "Gas exchange"))));
    }

    @Test
    public void returningToTheDashboardKeepsOneSetOfWidgets() throws Exception {
        ActivityController<HomeWidgetActivity> controller = journey("Student", 90);
        List<String> widgets = widgetTypes(controller.get());
        for (int i = 0; i < 3; i++) {
            controller.pause().stop().restart().start().resume();
            AppHost.settle();
        }

        assertEquals(widgets, widgetTypes(controller.get()));
    }

    @Test
    public void theProfileShowsTheJourneyDates() throws Exception {
        Activity profile = profile(journey("Graduate", 90).get());

        List<String> texts = AppHost.texts(profile);
        assertTrue(texts.toString(), texts.contains("Exam date") && texts.contains(inDays(90, "MM/dd/yy")));
    }

    @Test
    public void transitionRemindersComeFromTheAnswersAndTheirMessageShows() throws Exception {
        ActivityController<HomeWidgetActivity> controller = journey("Student", 3);
        // the message of the day before graduation
        JobInfo job = mContext.getSystemService(JobScheduler.class).getPendingJob(TransitionHelper.JobType.timeInAppNotification_1_start);
        assertEquals(inDays(2, "yyyy-MM-dd"), new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(
                new Date(System.currentTimeMillis() + job.getMinLatencyMillis())));
        Robolectric.buildService(JobSchedulerService.class).create().get().onStartJob(new JobParameters(null, null,
                job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null));
        controller.pause().resume();

        Activity message = AppHost.start(started(controller.get()));
        assertTrue(AppHost.texts(message).contains(mContext.getString(R.string.user_transitions_message_1_title)));
    }

    @Test
    public void theCongratulationsBannerReopensTheQuestionnaire() throws Exception {
        ActivityController<HomeWidgetActivity> controller = journey("Student", 3);
        // graduated early: the student moves the graduation date to three days ago in the profile
        Activity profile = profile(controller.get());
        View date = AppHost.find(profile.getWindow().getDecorView(), "Graduation date");
        while (!(date instanceof ProfileSectionItem)) {
            date = (View) date.getParent();
        }
        AppHost.click(date);
        pickDate(-3);
        controller.pause().resume();
        AppHost.settle();

        QuestionnaireActivity questionnaire = (QuestionnaireActivity) AppHost.start(
                tap(controller.get(), widget(controller.get(), "Transition").findViewById(R.id.button)));
        answer(questionnaire, "Graduate", 90);
        String summary = ((TextView) questionnaire.findViewById(R.id.summary)).getText().toString();
        assertTrue(summary, summary.startsWith("You told us you are a Graduate."));
    }

    /** Opens the profile from the dashboard's toolbar. */
    private Activity profile(HomeWidgetActivity home) throws Exception {
        shadowOf(home).clickMenuItem(R.id.user_account);
        return AppHost.start(started(home));
    }

    private static String inDays(int days, String format) {
        return new SimpleDateFormat(format, Locale.US).format(new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(days)));
    }

    /**
     * Signs up, and goes from Splash's start through the questionnaire Splash opens, answering it as the classification
     * with the journey date that many days from today.
     *
     * @return the dashboard Splash opens then
     */
    private ActivityController<HomeWidgetActivity> journey(String classification, int days) throws Exception {
        AppHost.signUp(mContext, "ann@example.com", "secret123");
        // the app starts with the content synced, as its seed database gives it (the transitions' product var)
        TransitionHelper.destroy();
        TransitionHelper.initialize(mContext);
        Intent launch = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // the exam date screen a new user is shown first, left with Back
        Intent dates = started(splash);
        AppHost.start(dates).onBackPressed();
        shadowOf(splash).receiveResult(dates, Activity.RESULT_CANCELED, null);
        Intent questions = started(splash);
        QuestionnaireActivity questionnaire = (QuestionnaireActivity) AppHost.start(questions);
        answer(questionnaire, classification, days);
        shadowOf(splash).receiveResult(questions, shadowOf(questionnaire).getResultCode(), null);
        ActivityController<HomeWidgetActivity> home = Robolectric.buildActivity(HomeWidgetActivity.class, started(splash)).setup();
        AppHost.settle();
        return home;
    }

    /** Answers the questionnaire from the page it shows to its summary, which it finishes. */
    private static void answer(QuestionnaireActivity questionnaire, String classification, int days) throws Exception {
        if (await(questionnaire, Fragment.class) instanceof QuestionnaireWelcomeFragment) {
            AppHost.click(questionnaire.findViewById(R.id.button_start));
        }
        await(questionnaire, QuestionnaireQuestionMCFragment.class);
        AppHost.click(AppHost.find(questionnaire.getWindow().getDecorView(), classification));
        await(questionnaire, QuestionnaireDatePickerFragment.class);
        AppHost.click(questionnaire.findViewById(R.id.date_input));
        pickDate(days);
        AppHost.click(questionnaire.findViewById(R.id.button_submit));
        await(questionnaire, QuestionnaireQuestionSATAFragment.class);
        AppHost.click(AppHost.find(questionnaire.getWindow().getDecorView(), "Cardiology"));
        AppHost.click(questionnaire.findViewById(R.id.btn_next));
        await(questionnaire, QuestionnaireSummaryFragment.class);
        AppHost.click(questionnaire.findViewById(R.id.button_finish));
    }

    /** Picks the date that many days from today in the date picker shown. */
    private static void pickDate(int days) throws InterruptedException {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, days);
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        AppHost.click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Waits until the questionnaire shows a page of the type, loaded, and returns it. */
    private static Fragment await(QuestionnaireActivity activity, Class<?> type) throws InterruptedException {
        AppHost.idleUntil(() -> type.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.container))
                && activity.findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE);
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The widget types of the dashboard, in their order (e.g. "Today" for WidgetTodayFragment). */
    private static List<String> widgetTypes(HomeWidgetActivity home) {
        List<String> types = new ArrayList<>();
        for (Fragment widget : dashboard(home.getSupportFragmentManager()).getChildFragmentManager().getFragments()) {
            types.add(widget.getClass().getSimpleName().replaceAll("^Widget|Fragment$", ""));
        }
        return types;
    }

    /** The view of the dashboard's widget of a type. */
    private static View widget(HomeWidgetActivity home, String type) {
        for (Fragment widget : dashboard(home.getSupportFragmentManager()).getChildFragmentManager().getFragments()) {
            if (widget.getClass().getSimpleName().equals("Widget" + type + "Fragment")) {
                return widget.requireView();
            }
        }
        throw new AssertionError("no widget " + type);
    }

    private static DashboardWidgetFragment dashboard(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            DashboardWidgetFragment found = fragment instanceof DashboardWidgetFragment ? (DashboardWidgetFragment) fragment
                    : dashboard(fragment.getChildFragmentManager());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Taps a view (or the first of its parents that takes taps) of a screen.
     *
     * @return the intent of the screen it starts
     */
    private Intent tap(Activity screen, View view) throws Exception {
        while (shadowOf(screen).getNextStartedActivity() != null) {
            // screens started before
        }
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        AppHost.click(view);
        return started(screen);
    }

    /** What a screen's intent opens: "destination/resource id" of its navigation item. */
    private static String opened(Intent intent) {
        NavigationItemAsset item = intent.getBundleExtra(FragmentFactory.KEY_INTENT_EXTRA).getParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET);
        return item.getNavigationDestination() + "/" + item.getResourceId();
    }

    /** The intent of the screen an activity starts next, running the content syncs the app requests meanwhile. */
    private Intent started(Activity activity) throws Exception {
        Intent started;
        for (int i = 0; (started = shadowOf(activity).getNextStartedActivity()) == null; i++) {
            assertTrue("no screen started", i < 3000);
            AppHost.syncIfRequested(mContext);
            AppHost.idleUntil(() -> true);
            Thread.sleep(20);
        }
        return started;
    }

    private static View clickable(View view) {
        if (view.hasOnClickListeners() && view.getVisibility() == View.VISIBLE) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = clickable(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
