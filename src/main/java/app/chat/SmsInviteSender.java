/*
 * Receives an invite link and opens an SMS composer addressed to the stored number. The body is
 * the localized invite text naming the app, a space, then the link. It first tries the default SMS
 * app, otherwise a generic mms-sms view intent. If no activity handles that intent, it retries
 * with a plain smsto intent, then shows an error.
 */
package app.chat;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony;

import app.core2.BaseApplication;

import com.fenlerel.filemano.R;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;

public final class SmsInviteSender implements ChatHelper.UriCallback
{
    public final Activity activity;
    public final String phoneNumber;

    public SmsInviteSender(Activity activity, String phoneNumber)
    {
        this.activity = activity;
        this.phoneNumber = phoneNumber;
    }

    @Override public final void onUriResult(Uri uri)
    {
        String link = uri.toString();
        String intentBody = BaseApplication.get().getString(R.string.invite_chats_body, BaseApplication.get().getString(R.string.app_name)) + " " + link;

        Intent intent = null;
        String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(activity);
        // Null here means there is no default SMS app, so the fallback intent below is used.
        if (defaultSmsPackageName != null)
        {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
            intent.setPackage(defaultSmsPackageName);
            intent.putExtra("sms_body", intentBody);
        }

        if (intent == null)
        {
            // This fallback passes the number both in the tel: URI and as the "address" extra,
            // along with the body.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + phoneNumber));
            intent.setType("vnd.android-dir/mms-sms");
            intent.putExtra("address", phoneNumber);
            intent.putExtra("sms_body", intentBody);
        }

        try
        {
            activity.startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            // The retry sets no package and no type, so any app that handles smsto can take it.
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
            intent.putExtra("sms_body", intentBody);
            try
            {
                activity.startActivity(intent);
            }
            catch (ActivityNotFoundException e2)
            {
                // Reached only when neither intent finds an activity.
                CommonUtils.showError(-1);
            }
        }
    }
}
