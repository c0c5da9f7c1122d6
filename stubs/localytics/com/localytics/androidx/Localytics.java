// Stand-in for the Localytics Android SDK (com.localytics.androidx): keeps what the app sets in memory.
package com.localytics.androidx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory Localytics: profile attributes, custom dimensions, the customer and the tagged events are
 * kept here and answered back from what was set. Nothing is uploaded.
 */
public final class Localytics {

    /**
     * One tagged event: its name and attributes.
     */
    static final class Event {
        public final String name;
        public final Map<String, String> attributes;

        Event(String name, Map<String, String> attributes) {
            this.name = name;
            this.attributes = attributes == null
                    ? Collections.<String, String>emptyMap() : new HashMap<>(attributes);
        }

        @Override
        public String toString() {
            return name + " " + attributes;
        }
    }

    private static final Map<String, String> sProfileAttributes = new HashMap<>();
    private static final Map<Integer, String> sCustomDimensions = new HashMap<>();
    private static final List<Event> sEvents = new ArrayList<>();
    private static final List<String> sScreens = new ArrayList<>();
    private static String sCustomerId;
    private static String sCustomerEmail;
    private static String sCustomerFirstName;

    private Localytics() {
    }

    public static synchronized void setProfileAttribute(String name, String value) {
        sProfileAttributes.put(name, value);
    }

    /**
     * Adds the value to the number held by the profile attribute (0 when it holds none).
     */
    public static synchronized void incrementProfileAttribute(String name, long value) {
        long current = 0;
        try {
            String text = sProfileAttributes.get(name);
            current = text == null ? 0 : Long.parseLong(text);
        } catch (NumberFormatException e) {
            current = 0;
        }
        sProfileAttributes.put(name, String.valueOf(current + value));
    }

    public static synchronized void setCustomDimension(int index, String value) {
        if (value == null) {
            sCustomDimensions.remove(index);
        } else {
            sCustomDimensions.put(index, value);
        }
    }

    /**
     * @return the value last set for the dimension, or null when none is set
     */
    public static synchronized String getCustomDimension(int index) {
        return sCustomDimensions.get(index);
    }

    public static synchronized void setCustomerId(String customerId) {
        sCustomerId = customerId;
    }

    public static synchronized void setCustomerEmail(String email) {
        sCustomerEmail = email;
    }

    public static synchronized void setCustomerFirstName(String firstName) {
        sCustomerFirstName = firstName;
    }

    public static synchronized void tagCustomerLoggedIn(Customer customer, String methodName, Map<String, String> attributes) {
        setCustomer(customer);
        tag("Localytics Customer Logged In", methodName, attributes);
    }

    public static synchronized void tagCustomerRegistered(Customer customer, String methodName, Map<String, String> attributes) {
        setCustomer(customer);
        tag("Localytics Customer Registered", methodName, attributes);
    }

    public static synchronized void tagCustomerLoggedOut(Map<String, String> attributes) {
        sCustomerId = null;
        sCustomerEmail = null;
        sCustomerFirstName = null;
        sEvents.add(new Event("Localytics Customer Logged Out", attributes));
    }

    /**
     * Records that the screen was shown.
     */
    public static synchronized void tagScreen(String screenName) {
        sScreens.add(screenName);
    }

    public static synchronized void tagEvent(String eventName) {
        tagEvent(eventName, null);
    }

    public static synchronized void tagEvent(String eventName, Map<String, String> attributes) {
        sEvents.add(new Event(eventName, attributes));
    }

    public static synchronized void tagPurchased(String itemName, String itemId, String itemType, Long itemPrice, Map<String, String> attributes) {
        Map<String, String> all = attributes == null ? new HashMap<>() : new HashMap<>(attributes);
        all.put("Item Name", itemName);
        all.put("Item ID", itemId);
        all.put("Item Type", itemType);
        all.put("Item Price", String.valueOf(itemPrice));
        sEvents.add(new Event("Localytics Purchased", all));
    }

    private static void setCustomer(Customer customer) {
        if (customer != null) {
            sCustomerId = customer.getCustomerId();
            sCustomerEmail = customer.getEmailAddress();
            sCustomerFirstName = customer.getFirstName();
        }
    }

    private static void tag(String eventName, String methodName, Map<String, String> attributes) {
        Map<String, String> all = attributes == null ? new HashMap<>() : new HashMap<>(attributes);
        all.put("method", methodName);
        sEvents.add(new Event(eventName, all));
    }
}
