package com.qualadex.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Parcel;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.ContentFixture;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.provider.DatabaseContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * Server JSON through the app's Gson set-up (AssetFactory / ResponseAssetDeserializer, as SyncUtils uses them), the
 * assets stored with their own batch operations and read back by AssetHelper's loaders, and the upload serialisation.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

    private Context mContext;
    private ContentResolver mResolver;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        mResolver = mContext.getContentResolver();
        UserHelper.setActiveUser(mContext, 7);
    }

    @Test
    public void everyResponseEnvelopeGivesTheAssets() {
        JsonArray flashcards = ContentFixture.records("flashcards");
        ResponseData<FlashcardAsset> named = AssetFactory.createAssetsFromResponse(FlashcardAsset.class, ContentFixture.response("flashcards"));
        assertEquals(flashcards.size(), named.assets.size());
        assertEquals(flashcards.size(), named.totalRecords);
        ResponseData<FlashcardAsset> records = AssetFactory.createAssetsFromResponse(FlashcardAsset.class,
                "{\"records\":" + flashcards + ",\"meta\":{\"total_records\":40}}");
        assertEquals(flashcards.size(), records.assets.size());
        assertEquals(40, records.totalRecords);
        assertEquals(flashcards.size(), AssetFactory.createAssetsFromResponse(FlashcardAsset.class, flashcards.toString()).assets.size());

        // A single object is one asset; only @Expose fields are read
        JsonObject record = flashcards.get(0).getAsJsonObject();
        record.addProperty("purchased", true);
        FlashcardAsset flashcard = AssetFactory.createAssetFromResponse(FlashcardAsset.class, record.toString());
        assertEquals(101, flashcard.getId());
        assertEquals("Multiple Choice", flashcard.getQuestionType());
        assertFalse(flashcard.isPurchased());

        assertTrue(AssetFactory.createAssetsFromResponse(FlashcardAsset.class, "<html>Bad gateway").assets.isEmpty());
        assertNull(AssetFactory.createAssetFromResponse(FlashcardAsset.class, ""));
    }

    @Test
    public void syncedAssetsAreReadBackByTheLoaders() throws Exception {
        ContentFixture.sync(mContext);

        assertEquals(scalars(AssetFactory.createAssetFromResponse(AppAsset.class, ContentFixture.app())),
                scalars(AssetHelper.loadAppAsset(mResolver, 965029848)));
        FlashcardAsset flashcard = AssetHelper.loadFlashcard(mContext, 101, 14, true, false, false);
        assertSameFields(FlashcardAsset.class, "flashcards", flashcard);
        assertSameFields(CategoryAsset.class, "categories", AssetHelper.loadCategory(mResolver, 11, false, false));
        assertSameFields(TopicAsset.class, "topics", AssetHelper.loadTopicAsset(mContext, 1));
        assertSameFields(AttachmentAsset.class, "attachments", AssetHelper.loadAttachment(mResolver, 1));
        assertSameFields(MonographAsset.class, "monographs", AssetHelper.loadMonograph(mResolver, 1));
        assertSameFields(NavigationItemAsset.class, "navigation_items", AssetHelper.loadNavigationItem(mResolver, "1"));
        assertSameFields(PurchaseOrderAsset.class, "purchase_orders", AssetHelper.loadPurchaseOrder(mResolver, 1));
        assertSameFields(CertificationAsset.class, "certifications", AssetHelper.loadCertification(mResolver, 1));
        assertSameFields(LearningModuleAsset.class, "learning_modules", AssetHelper.loadLearningModuleAsset(mResolver, 1));
        assertSameFields(MnemonicAsset.class, "mnemonics", AssetHelper.loadMnemonic(mResolver, "1"));
        assertSameFields(DeckAsset.class, "decks", AssetHelper.loadDeckAsset(mContext, 1));
        assertSameFields(ImageAsset.class, "images", AssetHelper.loadImage(mResolver, 1));

        // The id lists of a record become join rows, read back as the flashcard's answers, images, mnemonics and case
        ArrayList<Integer> answerIds = new ArrayList<>();
        for (AnswerAsset answer : flashcard.getAnswers()) {
            answerIds.add(answer.getId());
        }
        assertEquals(Arrays.asList(1011, 1012, 1013, 1014), answerIds);
        assertEquals("https://media.example/images/ecg_strip.png", flashcard.getImages().get(0).getUrl());
        assertEquals("MONA", flashcard.getMnemonics().get(0).getTitle());
        assertNotNull(flashcard.getCase());

        // A card keeps the asset it links to when it passes through a parcel
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(AssetHelper.loadCardAssets(mContext, 1).get(0), 0);
        parcel.setDataPosition(0);
        CardAsset card = parcel.readParcelable(CardAsset.class.getClassLoader());
        assertEquals(1, card.getAsset().getId());
    }

    @Test
    public void theModelMappingProductVarFillsFieldsFromDottedPaths() throws Exception {
        ContentFixture.sync(mContext);
        String mapping = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.model_mapping_x, "monographs"), null);

        ResponseData<MonographAsset> mapped = AssetFactory.createAssetsFromResponse(MonographAsset.class,
                ContentFixture.response("monographs"), JsonParser.parseString(mapping));
        MonographAsset monograph = mapped.assets.get(0);
        assertEquals("metoprolol", monograph.getGenericName());
        assertNull(AssetFactory.createAssetsFromResponse(MonographAsset.class, ContentFixture.response("monographs"))
                .assets.get(0).getGenericName());

        mResolver.applyBatch(DatabaseContract.CONTENT_AUTHORITY, monograph.createInsertDatabaseOperations());
        assertEquals("metoprolol", AssetHelper.loadMonograph(mResolver, 1).getGenericName());
    }

    @Test
    public void aRecordTheServerDeletedIsDeletedLocally() throws Exception {
        ContentFixture.sync(mContext);

        FlashcardAsset deleted = AssetFactory.createAssetFromResponse(FlashcardAsset.class, "{\"id\":101,\"deleted\":true}");
        assertTrue(deleted.isDeleted());
        mResolver.applyBatch(DatabaseContract.CONTENT_AUTHORITY, deleted.createDeleteDatabaseOperations());

        assertNull(AssetHelper.loadFlashcard(mContext, 101, 14, false, false, false));
        assertNotNull(AssetHelper.loadFlashcard(mContext, 102, 14, false, false, false));
    }

    @Test
    public void theClassificationIsReadFromTheServerButNeverUploaded() {
        UserAsset user = AssetFactory.createAssetFromResponse(UserAsset.class,
                "{\"id\":42,\"email\":\"ana@example.com\",\"first_name\":\"Ana\",\"classification\":\"student\"}");
        assertEquals("student", user.getClassification());
        user.setPassword("secret");

        JsonObject uploaded = JsonParser.parseString(AssetFactory.createJsonFromAsset(user)).getAsJsonObject();
        assertEquals("Ana", uploaded.get("first_name").getAsString());
        assertEquals(42, uploaded.get("id").getAsInt());
        assertFalse(uploaded.has("classification"));
        assertFalse(uploaded.has("password"));
    }

    /**
     * Asserts that the loaded asset has the scalar fields of the first record of the endpoint (the id lists are
     * stored as join rows, not read back into the asset).
     */
    private static <T extends Asset> void assertSameFields(Class<T> assetClass, String path, T loaded) {
        assertNotNull(path, loaded);
        T synced = AssetFactory.createAssetFromResponse(assetClass, ContentFixture.records(path).get(0).toString());
        assertEquals(path, scalars(synced), scalars(loaded));
    }

    private static JsonObject scalars(Asset asset) {
        JsonObject json = JsonParser.parseString(AssetFactory.createJsonFromAsset(asset)).getAsJsonObject();
        for (Map.Entry<String, ?> entry : new ArrayList<>(json.entrySet())) {
            if (json.get(entry.getKey()).isJsonArray()) {
                json.remove(entry.getKey());
            }
        }
        return json;
    }
}
