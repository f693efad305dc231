/*
 * Stand-in for com.google.firebase.dynamiclinks.FirebaseDynamicLinks (Firebase Dynamic Links, not
 * served here). Short links need Firebase's servers, which can't be reached here; a long dynamic
 * link carries its deep link in the "link" query parameter, and that is read from the intent's
 * data. Any other intent has no dynamic link: the task completes with null, as with Firebase.
 */
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    @NonNull
    public static synchronized FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    @NonNull
    public Task<PendingDynamicLinkData> getDynamicLink(@Nullable Intent intent) {
        return getDynamicLink(intent != null ? intent.getData() : null);
    }

    @NonNull
    public Task<PendingDynamicLinkData> getDynamicLink(@Nullable Uri dynamicLinkUri) {
        if (dynamicLinkUri == null || dynamicLinkUri.isOpaque()) {
            return Tasks.forResult(null);
        }
        String link;
        try {
            link = dynamicLinkUri.getQueryParameter("link");
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
        if (link == null || link.isEmpty()) {
            return Tasks.forResult(null);
        }
        return Tasks.forResult(new PendingDynamicLinkData(Uri.parse(link), System.currentTimeMillis()));
    }
}
