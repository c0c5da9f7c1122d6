package com.qualadex.android;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.apptimize.ApptimizeVar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A/B test switches served by Apptimize dynamic variables. Each variable has the default the app
 * uses when no experiment variant changes it.
 */
public class ApptimizeHelper {

    private static final ApptimizeVar<Boolean> sShowSimpleFilters =
            ApptimizeVar.createBoolean("showSimpleFilters", false);
    private static final ApptimizeVar<Boolean> sFlashcardStatsEnabled =
            ApptimizeVar.createBoolean("flashcardStatsEnabled", false);
    private static final ApptimizeVar<Boolean> sTodayWidgetDisabled =
            ApptimizeVar.createBoolean("todayWidgetDisabled", false);
    private static final ApptimizeVar<List<Integer>> sHiddenNavigationItemIds =
            ApptimizeVar.createListOfIntegers("hiddenNavigationItemIds", new ArrayList<>());
    private static final ApptimizeVar<Map<String, Integer>> sPreferredPurchaseOrderIds =
            ApptimizeVar.createMapOfIntegers("preferredPurchaseOrderIds", new HashMap<>());

    private ApptimizeHelper() {
    }

    /**
     * @return true to show the simple filters (correct, incorrect, yet to answer) instead of the
     * know / don't know tags
     */
    public static boolean getShowSimpleFilters(@NonNull Context context) {
        boolean value = sShowSimpleFilters.value();
        Debug.v("showSimpleFilters: %b", value);
        return value;
    }

    /**
     * @return true to fetch and show the answer statistics of a flashcard
     */
    public static boolean isFlashcardStatsEnabled(@NonNull Context context) {
        boolean value = sFlashcardStatsEnabled.value();
        Debug.v("flashcardStatsEnabled: %b", value);
        return value;
    }

    /**
     * @return true to leave the "today" widget out of the dashboard
     */
    public static boolean isTodayWidgetDisabled(@NonNull Context context) {
        boolean value = sTodayWidgetDisabled.value();
        Debug.v("todayWidgetDisabled: %b", value);
        return value;
    }

    /**
     * @return a new list of the ids of the navigation items to hide
     */
    @NonNull
    public static List<Integer> getHiddenNavigationItemsIds(@NonNull Context context) {
        List<Integer> ids = new ArrayList<>(sHiddenNavigationItemIds.value());
        Debug.v("hiddenNavigationItemIds: %s", ids);
        return ids;
    }

    /**
     * Preferred purchase orders by classification id, with the experiment's overrides.
     *
     * @param classificationId        the classification to answer for
     * @param defaultPurchaseOrderId  its preferred purchase order when no variant overrides it
     * @return classification id → purchase order id; holds the classification asked for
     */
    @NonNull
    public static Map<String, Integer> getPreferredPOIds(@NonNull Context context, @NonNull String classificationId,
                                                         @Nullable Integer defaultPurchaseOrderId) {
        Map<String, Integer> ids = new HashMap<>(sPreferredPurchaseOrderIds.value());
        if (!ids.containsKey(classificationId)) {
            ids.put(classificationId, defaultPurchaseOrderId);
        }
        Debug.v("preferredPurchaseOrderIds: %s", ids);
        return ids;
    }

    /**
     * @return every variable name → its current value as text
     */
    @NonNull
    public static Map<String, String> getAllApptimizeValues(@NonNull Context context) {
        Map<String, String> values = new HashMap<>();
        values.put(sShowSimpleFilters.name(), String.valueOf(sShowSimpleFilters.value()));
        values.put(sFlashcardStatsEnabled.name(), String.valueOf(sFlashcardStatsEnabled.value()));
        values.put(sTodayWidgetDisabled.name(), String.valueOf(sTodayWidgetDisabled.value()));
        values.put(sHiddenNavigationItemIds.name(), String.valueOf(sHiddenNavigationItemIds.value()));
        values.put(sPreferredPurchaseOrderIds.name(), String.valueOf(sPreferredPurchaseOrderIds.value()));
        Debug.v("values: %s", values);
        return values;
    }
}
