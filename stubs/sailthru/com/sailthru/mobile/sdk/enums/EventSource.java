// Stand-in for the Sailthru Mobile SDK, formerly Carnival (com.sailthru.mobile.sdk): where a logged event comes from.
package com.sailthru.mobile.sdk.enums;

/**
 * Origin of an event logged through {@link com.sailthru.mobile.sdk.SailthruMobile#logEvent(EventSource, String)}.
 */
public enum EventSource {
    SOURCE_LOCALYTICS
}
