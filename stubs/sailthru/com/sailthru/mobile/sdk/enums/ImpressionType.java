// Stand-in for the Sailthru Mobile SDK, formerly Carnival (com.sailthru.mobile.sdk): kinds of message impressions.
package com.sailthru.mobile.sdk.enums;

/**
 * How a message was seen.
 */
public enum ImpressionType {
    IMPRESSION_TYPE_IN_APP_VIEW
}
