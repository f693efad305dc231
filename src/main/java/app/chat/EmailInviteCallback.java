/*
 * Turns an invite link into an email invitation to one recipient. The subject and body come from
 * string resources with the app name inserted, and the link is appended to the body after a space.
 * It first targets the in-app share picker with a SENDTO mailto intent. If starting that throws,
 * it falls back to the system chooser built by ShareCompat.
 */
package app.chat;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.ShareCompat;

import app.core2.BaseApplication;

import com.fenlerel.filemano.R;
import app.share.ShareTargetPickerActivity;

public final class EmailInviteCallback implements ChatHelper.UriCallback {
    public final Activity activity;
    public final String email;

    public EmailInviteCallback(Activity activity, String email) {
        this.activity = activity;
        this.email = email;
    }

    @Override
    public final void onUriResult(Uri uri) {
        String link = uri.toString();
        String subject = BaseApplication.get().getString(R.string.invite_chats_subject, new Object[]{BaseApplication.get().getString(R.string.app_name)});
        StringBuilder bodyBuilder = new StringBuilder();
        bodyBuilder.append(BaseApplication.get().getString(R.string.invite_chats_body, new Object[]{BaseApplication.get().getString(R.string.app_name)}));
        bodyBuilder.append(" ");
        bodyBuilder.append(link);
        String body = bodyBuilder.toString();
        // Targets ShareTargetPickerActivity explicitly with a SENDTO mailto intent and asks it to show
        // its picker.
        Intent intent = new Intent(BaseApplication.get(), ShareTargetPickerActivity.class);
        intent.setAction("android.intent.action.SENDTO");
        intent.putExtra("android.intent.extra.SUBJECT", subject);
        intent.setType("text/html");
        StringBuilder mailtoBuilder = new StringBuilder();
        mailtoBuilder.append("mailto:");
        mailtoBuilder.append(email);
        intent.setData(Uri.parse(mailtoBuilder.toString()));
        intent.putExtra("android.intent.extra.TEXT", body);
        intent.putExtra("android.intent.extra.TITLE", BaseApplication.get().getString(R.string.send_via_intent_chooser_title));
        intent.putExtra("use_picker_explicitly_extra", true);
        try {
            activity.startActivity(intent);
        } catch (Exception unused) {
            ShareCompat.IntentBuilder.from(activity).setType("message/rfc822").addEmailTo(email).setSubject(subject).setText(body).setChooserTitle(R.string.send_via_intent_chooser_title).startChooser();
        }
    }
}
