/*
 * Stand-in for com.facebook.applinks.AppLinkData (Facebook SDK, not in this build). Deferred app
 * links come from Facebook's servers, which can't be reached here, so a fetch reports that no
 * deferred link exists (a null AppLinkData), as the SDK does for an install without one.
 */
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.Nullable;

public final class AppLinkData {
    @Nullable
    private final Uri targetUri;

    private AppLinkData(@Nullable Uri targetUri) {
        this.targetUri = targetUri;
    }

    @Nullable
    public Uri getTargetUri() {
        return targetUri;
    }

    public static void fetchDeferredAppLinkData(Context context, String applicationId, CompletionHandler handler) {
        if (handler != null) {
            handler.onDeferredAppLinkDataFetched(null);
        }
    }

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(@Nullable AppLinkData appLinkData);
    }
}
