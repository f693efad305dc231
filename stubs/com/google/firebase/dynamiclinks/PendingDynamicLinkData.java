/*
 * Stand-in for com.google.firebase.dynamiclinks.PendingDynamicLinkData (Firebase Dynamic Links,
 * not served here): the deep link that a dynamic link carries.
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import androidx.annotation.Nullable;

public class PendingDynamicLinkData {
    @Nullable
    private final Uri link;
    private final long clickTimestamp;

    public PendingDynamicLinkData(@Nullable Uri link, long clickTimestamp) {
        this.link = link;
        this.clickTimestamp = clickTimestamp;
    }

    @Nullable
    public Uri getLink() {
        return link;
    }

    public long getClickTimestamp() {
        return clickTimestamp;
    }
}
