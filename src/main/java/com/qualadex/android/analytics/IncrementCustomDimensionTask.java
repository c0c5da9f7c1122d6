/*
 * Adds one to the Localytics custom dimension named by mAnalyticsInfo.customDimension. When
 * Sailthru is also initialized, it mirrors the new count as a Sailthru attribute. Nothing happens
 * unless Localytics is initialized.
 */
package com.qualadex.android.analytics;

import android.content.Context;

import androidx.annotation.NonNull;

import com.qualadex.android.R;
import com.localytics.androidx.Localytics;
import com.sailthru.mobile.sdk.SailthruMobile;
import com.sailthru.mobile.sdk.model.AttributeMap;

class IncrementCustomDimensionTask extends BaseAnalyticsTask {

    IncrementCustomDimensionTask(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void processTask() {
        if (sAnalytics.isLocalyticsInitialized()) {
            // The stored value is read back as an int, increased and written as text, so a stored
            // 4 becomes "5".
            int currentValue = sAnalytics.getLocalyticsDimensionAsInt(mAnalyticsInfo.customDimension);
            currentValue++;
            Localytics.setCustomDimension(mAnalyticsInfo.customDimension, String.valueOf(currentValue));

            if (sAnalytics.isCarnivalInitialized()) {
                AttributeMap attributeMap = new AttributeMap();

                // Only dimensions 9 and 10 have attribute names; any other dimension sends an
                // empty attribute map.
                switch(mAnalyticsInfo.customDimension) {
                    case 9:
                        attributeMap.putInt(mContext.getString(R.string.property_session_count), currentValue);
                        break;

                    case 10:
                        attributeMap.putInt(mContext.getString(R.string.property_answered_practice_questions), currentValue);
                        break;
                }

                SailthruMobile sailthruMobile = new SailthruMobile();
                sailthruMobile.setAttributes(attributeMap, null);

            }
        }
    }
}
