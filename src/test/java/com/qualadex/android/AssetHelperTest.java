package com.qualadex.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;

import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.CategoryStatus;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserAsset;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

/**
 * AssetHelper over the synced content and the active user's states, called as the screens and loaders call it.
 */
@RunWith(RobolectricTestRunner.class)
public class AssetHelperTest {

    /** The signed-in user as GET /user gives it. */
    private static final String USER = "{\"id\":7,\"email\":\"ana@example.com\",\"first_name\":\"Ana\","
            + "\"authentication_token\":\"tok\",\"tester\":true}";

    private Context mContext;
    private ContentResolver mResolver;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        mResolver = mContext.getContentResolver();
        UserHelper.setActiveUser(mContext, 7);
        ContentFixture.sync(mContext);
        AssetHelper.saveUser(mContext, AssetFactory.createAssetFromResponse(UserAsset.class, USER));
    }

    @Test
    public void aSavedUserIsLoadedBack() {
        // As the state download saves the server's user, keeping the local Facebook token
        UserAsset downloaded = AssetFactory.createAssetFromResponse(UserAsset.class, USER);
        downloaded.setClassification("student");
        downloaded.setFacebookAuthenticationToken("fb");
        AssetHelper.saveUser(mContext, downloaded);

        UserAsset user = AssetHelper.loadUser(mContext, 7);
        assertEquals(AssetFactory.createJsonFromAsset(downloaded), AssetFactory.createJsonFromAsset(user));
        assertEquals("student", user.getClassification());
        assertEquals("fb", user.getFacebookAuthenticationToken());

        // ImportantDatesFragment: the exam date (ms) is kept in seconds and replaces the stored user
        user.setEstimatedTestDate(1_800_000_000_500L);
        AssetHelper.saveUser(mContext, user);
        assertEquals(1_800_000_000_000L, AssetHelper.loadUser(mContext, 7).getEstimatedTestDate());

        assertNull(AssetHelper.loadUser(mContext, 8));
        assertNull(AssetHelper.loadUser(mContext, 0));
    }

    @Test
    public void productVarsAreReadWithTheirDefaultsWhenAbsent() {
        assertEquals(50, AssetHelper.loadProductVar(mContext, "custom_quiz_questions_limit", 5));
        assertTrue(AssetHelper.loadProductVar(mContext, "uses_answer_choice_letters", false));
        assertFalse(AssetHelper.loadProductVar(mContext, "signup_disabled", true));
        assertEquals("https://www.qualadex.example/terms", AssetHelper.loadProductVar(mContext, "terms_and_conditions", (String) null));

        assertEquals("none", AssetHelper.loadProductVar(mContext, "no_such_var", "none"));
        assertTrue(AssetHelper.loadProductVar(mContext, "no_such_var", true));
        assertEquals(7, AssetHelper.loadProductVar(mContext, "no_such_var", 7));
        assertEquals(1.5f, AssetHelper.loadProductVar(mContext, "no_such_var", 1.5f), 0f);
        // A value that is not a number gives the default too
        assertEquals(3, AssetHelper.loadProductVar(mContext, "terms_and_conditions", 3));
    }

    @Test
    public void anAnsweredFlashcardUpdatesItsStateAndItsCategoryState() {
        FlashcardStatus flashcardStatus = FlashcardStatus.getInstance(mContext);
        CategoryStatus categoryStatus = CategoryStatus.getInstance(mContext);
        FlashcardAsset flashcard = AssetHelper.loadFlashcard(mContext, 101, 14, true, false, false);
        assertEquals(flashcardStatus.unanswered, flashcard.getFlashcardState().getFlashcardStatusId());
        assertNull(AssetHelper.loadCategoryState(mResolver, 14));

        // FlashcardFrontFragment.updateFlashcardStats on submit
        AssetHelper.updateFlashcardState(mContext, flashcard, null, true, new int[]{1011}, null, null, 12);
        FlashcardState state = AssetHelper.loadFlashcard(mContext, 101, 14, true, false, false).getFlashcardState();
        assertEquals(Boolean.TRUE, state.getCorrect());
        assertArrayEquals(new int[]{1011}, state.getAnswerIds());
        assertEquals(12, state.getTimeInSeconds());
        assertEquals(categoryStatus.inProgress, AssetHelper.loadCategoryState(mResolver, 14).getCategoryStatusId());

        // FlashcardContainerFragment tags it green: the answer is kept
        AssetHelper.updateFlashcardState(mContext, flashcard, flashcardStatus.green, null, null, null, null, null);
        state = AssetHelper.loadFlashcard(mContext, 101, 14, true, false, false).getFlashcardState();
        assertEquals(flashcardStatus.green, state.getFlashcardStatusId());
        assertArrayEquals(new int[]{1011}, state.getAnswerIds());

        // ViewPagerActivity: quiz position and streak; a streak never shrinks
        CategoryAsset category = AssetHelper.loadCategory(mResolver, 14, false, false);
        AssetHelper.updateCategoryState(mContext, category, categoryStatus.completed, 3, 2);
        AssetHelper.updateCategoryState(mContext, category, categoryStatus.completed, 4, 1);
        CategoryState categoryState = AssetHelper.loadCategoryState(mResolver, 14);
        assertEquals(categoryStatus.completed, categoryState.getCategoryStatusId());
        assertEquals(4, categoryState.getNumber());
        assertEquals(2, categoryState.getLongestStreak());

        // The states are the active user's only
        UserHelper.setActiveUser(mContext, 8);
        assertNull(AssetHelper.loadCategoryState(mResolver, 14));
        assertEquals(flashcardStatus.unanswered,
                AssetHelper.loadFlashcard(mContext, 101, 14, true, false, false).getFlashcardState().getFlashcardStatusId());
    }

    @Test
    public void aBookmarkIsAddedThenRemoved() {
        // BookmarkStateLoader: a flashcard in its category
        FlashcardAsset flashcard = AssetHelper.loadFlashcard(mContext, 101, 14, false, false, false);
        CategoryAsset category = AssetHelper.loadCategory(mResolver, 14, false, false);
        assertTrue(AssetHelper.loadBookmarkState(mContext, flashcard, category).isDeleted());

        // Stored and found again under the flashcard and its category
        assertFalse(AssetHelper.updateBookmarkState(mContext, flashcard, category, false).isDeleted());
        assertTrue(AssetHelper.updateBookmarkState(mContext, flashcard, category, true).isDeleted());
        // The removal is kept, unsynced, for the upload
        assertEquals(1, AssetHelper.loadBookmarkStates(mResolver, null, true).size());

        // CustomCoordinatorLayout: a topic, listed by the bookmarks screen while bookmarked
        TopicAsset topic = AssetHelper.loadTopicAsset(mContext, 2);
        AssetHelper.updateBookmarkState(mContext, topic, null, false);
        assertEquals(Collections.singletonList(2), ids(AssetHelper.loadBookmarkedTypesTopic(mContext, null, null)));
        AssetHelper.updateBookmarkState(mContext, topic, null, true);
        assertTrue(AssetHelper.loadBookmarkedTypesTopic(mContext, null, null).isEmpty());
    }

    @Test
    public void aSearchFindsFlashcardsAndTopicsByAWordOfTheirText() {
        HashSet<Integer> flashcardIds = PurchaseOrderHelper.getPurchaseFlashcardData(mContext).purchasedFlashcardIds;
        HashSet<Integer> topicIds = PurchaseOrderHelper.getPurchaseTopicData(mContext).purchasedTopicIds;

        assertEquals(Collections.singletonList(101), ids(AssetHelper.searchFlashcards(mResolver, null, "oxygenated", flashcardIds)));
        assertEquals(Collections.singletonList(3), ids(AssetHelper.searchTopics(mResolver, "Diastole", null, 0, topicIds)));

        assertTrue(AssetHelper.searchFlashcards(mResolver, null, "zebra", flashcardIds).isEmpty());
        assertTrue(AssetHelper.searchTopics(mResolver, "zebra", null, 0, topicIds).isEmpty());
    }

    @Test
    public void contentIsUnlockedByAReceiptOfAPurchaseOrderHoldingIt() {
        // A subscription app without a subscription offers every subscription's categories and owns none, nor the
        // navigation items the free order holds
        PurchaseOrderHelper.Data data = PurchaseOrderHelper.getPurchaseCategoryData(mContext);
        assertTrue(data.purchasedCategoryIds.isEmpty());
        assertTrue(data.availableCategoryIds.contains(12));
        assertFalse(AssetHelper.loadNavigationItemsByGroupIdWithOwnership(mContext, 1, null).get(0).isPurchased());

        // The free tier's receipt, saved as QuestionnaireHelper saves it: Cardiology (11) opens, Respiratory (12) stays locked
        AppHost.buy(mContext, 1);
        // An expired Premium receipt (as downloaded from the server) unlocks nothing
        PurchaseReceiptAsset expired = AssetFactory.createAssetFromResponse(PurchaseReceiptAsset.class,
                "{\"purchase_order_id\":2,\"platform_receipt\":\"GPA.1\",\"starts_at\":1000,\"expires_at\":2000}");
        AssetHelper.saveState(mContext, expired);
        assertEquals(2, AssetHelper.loadPurchaseReceipts(mResolver, null, false).size());

        data = PurchaseOrderHelper.getPurchaseCategoryData(mContext);
        assertTrue(data.purchasedCategoryIds.contains(11));
        assertTrue(AssetHelper.loadNavigationItemsByGroupIdWithOwnership(mContext, 1, null).get(0).isPurchased());
        assertFalse(data.purchasedCategoryIds.contains(12));
        // CategoriesLoader: the lock icon shows for the categories not purchased
        TreeSet<Integer> locked = new TreeSet<>();
        for (CategoryInfo categoryInfo : AssetHelper.loadCategories(mResolver, new HashSet<>(Collections.singletonList(1)), "0", null,
                data.purchasedCategoryIds, false, false, false)) {
            if (!categoryInfo.isPurchased()) {
                locked.add(categoryInfo.getId());
            }
        }
        assertEquals(new TreeSet<>(Collections.singletonList(12)), locked);

        // Another user owns nothing
        UserHelper.setActiveUser(mContext, 8);
        assertTrue(PurchaseOrderHelper.getPurchaseCategoryData(mContext).purchasedCategoryIds.isEmpty());
    }

    private static List<Integer> ids(Collection<? extends BaseAsset> assets) {
        Integer[] ids = new Integer[assets.size()];
        int i = 0;
        for (BaseAsset asset : assets) {
            ids[i++] = asset.getId();
        }
        return Arrays.asList(ids);
    }
}
