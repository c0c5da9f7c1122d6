// Stand-in for the Apptimize Android SDK (com.apptimize): A/B variants, user attributes and events kept in memory.
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory Apptimize. The experiments and their variants are read once from {@code variants.json}
 * beside this class (a classpath resource); a variant only takes effect when the app forces it, and
 * its variables then answer {@link ApptimizeVar#value()}. User attributes, the customer id and the
 * tracked events are kept as set. After {@link #disable()} forced variants no longer apply.
 */
public class Apptimize {

    private static final Map<Long, Map<String, Object>> sVariants = new LinkedHashMap<>();
    private static final Map<Long, Map<String, Object>> sVariables = new HashMap<>();
    private static final Map<Long, Long> sForcedByExperiment = new LinkedHashMap<>();
    private static final Map<String, Object> sUserAttributes = new HashMap<>();
    private static final List<Object[]> sTrackedEvents = new ArrayList<>();
    private static String sCustomerUserId;
    private static boolean sDisabled;
    private static boolean sLoaded;

    private Apptimize() {
    }

    public static synchronized void setUserAttribute(String name, String value) {
        sUserAttributes.put(name, value);
    }

    public static synchronized void setUserAttribute(String name, boolean value) {
        sUserAttributes.put(name, value);
    }

    public static synchronized void setCustomerUserId(String customerUserId) {
        sCustomerUserId = customerUserId;
    }

    public static synchronized void track(String eventName, double value) {
        sTrackedEvents.add(new Object[]{eventName, value});
    }

    /**
     * Stops applying forced variants: every {@link ApptimizeVar} answers its default afterwards.
     */
    public static synchronized void disable() {
        sDisabled = true;
    }

    /**
     * @return variant id → {experimentId, experimentName, variantId, variantName} of every known variant
     */
    public static synchronized Map<Long, Map<String, Object>> getVariants() {
        load();
        Map<Long, Map<String, Object>> variants = new LinkedHashMap<>();
        for (Map.Entry<Long, Map<String, Object>> entry : sVariants.entrySet()) {
            variants.put(entry.getKey(), new HashMap<>(entry.getValue()));
        }
        return variants;
    }

    /**
     * Forces the variant; it replaces any variant forced before for the same experiment.
     */
    public static synchronized void forceVariant(long variantId) {
        load();
        Map<String, Object> variant = sVariants.get(variantId);
        if (variant != null) {
            sForcedByExperiment.put((Long) variant.get("experimentId"), variantId);
        }
    }

    public static synchronized void clearForcedVariant(long variantId) {
        sForcedByExperiment.values().remove(variantId);
    }

    public static synchronized void clearAllForcedVariants() {
        sForcedByExperiment.clear();
    }

    /**
     * @return the value a forced variant gives the named variable, or null when none does
     */
    static synchronized Object forcedValue(String variableName) {
        if (sDisabled) {
            return null;
        }
        load();
        for (Long variantId : sForcedByExperiment.values()) {
            Map<String, Object> variables = sVariables.get(variantId);
            if (variables != null && variables.containsKey(variableName)) {
                return variables.get(variableName);
            }
        }
        return null;
    }

    private static void load() {
        if (sLoaded) {
            return;
        }
        sLoaded = true;
        try (InputStream in = Apptimize.class.getResourceAsStream("variants.json")) {
            if (in == null) {
                return;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            JSONArray experiments = new JSONArray(new String(out.toByteArray(), StandardCharsets.UTF_8));
            for (int i = 0; i < experiments.length(); i++) {
                JSONObject experiment = experiments.getJSONObject(i);
                JSONArray variants = experiment.getJSONArray("variants");
                for (int j = 0; j < variants.length(); j++) {
                    JSONObject variant = variants.getJSONObject(j);
                    long variantId = variant.getLong("variantId");
                    Map<String, Object> info = new HashMap<>();
                    info.put("experimentId", experiment.getLong("experimentId"));
                    info.put("experimentName", experiment.getString("experimentName"));
                    info.put("variantId", variantId);
                    info.put("variantName", variant.getString("variantName"));
                    sVariants.put(variantId, info);

                    Map<String, Object> variables = new HashMap<>();
                    JSONObject json = variant.optJSONObject("variables");
                    if (json != null) {
                        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                            String key = keys.next();
                            variables.put(key, json.get(key));
                        }
                    }
                    sVariables.put(variantId, variables);
                }
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Apptimize stand-in: bad variants.json", e);
        }
    }
}
