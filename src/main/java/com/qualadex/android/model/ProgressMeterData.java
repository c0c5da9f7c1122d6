/*
 * Tracks progress through a fixed number of questions. Each slot holds a flashcard status and a
 * correctness mark, and running counts of green, yellow, red, correct and incorrect slots follow
 * the slots as setStatus and setCorrect change them one at a time. The color values come from
 * FlashcardStatus.getInstance(context), which the public constructor and setStatus both consult.
 * The completed counts and the completed flag are fixed at construction and only carried along,
 * including through Parcel.
 */
package com.qualadex.android.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

public class ProgressMeterData implements Parcelable {

    /**
     * Per-question status values, one slot per question; the length is fixed at construction.
     */
    private int[] mQuestions;
    /**
     * Per-question correctness: 1 correct, 0 incorrect, -1 not yet marked.
     */
    private int[] mQuestionsCorrect;

    private int mCompletedIncorrect;
    private int mCompletedCorrect;

    private int mIncorrect = 0;
    private int mCorrect = 0;

    /**
     * Count the slots in mQuestions equal to the green, yellow and red values; a status matching
     * none of them counts as unanswered in getUnanswered.
     */
    private int mGreen = 0;
    private int mYellow = 0;
    private int mRed = 0;

    private int mIndex;

    private int mCompletedGreen;
    private int mCompletedYellow;
    private int mCompletedRed;

    private boolean mCompletedAll;

    /**
     * Fills every slot with the same status and correctness and sets the correct or incorrect
     * total to size, leaving color counts at zero for the public constructor; for example size 4
     * with correct false gives four 0 marks and mIncorrect 4.
     */
    private ProgressMeterData(int size, int completedIncorrect, int completedCorrect, int completedGreen, int completedYellow,
                             int completedRed, boolean completedAll, int status, Boolean correct) {
        mQuestions = new int[size];
        mQuestionsCorrect = new int[size];
        mCompletedIncorrect = completedIncorrect;
        mCompletedCorrect = completedCorrect;

        mCompletedGreen = completedGreen;
        mCompletedYellow = completedYellow;
        mCompletedRed = completedRed;
        mCompletedAll = completedAll;

        for (int i = 0; i < size; i++) {
            mQuestions[i] = status;
            if (correct == null) {
                mQuestionsCorrect[i] = -1;
            } else if (correct) {
                mQuestionsCorrect[i] = 1;
            } else {
                mQuestionsCorrect[i] = 0;
            }
        }
        if (correct != null) {
            if (correct) {
                mCorrect = size;
            } else {
                mIncorrect = size;
            }
        }
    }

    public ProgressMeterData(Context context, int size, int completedIncorrect, int completedCorrect, int completedGreen,
                             int completedYellow, int completedRed, boolean completedAll, int status, Boolean correct) {
        this(size, completedIncorrect, completedCorrect, completedGreen, completedYellow, completedRed, completedAll, status, correct);
        FlashcardStatus statusInstance = FlashcardStatus.getInstance(context);

        // Every slot shares one status, so the matching color count is the whole size; an
        // unmatched status leaves all three at zero and getUnanswered then returns size.
        if (status == statusInstance.green) {
            mGreen = size;
        } else if (status == statusInstance.red) {
            mRed = size;
        } else if (status == statusInstance.yellow) {
            mYellow = size;
        }
    }

    public void setStatus(Context context, int index, int status) {
        FlashcardStatus instance = FlashcardStatus.getInstance(context);
        // Moves one slot between color counts, lowering the old color and raising the new one only
        // when the status really changes; for example green to red with mGreen 10 gives mGreen 9
        // and mRed 1. An index outside the array throws.
        int currentStatus = mQuestions[index];
        if (currentStatus != status) {
            if (currentStatus == instance.green) {
                mGreen -= 1;
            } else if (currentStatus == instance.red) {
                mRed -= 1;
            } else if (currentStatus == instance.yellow) {
                mYellow -= 1;
            }
            if (status == instance.green) {
                mGreen += 1;
            } else if (status == instance.red) {
                mRed += 1;
            } else if (status == instance.yellow) {
                mYellow += 1;
            }
        }

        mQuestions[index] = status;
    }

    public void setCorrect(int index, boolean correct) {
        int correctStatus = mQuestionsCorrect[index];
        // Setting the same value again changes no count; a slot at -1 has no old bucket, so
        // marking it true only adds one to mCorrect.
        if (correctStatus != (correct ? 1 : 0)) {
            if (correctStatus == 1) {
                mCorrect--;
            } else if (correctStatus == 0) {
                mIncorrect--;
            }

            if (correct) {
                mCorrect++;
            } else if (!correct) {
                mIncorrect++;
            }
        }
        mQuestionsCorrect[index] = correct ? 1 : 0;
    }

    public int getUnanswered() {
        // For example, 10 questions with 3 red, 2 yellow and 4 green give 1 unanswered.
        return (mQuestions.length) - (mRed + mYellow + mGreen);
    }

    public int getRed() {
        return mRed;
    }

    public int getYellow() {
        return mYellow;
    }

    public int getGreen() {
        return mGreen;
    }

    public int getCorrect() {
        return mCorrect;
    }

    public int getIncorrect() {
        return mIncorrect;
    }

    public int getCompletedIncorrect() {
        return mCompletedIncorrect;
    }

    public int getCompletedCorrect() {
        return mCompletedCorrect;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public int getCompletedGreen() {
        return mCompletedGreen;
    }

    public int getCompletedYellow() {
        return mCompletedYellow;
    }

    public int getCompletedRed() {
        return mCompletedRed;
    }

    public boolean isCompletedAll() {
        return mCompletedAll;
    }

    @Override
    public String toString() {
        // Serializes every field, arrays included, as JSON through Gson.
        return new Gson().toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // mCorrect and mIncorrect are not written; the Parcel constructor recounts them from the
        // correctness array.
        dest.writeIntArray(mQuestions);
        dest.writeIntArray(mQuestionsCorrect);
        dest.writeInt(mCompletedIncorrect);
        dest.writeInt(mCompletedCorrect);
        dest.writeInt(mGreen);
        dest.writeInt(mYellow);
        dest.writeInt(mRed);
        dest.writeInt(mIndex);

        dest.writeInt(mCompletedGreen);
        dest.writeInt(mCompletedYellow);
        dest.writeInt(mCompletedRed);
        dest.writeInt(mCompletedAll ? 1 : 0);
    }

    public ProgressMeterData(Parcel parcel) {
        // Reads follow the write order; the counts that were not parceled are rebuilt from
        // mQuestionsCorrect, starting from the zero their field initializers give.
        mQuestions = parcel.createIntArray();
        mQuestionsCorrect = parcel.createIntArray();
        for (int c : mQuestionsCorrect) {
            if (c == 1) {
                mCorrect++;
            } else if (c == 0) {
                mIncorrect++;
            }
        }
        mCompletedIncorrect = parcel.readInt();
        mCompletedCorrect = parcel.readInt();
        mGreen = parcel.readInt();
        mYellow = parcel.readInt();
        mRed = parcel.readInt();
        mIndex = parcel.readInt();

        mCompletedGreen = parcel.readInt();
        mCompletedYellow = parcel.readInt();
        mCompletedRed = parcel.readInt();
        mCompletedAll = parcel.readInt() == 1;
    }

    public static final Creator<ProgressMeterData> CREATOR = new Creator<ProgressMeterData>() {
        public ProgressMeterData createFromParcel(Parcel source) {
            return new ProgressMeterData(source);
        }

        public ProgressMeterData[] newArray(int size) {
            return new ProgressMeterData[size];
        }
    };
}
