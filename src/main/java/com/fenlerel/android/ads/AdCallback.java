/*
 * Contract for receiving ad events, either with or without an event id.
 */
package com.fenlerel.android.ads;

public interface AdCallback {
    void onAdEvent(int eventId);
    void onAdEvent();

}
