/*
 * Holds a prepared share intent and its activity while storage permission is requested. It posts
 * the share to the main thread only when permission is granted, and a refusal drops the share
 * without notice.
 */
package app.actions.browse;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import app.core.PermissionCallback;
import app.core2.BaseApplication;

public final class ShareConsentCallback extends PermissionCallback {
    public final FragmentActivity activity;
    public final Intent intent;

    public ShareConsentCallback(FragmentActivity fragmentActivity, Intent intent) {
        super(true);
        this.activity = fragmentActivity;
        this.intent = intent;
    }

    @Override
    public void handleResult(boolean granted) {
        if (granted) {
            BaseApplication.mainHandler.post(new ShowContactSearchRunnable(this.intent, this.activity));
        }
    }
}
