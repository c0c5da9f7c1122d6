// Stand-in for the Sailthru Mobile SDK, formerly Carnival (com.sailthru.mobile.sdk): user identity, attributes and events, kept in memory.
package com.sailthru.mobile.sdk;

import com.sailthru.mobile.sdk.enums.EventSource;
import com.sailthru.mobile.sdk.model.AttributeMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Entry point for user calls. Every instance shares one in-memory user: id, e-mail, attributes
 * and logged events. Handlers are told of success at once.
 */
public class SailthruMobile {

    /**
     * Result of a call.
     *
     * @param <T> result type
     */
    public interface SailthruMobileHandler<T> {

        void onSuccess(T value);

        void onFailure(Error error);
    }

    private static final Map<String, Object> sAttributes = new HashMap<>();
    private static final List<String> sEvents = new ArrayList<>();
    private static String sUserId;
    private static String sUserEmail;

    public SailthruMobile() {
    }

    public void setUserId(String userId, SailthruMobileHandler<Void> handler) {
        synchronized (SailthruMobile.class) {
            sUserId = userId;
        }
        succeed(handler);
    }

    public void setUserEmail(String userEmail, SailthruMobileHandler<Void> handler) {
        synchronized (SailthruMobile.class) {
            sUserEmail = userEmail;
        }
        succeed(handler);
    }

    /**
     * Adds the attributes to the user's, replacing those with the same keys.
     */
    public void setAttributes(AttributeMap attributes, SailthruMobileHandler<Void> handler) {
        synchronized (SailthruMobile.class) {
            sAttributes.putAll(attributes.getAttributes());
        }
        succeed(handler);
    }

    public void logEvent(String name) {
        synchronized (SailthruMobile.class) {
            sEvents.add(name);
        }
    }

    public void logEvent(EventSource source, String name) {
        synchronized (SailthruMobile.class) {
            sEvents.add(source + ":" + name);
        }
    }

    private static void succeed(SailthruMobileHandler<Void> handler) {
        if (handler != null) {
            handler.onSuccess(null);
        }
    }
}
