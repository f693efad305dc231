/*
 * Shares an invite link as plain text through any app that accepts a SEND intent. The subject and
 * body come from string resources with the app name filled in, and the link is appended after a
 * space. The launch goes through CommonUtils.startActivitySafely.
 */
package app.chat;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.core2.BaseApplication;

import com.fenlerel.filemano.R;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;

public final class ShareInviteCallback implements ChatHelper.UriCallback {
    public final Activity activity;

    public ShareInviteCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onUriResult(Uri uri) {
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.SUBJECT", BaseApplication.get().getString(R.string.invite_chats_subject, new Object[]{BaseApplication.get().getString(R.string.app_name)}));
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(BaseApplication.get().getString(R.string.invite_chats_body, new Object[]{BaseApplication.get().getString(R.string.app_name)}));
        stringBuilder.append(" ");
        // The URI is appended in its toString form.
        stringBuilder.append(uri);
        intent.putExtra("android.intent.extra.TEXT", stringBuilder.toString());
        CommonUtils.startActivitySafely(activity, intent);
    }
}
