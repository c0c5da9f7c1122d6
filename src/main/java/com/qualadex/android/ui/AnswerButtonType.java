package com.qualadex.android.ui;

/**
 * Kinds of answer buttons of a question: radio buttons for single-answer questions, check boxes
 * for select-all-that-apply questions, each with or without A, B, C, D letters.
 */
public enum AnswerButtonType {
    /** Radio button without letters. */
    TYPE_RADIO,
    /** Radio button labelled with a letter. */
    TYPE_ABCD_RADIO,
    /** Check box without letters. */
    TYPE_CHECKBOX,
    /** Check box labelled with a letter. */
    TYPE_ABCD_CHECKBOX
}
