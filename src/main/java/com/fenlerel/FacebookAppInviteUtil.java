/*
 * Shows a Facebook app-invite dialog for a given app link and preview image, and does nothing when
 * the SDK reports that the dialog cannot be shown.
 */
package com.fenlerel;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;

public final class FacebookAppInviteUtil
{
    private static String tag = "FacebookAppInvitesUtil";

    public static void showAppInvite(Activity fragmentActivity, String previewImageUrl, String appLinkUrl)
    {
        // Any Throwable from the SDK, errors included, is logged and swallowed, so the caller
        // never sees it.
        try
        {

            if(AppInviteDialog.canShow())
            {
                AppInviteContent content = new AppInviteContent.Builder()
                        .setApplinkUrl(appLinkUrl)
                        .setPreviewImageUrl(previewImageUrl)
                        .build();
                AppInviteDialog.show(fragmentActivity, content);
            }
        }

        catch (Throwable t)
        {
            Log.e(tag, "FacebookInvite: ", t);
        }

    }
}
