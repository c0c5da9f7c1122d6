package com.qualadex.android.model;

import java.util.ArrayList;

/**
 * The categories of a category screen with the progress totals over all of them: counts per filter
 * (unanswered, incorrect, correct, red / yellow / green, saved) for all flashcards ({@code *Total}) and
 * for purchased ones ({@code *Purchased}), the total time spent (seconds) and the quiz counts.
 */
public class CategoryInfoHolder {

    public ArrayList<CategoryInfo> categoryInfoList = new ArrayList<>();

    public int allUnansweredTotal = 0;
    public int allUnansweredPurchased = 0;
    public int allIncorrectTotal = 0;
    public int allIncorrectPurchased = 0;
    public int allCorrectTotal = 0;
    public int allCorrectPurchased = 0;
    public int allRedTotal = 0;
    public int allRedPurchased = 0;
    public int allYellowTotal = 0;
    public int allYellowPurchased = 0;
    public int allGreenTotal = 0;
    public int allGreenPurchased = 0;
    public int allSavedTotal = 0;
    public int allSavedPurchased = 0;
    public int allSavedIncorrectTotal = 0;
    public int allSavedIncorrectPurchased = 0;
    public int allSavedCorrectTotal = 0;
    public int allSavedCorrectPurchased = 0;
    public int allSavedRedTotal = 0;
    public int allSavedRedPurchased = 0;
    public int allSavedYellowTotal = 0;
    public int allSavedYellowPurchased = 0;
    public int allSavedGreenTotal = 0;
    public int allSavedGreenPurchased = 0;
    public long allTime = 0;
    public int quizTotal = 0;
    public int quizCompleted = 0;

    public CategoryInfoHolder() {
    }
}
