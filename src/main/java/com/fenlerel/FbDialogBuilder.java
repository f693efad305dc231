/*
 * Implements the app-invite dialog hooks on top of the Facebook SDK. Invites are offered only when
 * the Facebook app is installed and the SDK, once initialised, says the dialog can show. Sending
 * an invite swaps the SDK application id around the dialog call.
 */
package com.fenlerel;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.share.widget.AppInviteDialog;
import app.core2.BaseApplication;
import com.fenlerel.util.AppInviteHelper;

public class FbDialogBuilder implements AppInviteHelper.DialogBuilder {
    private static final String TAG = "FbDialogBuilder";

    @Override
    public boolean canShowAppInvites() {
        if (isFacebookAppInstalled()) {
            // The SDK is initialised with the application context before canShow is asked. Any
            // Throwable from either call is logged and reported as false.
            try {
                FacebookSdk.sdkInitialize(BaseApplication.get());
                return AppInviteDialog.canShow();
            } catch (Throwable t) {
                Log.e(TAG, "FacebookInvite: ", t);
                return false;
            }
        }
        return false;
    }

    private boolean isFacebookAppInstalled() {
        try {
            // The package lookup throws when the package is absent, and every Throwable is taken
            // as not installed.
            BaseApplication.get().getPackageManager().getPackageInfo("com.facebook.katana", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    @Override
    public void sendAppInvite(
            Activity fragmentActivity,
            String previewImageUrl,
            String appLinkUrl,
            String myAppId,
            String actualAppId
    ) {
        // A null id leaves the current SDK id untouched. With both ids given, the invite is shown
        // under myAppId and the id is then set to actualAppId. showAppInvite swallows its own
        // errors, so this restore step still runs after a failed invite.
        if(myAppId != null)
            FacebookSdk.setApplicationId(myAppId);
        FacebookAppInviteUtil.showAppInvite(fragmentActivity, previewImageUrl, appLinkUrl);
        if(actualAppId != null)
            FacebookSdk.setApplicationId(actualAppId);
    }
}
