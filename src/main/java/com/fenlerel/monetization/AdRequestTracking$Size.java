package com.fenlerel.monetization;

/**
 * Ad size categories used in ad request tracking.
 */
public enum AdRequestTracking$Size {
    SMART_BANNER,
    BANNER_HEIGHT_50,
    BANNER_HEIGHT_90,
    ONE_SIZE
}
