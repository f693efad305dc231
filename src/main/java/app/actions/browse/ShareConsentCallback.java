package app.actions.browse;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import app.core.PermissionCallback;
import app.core2.BaseApplication;

/**
 * Holds the share intent until the permission result; a denial drops the share with no message.
 */
public final class ShareConsentCallback extends PermissionCallback {
    public final FragmentActivity activity;
    public final Intent intent;

    public ShareConsentCallback(FragmentActivity fragmentActivity, Intent intent2) {
        super(true);
        this.activity = fragmentActivity;
        this.intent = intent2;
    }

    @Override
    public void handleResult(boolean z) {
        if (z) {
            BaseApplication.mainHandler.post(new ShowContactSearchRunnable(this.intent, this.activity));
        }
    }
}
