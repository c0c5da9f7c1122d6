package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserCertificationAsset;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Loads the user's certifications, with their state and available questions, for the home screen
 * section. The subtext tells how many questions are waiting to be answered.
 */
public class HomeSectionUserCertificationsLoader extends HomeSectionBaseLoader {

    public HomeSectionUserCertificationsLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context, navigationItemAsset);
        Debug.v();
    }

    @Override
    SectionLoaderData loadSectionData(final SectionLoaderData sectionLoaderData) {
        Debug.v();

        Context context = getContext();

        ArrayList<UserCertificationAsset> userCertificationAssets = new ArrayList<>();
        for (UserCertificationAsset userCertificationAsset : AssetHelper.loadUserCertifications(context, true, true)) {
            UserCertificationLoader.setupProgress(userCertificationAsset);
            userCertificationAssets.add(userCertificationAsset);
        }
        Collections.sort(userCertificationAssets);

        int availableQuestions = 0;
        for (UserCertificationAsset userCertificationAsset : userCertificationAssets) {
            int userCertificationState = userCertificationAsset.getUserCertificationState();
            // Only in progress and completed certifications deliver questions.
            if (userCertificationState == 2 || userCertificationState == 3) {
                availableQuestions += userCertificationAsset.getAvailableQuestions().size();
            }
            sectionLoaderData.items.add(userCertificationAsset);
        }

        if (availableQuestions > 0) {
            sectionLoaderData.subtext = context.getString(R.string.x_questions, availableQuestions);
        }

        Debug.v("userCertifications: %d, availableQuestions: %d", sectionLoaderData.items.size(), availableQuestions);
        return sectionLoaderData;
    }
}
