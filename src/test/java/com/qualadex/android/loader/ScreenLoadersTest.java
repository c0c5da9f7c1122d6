package com.qualadex.android.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.content.AsyncTaskLoader;

import com.google.gson.Gson;
import com.qualadex.android.AppHost;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.App;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProductAssociation;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.questionnaire.Questionnaire;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * The loaders of each screen family, created as their screens create them, over content written by the content
 * sync from the backend stand-in. The user owns the free order (categories 11, 21..., learning module 1) but not
 * the premium one; content the server deletes goes at the next sync.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenLoadersTest {

    private Context mContext;
    private Backend mBackend;

    @Before
    public void setUp() throws Exception {
        mBackend = AppHost.backend();
        mContext = RuntimeEnvironment.getApplication();
        UserAsset user = new UserAsset();
        user.setId(7);
        AssetHelper.saveUser(mContext, user);
        UserHelper.setActiveUser(mContext, 7);
        AppHost.buy(mContext, 1);
        sync();
    }

    @Test
    public void homeListsItsSectionsAndTheOwnedCategoriesOfASection() throws Exception {
        HomeLoader.Data home = load(new HomeLoader(mContext, new ArrayList<>()));
        assertEquals(22, home.navigationItemAssets.size());
        assertTrue(home.navigationItemAssets.stream().allMatch(BaseAsset::isPurchased));

        // Flashcard categories: Cardiology with the 5 owned cards of its subcategories; Respiratory isn't owned and isn't offered.
        NavigationItemAsset section = item(10, "flashcard_categories", 1);
        HomeSectionBaseLoader.SectionLoaderData data = load(new HomeSectionFlashcardCategoriesLoader(mContext, section));
        assertEquals(List.of("Cardiology"), names(data.items, a -> ((NavigationItemAsset) a).getName()));
        assertEquals("<strong>5</strong> Flashcards", ((NavigationItemAsset) data.items.get(0)).getExtraString());

        mBackend.deleteContent("navigation_items", 28);
        mBackend.deleteContent("flashcards", 102);
        sync();
        HomeLoader.Data again = load(new HomeLoader(mContext, home.navigationItemAssets));
        assertTrue(again.refreshViews);
        assertFalse(names(again.navigationItemAssets, BaseAsset::getId).contains(28));
        data = load(new HomeSectionFlashcardCategoriesLoader(mContext, section));
        assertEquals("<strong>4</strong> Flashcards", ((NavigationItemAsset) data.items.get(0)).getExtraString());
    }

    @Test
    public void dashboardListsItsWidgetsInOrderAndCountsOwnedContent() throws Exception {
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", item(30, "dashboard", 0));
        assertEquals(List.of(8, 1, 2, 3, 4, 5, 6, 7, 9, 10), names(load(new DashboardWidgetLoader(mContext, args)), BaseAsset::getId));

        // The tiles widget: 3 of the 5 quiz questions are owned.
        NavigationItemAsset quizzes = load(new WidgetLoader(mContext, 10, true)).navigationItemAssets.get(0);
        assertEquals("quiz_categories", quizzes.getNavigationDestination());
        assertEquals(3, quizzes.getPurchasedAssetsCount());
        assertEquals(5, quizzes.getTotalAssetsCount());

        mBackend.deleteContent("dashboard_widgets", 5);
        sync();
        assertEquals(List.of(8, 1, 2, 3, 4, 6, 7, 9, 10), names(load(new DashboardWidgetLoader(mContext, args)), BaseAsset::getId));
    }

    @Test
    public void categoriesListOwnedCategoriesOnly() throws Exception {
        NavigationItemAsset flashcards = item(10, "flashcard_categories", 1);
        assertEquals(List.of("Cardiology"), categories(flashcards));

        AppHost.buy(mContext, 2);
        assertEquals(List.of("Cardiology", "Respiratory"), categories(flashcards));

        mBackend.deleteContent("categories", 12);
        sync();
        assertEquals(List.of("Cardiology"), categories(flashcards));
    }

    @Test
    public void quizReviewListsTheQuizQuestionsWithTheUsersAnswers() throws Exception {
        NavigationItemAsset review = item(0, "internal_quiz_review", 21);
        review.setExtraInt(21);
        CategoryInfo quiz = load(new CategoriesLoader(mContext, review, null, false)).categoryInfoList.get(0);
        assertEquals("Cardiology Quiz", quiz.getName());

        FlashcardAsset answered = AssetHelper.loadFlashcard(mContext, 101, 21, false, false, false);
        AssetHelper.updateFlashcardState(mContext, answered, null, true, new int[] {1011}, null, null, 12);
        ArrayList<FlashcardAsset> flashcards = load(new FlashcardAssetsLoader(mContext, 21));
        assertEquals(List.of(101, 102, 104), names(flashcards, BaseAsset::getId));
        assertEquals(Boolean.TRUE, flashcards.get(0).getFlashcardState().getCorrect());
        assertNull(flashcards.get(1).getFlashcardState().getCorrect());

        mBackend.deleteContent("flashcards", 102);
        sync();
        assertEquals(List.of(101, 104), names(load(new FlashcardAssetsLoader(mContext, 21)), BaseAsset::getId));
    }

    @Test
    public void questionnaireStartsAtTheFirstQuestionWithItsAnswers() throws Exception {
        // The questions are flashcards outside any category (the stand-in's content lacks these associations).
        for (int id = 201; id <= 203; id++) {
            ProductAssociation association = new Gson().fromJson(
                    "{\"id\":" + id + ",\"category_id\":0,\"asset_id\":" + id + ",\"asset_type\":\"V3Flashcard\",\"visibility\":true}",
                    ProductAssociation.class);
            mContext.getContentResolver().applyBatch(DatabaseContract.CONTENT_AUTHORITY, association.createInsertDatabaseOperations());
        }
        NavigationItemAsset start = item(0, "questionnaire", 1);
        start.setName("Getting started");
        Questionnaire questionnaire = load(new QuestionnaireLoader(mContext, start, null));
        assertEquals(201, questionnaire.getQuestion().getNextQuestion());
        assertEquals(List.of("Student", "Graduate"), names(questionnaire.getQuestion().getFlashcardAsset().getAnswers(), AnswerAsset::getText));

        mBackend.deleteContent("answers", 2012);
        sync();
        questionnaire = load(new QuestionnaireLoader(mContext, start, null));
        assertEquals(List.of("Student"), names(questionnaire.getQuestion().getFlashcardAsset().getAnswers(), AnswerAsset::getText));
    }

    @Test
    public void learningModulesAreListedWithOwnership() throws Exception {
        NavigationItemAsset modules = item(16, "learning_modules", 7);
        ArrayList<LearningModuleAsset> list = load(new LearningModuleListLoader(mContext, modules));
        assertEquals(List.of("Cardiac essentials", "Respiratory care"), names(list, LearningModuleAsset::getTitle));
        assertTrue(list.get(0).isOwned());
        assertFalse(list.get(1).isOwned());

        mBackend.deleteContent("learning_modules", 2);
        sync();
        assertEquals(List.of("Cardiac essentials"), names(load(new LearningModuleListLoader(mContext, modules)), LearningModuleAsset::getTitle));
    }

    private List<String> categories(NavigationItemAsset item) throws Exception {
        return names(load(new CategoriesLoader(mContext, item, false)).categoryInfoList, CategoryInfo::getName);
    }

    /**
     * A manual content sync, as the sync adapter runs it.
     */
    private void sync() throws Exception {
        AppHost.sync(mContext, true);
        App.destroy();
    }

    private static <T> T load(AsyncTaskLoader<T> loader) throws Exception {
        return onWorker(loader::loadInBackground);
    }

    private static <T> T onWorker(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    private static NavigationItemAsset item(int id, String destination, int resourceId) {
        NavigationItemAsset item = new NavigationItemAsset();
        item.setId(id);
        item.setNavigationDestination(destination);
        item.setResourceId(resourceId);
        return item;
    }

    private static <A, T> List<T> names(List<? extends A> assets, Function<A, T> name) {
        List<T> names = new ArrayList<>();
        for (A asset : assets) {
            names.add(name.apply(asset));
        }
        return names;
    }
}
