package com.qualadex.android.loader;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.qualadex.android.Debug;
import com.qualadex.android.model.CertificationAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Loads all certifications, in their order, as cards of the home screen section.
 */
public class HomeSectionCertificationsLoader extends HomeSectionBaseLoader {

    public HomeSectionCertificationsLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context, navigationItemAsset);
        Debug.v();
    }

    @Override
    SectionLoaderData loadSectionData(final SectionLoaderData sectionLoaderData) {
        Debug.v();

        ArrayList<CertificationAsset> certificationAssets = new ArrayList<>();
        Cursor cursor = getContext().getContentResolver().query(DatabaseContract.Certifications.CONTENT_URI,
                null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                certificationAssets.add(new CertificationAsset(cursor));
            }
            cursor.close();
        }
        Collections.sort(certificationAssets);

        boolean purchased = mNavigationItemAsset.isPurchased();
        for (CertificationAsset certificationAsset : certificationAssets) {
            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setNavigationDestination("certification");
            navigationItemAsset.setResourceId(certificationAsset.getId());
            navigationItemAsset.setName(certificationAsset.getDisplayName());
            navigationItemAsset.setExtraParcelable(certificationAsset);
            navigationItemAsset.setPurchased(purchased);
            sectionLoaderData.items.add(navigationItemAsset);
        }

        Debug.v("certifications: %d", sectionLoaderData.items.size());
        return sectionLoaderData;
    }
}
