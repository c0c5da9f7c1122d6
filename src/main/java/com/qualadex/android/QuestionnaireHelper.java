package com.qualadex.android;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.ResponseData;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserProfileState;
import com.qualadex.android.model.questionnaire.Question;
import com.qualadex.android.model.questionnaire.Questionnaire;
import com.qualadex.android.model.questionnaire.QuestionnaireUserState;
import com.qualadex.android.model.questionnaire.State;
import com.qualadex.android.model.user.UserClassification;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.sync.SyncUtils;
import com.localytics.androidx.Localytics;
import com.sailthru.mobile.sdk.SailthruMobile;
import com.sailthru.mobile.sdk.model.AttributeMap;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.apache.commons.lang3.time.DateFormatUtils;

public class QuestionnaireHelper {

    private static final String QUESTIONNAIRES_ENDPOINT = "/questionnaires";
    private static final String QUESTIONNAIRE_STATES_ENDPOINT = "/questionnaire/%1$s/questionnaire_user_states?user_id=%2$s&hlt_user_id=%3$s";

    /**
     * The braces are escaped because replaceAll reads this as a regular expression. The matching
     * replacement goes through Matcher.quoteReplacement, so a "$" or "\" typed by the user is
     * inserted literally and not read as a group reference.
     */
    private static final String QUESTIONNAIRE_ANSWER_PLACEHOLDER = "\\{answer\\}";

    /**
     * Replaces the "{answer}" placeholder in the rationale
     * with the formatted response text.
     *
     * @param rationale The rationale text without formatting applied.
     * @param responseString The response text to be inserted into the text.
     */
    private static void createFormattedAnswerLine(@NonNull StringBuilder summaryText, @NonNull String rationale, @NonNull String responseString) {

        // Format the rationale with answer(s).
        String formattedRationale = rationale.replaceAll(QUESTIONNAIRE_ANSWER_PLACEHOLDER, java.util.regex.Matcher.quoteReplacement(responseString));

        // Add the formatted rationale to the summary text.
        summaryText.append(formattedRationale);
    }

    /**
     * Creates the questionnaire summary text.
     *
     * @param context Context object to work with.
     * @param questionnaireUserState QuestionnaireUserState object that contains user's
     *                               responses to the questionnaire questions.
     * @return The questionnaire summary text.
     */
    @WorkerThread
    @NonNull
    private static String createQuestionnaireSummary(@NonNull Context context, @NonNull QuestionnaireUserState questionnaireUserState) {
        // Lines are appended with no separator. For each state, the question's general rationale
        // comes first, then the rationales of the selected answers in response order. A null state
        // list gives an empty summary.
        Debug.v("questionnaireUserState: %s", questionnaireUserState);

        // Create StringBuilder object for the summary text string.
        StringBuilder summaryTextStringBuilder = new StringBuilder();

        // Add each rationale with corresponding response(s).
        ArrayList<State> stateList = questionnaireUserState.getState();
        if (stateList != null) {

            // Iterate over states.
            for (State state : stateList) {
                Debug.v("state: %s", state);

                // Load flashcard asset.
                FlashcardAsset flashcardAsset = AssetHelper.loadFlashcard(context, state.getQuestionId(), 0, false, false, false);
                // States whose flashcard cannot be loaded contribute nothing to the summary.
                if (flashcardAsset == null) {
                    continue;
                }

                // Get user responses.
                ArrayList<String> responses = getResponses(state.getResponse());
                Debug.v("responses: %s", responses);

                // Check if generic rationale has been defined for this answer state.
                String rawRationale = flashcardAsset.getRationale();
                // The general rationale receives every response joined by commas, so ["Red",
                // "Blue"] becomes "Red,Blue". Date formatting is applied to this joined text and
                // leaves it unchanged when it does not parse as one date.
                if (!TextUtils.isEmpty(rawRationale)) {

                    // Format the rationale with all responses and add it to the summary text string.
                    String allResponses = TextUtils.join(",", responses);
                    allResponses = formatDateResponse(flashcardAsset, allResponses);
                    createFormattedAnswerLine(summaryTextStringBuilder, rawRationale, allResponses);
                }

                // Check each response for an associated rationale.
                ArrayList<AnswerAsset> answerAssets = flashcardAsset.getAnswers();
                // Responses are matched against every answer. An answer's rationale is appended
                // once per matching response, so a duplicated response appends it twice.
                for (String response : responses) {
                    Debug.v("response: %s", response);

                    // Check answers to see if they were selected and if any rationales are defined.
                    for (AnswerAsset answerAsset : answerAssets) {
                        String answerText = answerAsset.getText();
                        String answerRawRationale = answerAsset.getRawRationale();

                        // Check if rationale is empty.
                        if (TextUtils.isEmpty(answerRawRationale) || TextUtils.isEmpty(answerText)) {
                            continue;
                        }

                        // Check if answer was selected in this state.
                        if (!answerText.equalsIgnoreCase(response)) {
                            continue;
                        }

                        // Format the response text (if needed).
                        String formattedResponse = formatDateResponse(flashcardAsset, response);

                        // Format the rationale with answer and add it to the summary text string.
                        createFormattedAnswerLine(summaryTextStringBuilder, answerRawRationale, formattedResponse);
                    }
                }
            }
        }

        // Set the summary text.
        String summaryText = summaryTextStringBuilder.toString();
        Debug.v("summary: %s", summaryText);
        return summaryText;
    }

    /**
     * The child is wrapped under the key, so key "html" with child c gives {"html": c}. Gson
     * stores a null child as JSON null.
     */
    @NonNull
    public static JsonElement createResponseJsonElement(@NonNull String key, @Nullable JsonElement child) {
        JsonObject html = new JsonObject();
        html.add(key, child);
        return html;
    }

    /**
     * Finalizes questionnaire.
     *
     * @param context Context object to work with.
     * @param questionnaire Questionnaire object that contains data about a request and response in it's "question" attribute.
     * @return Finalized questionnaire.
     */
    @WorkerThread
    @NonNull
    public static Questionnaire finalizeQuestionnaire(@NonNull final Context context, @NonNull Questionnaire questionnaire) {
        // The order is: submit the classification, refresh the user data, record the receipt, run
        // the transitions, fetch the answers, then store them and build the summary. The
        // questionnaire passed in is changed and returned.
        Debug.v();

        // Obtain questionnaire question.
        Question question = questionnaire.getQuestion();

        // Obtain classification as an attribute of the question.
        String classification = question.getClassification();
        Debug.v("classification: %s", classification);

        // If questionnaire included user classification,
        // then submit this information to see updated
        // classification in server's response to user profile download.
        String oldClassification = null;
        UserAsset userAsset = AssetHelper.loadUser(context, question.getHltUserId());
        Debug.v("userAsset: %s", userAsset);
        // The PUT response is only logged. The integrated services are updated and the rest of
        // finalization runs whatever the request returned.
        if (!TextUtils.isEmpty(classification)) {

            // Submit user classification.
            UserClassification userClassification = new UserClassification(classification);
            Debug.v("userClassification: %s", userClassification.toString());
            Response response = new NetworkClient.Builder(context)
                    .setMethod(NetworkClient.Method.PUT)
                    .setRequestBody(userClassification.toString())
                    .setUserAsset(userAsset)
                    .setUrl("https://service.example/api/v3/" + UserAsset.class.getAnnotation(Api.class).path())
                    .buildAndRunSynchronously();
            Debug.v("response: %s", response);

            // Update classification in integrated services.
            if (Analytics.getInstance().isLocalyticsInitialized()) {
                Localytics.setCustomDimension(13, classification);
            }
            if (Analytics.getInstance().isCarnivalInitialized()) {
                AttributeMap attributeMap = new AttributeMap();
                attributeMap.putString(context.getString(R.string.property_user_classification), classification);
                new SailthruMobile().setAttributes(attributeMap, null);
            }
        }
        // The old classification comes from the asset loaded before the PUT and before the
        // re-download. So it holds the local value from before this questionnaire. The re-download
        // runs after the PUT so the fetched user data can include the submitted classification.
        if (userAsset != null) {
            oldClassification = userAsset.getClassification();

            // Re-download user data from the api.
            Debug.v("Re-downloading user data from the api");
            SyncUtils.downloadStates(context, userAsset, UserAsset.class);
            SyncUtils.downloadStates(context, userAsset, UserProfileState.class);
        }

        // Create purchase receipt for the user.
        Debug.v("Creating purchase receipt for the user");
        PurchaseOrderAsset purchaseOrderAsset = AssetHelper.loadPurchaseOrderFree(context.getContentResolver(), userAsset);
        Debug.v("purchaseOrder: %s", purchaseOrderAsset);
        // A receipt is made only for a free order that carries a user classification. Each call
        // generates a new UUID as the platform receipt, so finalizing twice produces two receipts.
        if (purchaseOrderAsset != null && !TextUtils.isEmpty(purchaseOrderAsset.getUserClassification())) {
            PurchaseReceiptAsset purchaseReceiptAsset = new PurchaseReceiptAsset();
            purchaseReceiptAsset.setPurchaseOrderId(purchaseOrderAsset.getId());
            purchaseReceiptAsset.setPlatformReceipt(UUID.randomUUID().toString());
            purchaseReceiptAsset.setPlatform(context.getString(R.string.api_purchase_receipt_platform_android));
            purchaseReceiptAsset.setPaymentMethod(context.getString(R.string.api_purchase_receipt_payment_method_unknown));
            purchaseReceiptAsset.setPurchasedAt(System.currentTimeMillis());
            // The receipt is saved before the upload. The upload call receives only the context
            // and reads receipts from storage.
            AssetHelper.saveState(context, purchaseReceiptAsset);

            // Upload purchase receipts.
            SyncUtils.uploadPurchaseReceipts(context);
        }

        // Trigger any transitions
        TransitionHelper.getInstance().userChangedClassification(context, oldClassification, classification);

        // Get all of the user's answers to this questionnaire.
        QuestionnaireUserState questionnaireUserState = getQuestionnaireUserState(context, question.getId(), question.getUserId());
        Debug.v("questionnaireUserState: %s", questionnaireUserState);

        // Save questionnaire user states to the local database.
        if (questionnaireUserState != null) {
            Debug.v("Saving questionnaire local states");
            saveQuestionnaireStatesLocal(context, question.getHltUserId(), question.getId(), questionnaireUserState.getState());

            // Generate summary text.
            Debug.v("Creating questionnaire summary text");
            String questionnaireSummaryText = createQuestionnaireSummary(context, questionnaireUserState);
            questionnaire.setSummary(questionnaireSummaryText);
        }

        return questionnaire;
    }

    private static String formatDateResponse(@NonNull FlashcardAsset flashcardAsset, String response) {
        Debug.v(flashcardAsset.getQuestionType());
        // Only "Date Picker" questions are reformatted, using the date format of the first answer.
        // Such flashcards need at least one answer. A missing format or an unparsable response
        // returns the text unchanged.
        if ("Date Picker".equals(flashcardAsset.getQuestionType())) {
            final String format = flashcardAsset.getAnswers().get(0).getAnswerAsDateFormat();
            if (format != null) {
                final Calendar calendar = Utils.parseISO8601StringAsCalendar(response);
                if (calendar != null) {
                    response = DateFormatUtils.format(calendar, format);
                }
            }
        }
        return response;
    }

    /**
     * Gets the next questionnaire question (or the welcome screen).
     *
     * @param context Context object to work with.
     * @param questionnaire Questionnaire object that contains question & request data for it e.g. user_id, last_delivered_question_id, responses, etc.
     * @return Questionnaire object with questionnaire question & basic state data.
     */
    @WorkerThread
    @NonNull
    public static Questionnaire getNextQuestion(@NonNull final Context context, @NonNull Questionnaire questionnaire) {
        Debug.v("questionnaire: %s", questionnaire);

        // Obtain questionnaire question.
        Question question = questionnaire.getQuestion();

        // Don't pass next question id to ask the server for it.
        question.setNextQuestion(0);

        // Don't pass flashcard asset to keep only question data.
        question.setFlashcardAsset(null);

        // Submit questionnaire data.
        String jsonString = AssetFactory.createJsonFromAsset(question);
        Debug.v("jsonString: %s", jsonString);
        Response response = new NetworkClient.Builder(context)
                .setMethod(NetworkClient.Method.POST)
                .setRequestBody(jsonString)
                .setUrl("https://service.example/api/v3" + QUESTIONNAIRES_ENDPOINT)
                .buildAndRunSynchronously();
        Debug.v("response: %s", response);

        // This stays 0 when the request fails, the body does not parse or the server sends no next
        // question. The questionnaire is then moved to question 0 while its current state is kept.
        int nextQuestionId = 0;

        // Check if request was successful.
        if (response.successful) {

            // Parse the question from the api response.
            Question responseQuestion = AssetFactory.createAssetFromResponse(Question.class, response.content);
            Debug.v("responseQuestion: %s", responseQuestion);
            if (responseQuestion != null) {
                nextQuestionId = responseQuestion.getNextQuestion();

                // Get the new classification of the current question, if any.
                String classification = responseQuestion.getClassification();
                // An empty classification from the server keeps the one already on the question
                // instead of clearing it.
                if (!TextUtils.isEmpty(classification)) {
                    question.setClassification(classification);
                }

                // Set updated question current state;
                question.setCurrentState(responseQuestion.getCurrentState());
            }
        }

        // Set next questionnaire question.
        setQuestionData(context, questionnaire, nextQuestionId);
        Debug.v("questionnaire: %s", questionnaire);

        return questionnaire;
    }

    /**
     * Gets the previous questionnaire question (or the welcome screen).
     *
     * @param context Context object to work with.
     * @param questionnaire Questionnaire object that contains question & request data for it e.g. last_delivered_question_id, current state, etc.
     * @return Questionnaire object with questionnaire question & basic state data.
     */
    @WorkerThread
    @NonNull
    public static Questionnaire getPreviousQuestion(@NonNull final Context context, @NonNull Questionnaire questionnaire) {
        Debug.v("questionnaire: %s", questionnaire);

        // Obtain previous question id from the question state.
        int previousQuestionId = getPreviousQuestionId(questionnaire);
        Debug.v("previousQuestionId: %d", previousQuestionId);

        // If that is the welcome screen, clear state.
        if (previousQuestionId == 0) {
            questionnaire.getQuestion().setCurrentState(null);
        }

        // Set previous questionnaire question.
        setQuestionData(context, questionnaire, previousQuestionId);
        Debug.v("questionnaire: %s", questionnaire);

        return questionnaire;
    }

    /**
     * Gets the previous question id from the question state.
     *
     * @param questionnaire Questionnaire to get previous question for.
     * @return Previous question id.
     */
    public static int getPreviousQuestionId(@NonNull Questionnaire questionnaire) {
        Debug.v();

        // Obtain questionnaire question.
        Question question = questionnaire.getQuestion();

        // Get the next question to show (if already fetched).
        int nextQuestionId = question.getNextQuestion();
        Debug.v("nextQuestionId: %d", nextQuestionId);

        // Obtain current questionnaire state.
        int previousQuestionId;
        ArrayList<State> currentStates = question.getCurrentState();
        int questionIndex = 0;

        // Find the index of the previous question in the current state.
        if (currentStates != null) {
            // With states for questions [5, 7, 9] and no next question fetched (0), the index is 2
            // and the result is 9. With next question 7 it is 0 and the result is 5. With next
            // question 5 it is -1 and the result is 0, the welcome screen. An empty list gives -1
            // and also 0.
            questionIndex = currentStates.size() - 1;

            // If question wasn't fetched yet, move back just by 1 state from the current one.
            if (nextQuestionId > 0) {

                // Otherwise go back to the previous one.
                for (int i = 0; i < currentStates.size(); i++) {
                    State state = currentStates.get(i);

                    // A next question id that is not among the states leaves the index on the last
                    // state. So with [5, 7, 9] and next question 11 the result is 9.
                    if (nextQuestionId == state.getQuestionId()) {
                        questionIndex = i - 1;
                        break;
                    }
                }
            }
        }
        Debug.v("questionIndex: %d", questionIndex);

        // If state exists at this index, get it and it's question.
        if (currentStates != null && questionIndex >= 0 && currentStates.size() > questionIndex) {
            State currentState = currentStates.get(questionIndex);
            previousQuestionId = currentState.getQuestionId();
        } else {
            previousQuestionId = 0;
        }
        Debug.v("previousQuestionId: %d", previousQuestionId);

        return previousQuestionId;
    }

    /**
     * Only the first questionnaire returned by the server is considered. Null is returned when the
     * request fails, the list is empty or the questionnaire should not be shown.
     */
    @WorkerThread
    @Nullable
    public static NavigationItemAsset getQuestionnaireNavigationItem(@NonNull Context context, @NonNull final UserAsset userAsset) {
        Debug.v();

        // Load all questionnaires available using the api.
        final NetworkClient.Builder networkClientBuilder = new NetworkClient.Builder(context)
                .setMethod(NetworkClient.Method.GET)
                .setUserAsset(userAsset)
                .setUrl("https://service.example/api/v3" + QUESTIONNAIRES_ENDPOINT);

        Response response = networkClientBuilder.buildAndRunSynchronously();
        Debug.v("questionnaire response: %s", response);

        // If successful, get the first questionnaire in the array.
        if (response.successful) {
            final ResponseData responseData = AssetFactory.createAssetsFromResponse(Questionnaire.class, response.content);
            if (responseData.assets.size() > 0) {
                final Questionnaire questionnaire = (Questionnaire) responseData.assets.get(0);

                // See if this user has questions.
                setupQuestionnaireWithUserData(context, questionnaire, userAsset);

                if (shouldDisplayQuestionnaire(questionnaire)) {
                    // Launch the questionnaire.
                    final NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                    navigationItemAsset.setName(questionnaire.getName());
                    navigationItemAsset.setNavigationDestination("questionnaire");
                    navigationItemAsset.setResourceId(questionnaire.getId());
                    navigationItemAsset.setExtraBoolean(true);
                    return navigationItemAsset;
                } else {
                    // Make sure that questionnaire responses from the web are saved to the local user states.
                    final String questionnaireId = String.valueOf(questionnaire.getId());
                    final int userId = userAsset.getId();
                    final ArrayList<State> userStates = QuestionnaireHelper.getQuestionnaireStatesLocal(context, userId, questionnaireId);
                    // Server answers are copied only when nothing is stored locally, so existing
                    // local states are never overwritten here. This repeats the state request
                    // already made in setupQuestionnaireWithUserData.
                    if (userStates.isEmpty()) {
                        QuestionnaireUserState questionnaireUserState = getQuestionnaireUserState(context, questionnaireId, String.valueOf(userId));
                        if (questionnaireUserState != null) {
                            if (!questionnaireUserState.getState().isEmpty()) {
                                saveQuestionnaireStatesLocal(context, userId, questionnaireId, questionnaireUserState.getState());
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    @NonNull
    public static ArrayList<String> getQuestionnaireStateLocalResponses(@NonNull Context context, int userId, int questionId) {
        // A null questionnaire id searches the states of all questionnaires.
        return getQuestionnaireStateLocalResponses(context, userId, null, questionId);
    }

    /**
     * Gets a list of questionnaire user states from the local database.
     *
     * @param context Context object to work with.
     * @param userId User to load questionnaire user states for.
     * @param questionnaireId Questionnaire to load user states for.
     * @return User states list.
     */
    @NonNull
    public static ArrayList<State> getQuestionnaireStatesLocal(@NonNull Context context, int userId, @NonNull String questionnaireId) {
        // The result is empty when the query returns no cursor or no rows.
        ArrayList<State> states = new ArrayList<>();
        Uri uri = DatabaseContract.QuestionnaireState.buildStateUri(String.valueOf(userId), questionnaireId);
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                final State state = new State(cursor);
                states.add(state);
            }
            cursor.close();
        }
        return states;
    }

    /**
     * Gets all of the user's answers to this questionnaire.
     *
     * @param context Context object to work with.
     * @param questionnaireId Id of the questionnaire to get the data for.
     * @return QuestionnaireUserState object with user's responses to the questionnaire questions or null in cases of failed network requests.
     */
    @Nullable
    private static QuestionnaireUserState getQuestionnaireUserState(@NonNull Context context, @NonNull String questionnaireId, @NonNull String userId) {
        Debug.v("questionnaireId: %s, userId: %s", questionnaireId, userId);

        // Build url.
        StringBuilder urlStringBuilder = new StringBuilder();
        urlStringBuilder.append("https://service.example/api/v3");
        // The same user id fills both user_id and hlt_user_id. For questionnaire "3" and user "42"
        // this gives "/questionnaire/3/questionnaire_user_states?user_id=42&hlt_user_id=42".
        urlStringBuilder.append(String.format(Locale.getDefault(), QUESTIONNAIRE_STATES_ENDPOINT, questionnaireId, userId, userId));

        // Submit questionnaire data.
        final Response response = new NetworkClient.Builder(context)
                .setMethod(NetworkClient.Method.GET)
                .setUrl(urlStringBuilder.toString())
                .buildAndRunSynchronously();
        Debug.v("response: %s", response);

        // Check if questionnaire data is available and parse it as a QuestionnaireUserState object.
        QuestionnaireUserState questionnaireUserState = null;
        if (response.successful) {
            final Questionnaire responseQuestionnaire = AssetFactory.createAssetFromResponse(Questionnaire.class, response.content);
            Debug.v("responseQuestionnaire: %s", responseQuestionnaire);
            if (responseQuestionnaire != null) {
                questionnaireUserState = responseQuestionnaire.getQuestionnaireUserState();
            }
        }
        Debug.v("questionnaireUserState: %s", questionnaireUserState);

        return questionnaireUserState;
    }

    /**
     * Splits a response into list of objects if it's serialized Json and returns it.
     *
     * @param response Serialized array of strings in Json or plain string or null.
     * @return Responses as a list of strings.
     */
    @NonNull
    public static ArrayList<String> getResponses(@Nullable String response) {
        // A null response gives an empty list and "" gives [""]. A JSON string array such as
        // ["a","b"] gives [a, b]. Any text that Gson cannot read as a string list, such as plain
        // "Yes", is kept as a single entry.
        Debug.v("response: %s", response);

        // Prepare array of responses.
        ArrayList<String> responses = new ArrayList<>();

        if (response != null) {

            // Split the response into multiple ones as Gson object if it's a serialized collection.
            if (!TextUtils.isEmpty(response)) {
                try {
                    Gson gson = new Gson();
                    // This assignment replaces the list only when parsing succeeds. On an
                    // exception the original empty list is still in place for the fallback add.
                    responses = gson.fromJson(response, new TypeToken<List<String>>(){}.getType());

                } catch (Exception ex) {

                    // Otherwise try to extract single response as String.
                    responses.add(response);
                }
            } else {

                // Otherwise try to extract single response as String.
                responses.add(response);
            }
        }
        Debug.v("responses: %s", responses);

        return responses;
    }

    /**
     * Checks if questionnaire zero question is loaded.
     *
     * @param questionnaire Questionnaire to load zero question for.
     * @return True if zero question is loaded, false otherwise.
     */
    public static boolean isQuestionAvailable(@Nullable Questionnaire questionnaire) {
        // A next question id above 0 means a real question is set, while 0 stands for the welcome
        // screen.
        boolean isQuestionAvailable = questionnaire != null && questionnaire.getQuestion() != null && questionnaire.getQuestion().getNextQuestion() > 0;
        Debug.v("isQuestionAvailable: %b", isQuestionAvailable);
        return isQuestionAvailable;
    }

    /**
     * Checks if questionnaire question has welcome screen loaded.
     *
     * @param questionnaire Questionnaire to check question welcome screen for.
     * @return True if question is set to welcome screen, false otherwise.
     */
    public static boolean isWelcomeScreen(@Nullable Questionnaire questionnaire) {
        Debug.v();

        boolean isWelcomeScreen = false;
        // A non-null questionnaire must have a question, since it is read without a check.
        if (questionnaire != null) {

            // Obtain questionnaire question & states.
            Question question = questionnaire.getQuestion();
            ArrayList<State> currentState = question.getCurrentState();

            // Check if that's the welcome screen.
            isWelcomeScreen = question.getNextQuestion() == 0 && CollectionUtils.isEmpty(currentState);
        }
        Debug.v("isWelcomeScreen: %b", isWelcomeScreen);

        return isWelcomeScreen;
    }

    /**
     * Saves a list of questionnaire user states into the local database.
     *
     * @param context Context object to work with.
     * @param userId User to save states for.
     * @param questionnaireId Questionnaire to save state for.
     * @param states User states list to save.
     */
    public static void saveQuestionnaireStatesLocal(@NonNull Context context, int userId, @NonNull String questionnaireId, @Nullable ArrayList<State> states) {
        Debug.v("hlt_user_id: %d, questionnaire_id: %s, states: %s", userId, questionnaireId, states);
        final ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        Uri uri = DatabaseContract.QuestionnaireState.buildStateUri(String.valueOf(userId), questionnaireId);
        // The delete must come before the inserts in the same batch. That makes the rows for this
        // user and questionnaire exactly the given states. A null or empty list just clears them.
        ops.add(ContentProviderOperation.newDelete(uri).build());
        if (states != null) {
            for (State state : states) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("question_id", state.getQuestionId());
                contentValues.put("timestamp", state.getTimestamp());
                contentValues.put("response", state.getResponse());
                contentValues.put("hlt_user_id", userId);
                contentValues.put("questionnaire_id", questionnaireId);
                ops.add(ContentProviderOperation.newInsert(uri).withValues(contentValues).build());
            }
        }
        try {
            // Failures of the batch are only logged. Callers get no signal that the local states
            // were not written.
            context.getContentResolver().applyBatch("com.qualadex.crc.provider.DatabaseProvider", ops);
        } catch (Exception ex) {
            Debug.v(ex);
        }
    }

    /**
     * Sets up questionnaire object data for it's question.
     *
     * @param context Context object to work with.
     * @param questionnaire Questionnaire with data about the question in its "question" attribute.
     * @param nextQuestionId Question id to show next.
     */
    private static void setQuestionData(Context context, Questionnaire questionnaire, int nextQuestionId) {
        // Id 0 is passed through to loadFlashcard, and whatever it returns, including null,
        // becomes the question's flashcard.
        Debug.v("questionId: %d", nextQuestionId);

        // Set question data for it's api request.
        Question question = questionnaire.getQuestion();
        question.setNextQuestion(nextQuestionId);

        // Set question flashcard.
        question.setFlashcardAsset(AssetHelper.loadFlashcard(context, nextQuestionId, 0, false, false, false));
    }

    /**
     * Sets up questionnaire object to be used as a request via api for that user.
     *
     * @param context Context object to work with.
     * @param questionnaire Questionnaire to setup for the user.
     * @param userAsset User for who the questionnaire is being setup.
     */
    @WorkerThread
    public static void setupQuestionnaireWithUserData(@NonNull final Context context, @Nullable final Questionnaire questionnaire, @Nullable final UserAsset userAsset) {
        // Nothing happens unless both arguments are present. Otherwise any existing question is
        // replaced by a new one, and a network request is made for the user's state.
        Debug.v();
        if (questionnaire != null && userAsset != null) {
            // Set up questionnaire question for the user.
            Question question = new Question();
            question.setId(String.valueOf(questionnaire.getId()));
            String userFirstName = userAsset.getFirstName();
            int userId = userAsset.getId();

            // Get the last set of user answers so we can display the last state to the user.
            QuestionnaireUserState questionnaireUserState = QuestionnaireHelper.getQuestionnaireUserState(context, String.valueOf(questionnaire.getId()), String.valueOf(userId));

            // Update question's data using obtained questionnaire state.
            question.setUserId(String.valueOf(userId));
            // The same user id is stored as text for user_id and as a number for hlt_user_id.
            question.setHltUserId(userId);

            // Update questionnaire state to reflect the user's info.
            questionnaire.setUserFirstName(userFirstName);
            questionnaire.setQuestionnaireUserState(questionnaireUserState);
            questionnaire.setQuestion(question);

            // Set up question data from the obtained user state.
            if (questionnaireUserState != null) {

                // Set up next questionnaire question by the user.
                setQuestionData(context, questionnaire, questionnaireUserState.getLastDeliveredQuestionId());

                // Copy user state into question state for it remote requests.
                question.setCurrentState(questionnaireUserState.getState());
            }
        }
    }

    /**
     * Checks whether a questionnaire should be displayed to the user based on 3 scenarios:
     *     1. Is a questionnaire without any information about the user available?
     *     2. Is a questionnaire in progress and not finished yet?
     *     3. Has the questionnaire no delivered question and no user state yet?
     * @param questionnaire Questionnaire to check.
     * @return True if questionnaire should be displayed, false otherwise.
     */
    public static boolean shouldDisplayQuestionnaire(@Nullable Questionnaire questionnaire) {
        Debug.v("questionnaire: %s", questionnaire);

        boolean displayQuestionnaire = false;
        if (questionnaire != null) {
            final QuestionnaireUserState questionnaireUserState = questionnaire.getQuestionnaireUserState();

            // A null user state also results when the state request in
            // setupQuestionnaireWithUserData fails. That case is shown as scenario 1.
            boolean is1stScenario = questionnaireUserState == null;
            boolean is2ndScenario = questionnaireUserState != null && questionnaireUserState.getLastDeliveredQuestionId() > 0;
            boolean is3rdScenario = questionnaireUserState != null && questionnaireUserState.getLastDeliveredQuestionId() == 0 && CollectionUtils.isEmpty(questionnaireUserState.getState());

            // The result is false when a user state exists and either its last delivered id is
            // negative, or it is 0 with at least one recorded state.
            displayQuestionnaire = is1stScenario || is2ndScenario || is3rdScenario;
        }
        Debug.v("displayQuestionnaire: %b", displayQuestionnaire);

        return displayQuestionnaire;
    }

    /**
     * Returns the user's response(s) for a questionnaire based on the user id and flashcard question id
     *
     * @param context Context object to work with
     * @param userId The user id
     * @param questionnaireId The questionnaire id (use % if you want to search for all questionnaires)
     * @param questionId The user's question id
     * @return A list of responses, or an empty list if not found
     */
    @NonNull
    public static ArrayList<String> getQuestionnaireStateLocalResponses(@NonNull Context context, int userId, @Nullable String questionnaireId, int questionId) {
        ArrayList<String> responses = new ArrayList<>();
        // A null or empty questionnaire id sends "%" as that segment, as described above. Only the
        // first matching row is read, and with no row the list is empty.
        Uri uri = DatabaseContract.QuestionnaireState.buildStateUri(String.valueOf(userId), TextUtils.isEmpty(questionnaireId) ? "%" : questionnaireId, String.valueOf(questionId));
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        State questionnaireState = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                questionnaireState = new State(cursor);
            }
            cursor.close();
        }
        if (questionnaireState != null) {
            responses = getResponses(questionnaireState.getResponse());
        }
        return responses;
    }

    /**
     * Arrays are flattened recursively and every other element becomes its toString. For example,
     * ["a", ["b", 1], null, {"k":"v"}] gives [a, b, 1, null, {"k":"v"}]. A JsonNull is neither
     * primitive nor array, so it becomes the text "null".
     */
    @NonNull
    public static ArrayList<String> getResponses(@Nullable JsonElement jsonElement) {
        Debug.v("jsonElement: %s", jsonElement);
        final ArrayList<String> responses = new ArrayList<>();
        if (jsonElement != null) {
            if (jsonElement.isJsonPrimitive()) {
                responses.add(jsonElement.getAsString());
            } else if (jsonElement.isJsonArray()) {
                final JsonArray jsonArray = jsonElement.getAsJsonArray();
                for (JsonElement element : jsonArray) {
                    Debug.v("element: %s", element);
                    responses.addAll(getResponses(element));
                }
            } else {
                responses.add(jsonElement.toString());
            }
        }
        Debug.v("responses: %s", responses);
        return responses;
    }
}
