/*
 * Alert that asks the user to accept updated privacy terms. Accepting records in preferences that
 * the dialog was displayed and then sends consent. The negative button opens the privacy URL in a
 * viewer and records nothing. Cancelling the dialog finishes the owning activity.
 */
package app.backup;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;

import app.core2.BaseApplication;
import app.eula.EulaUtils;
import prefs.sync.PrefsUtil;

public class GdprUpdateDialog extends AlertDialog implements DialogInterface.OnClickListener {
    public Activity activity;

    public GdprUpdateDialog(Activity context) {
        super(context);
        // Setup failures are logged and swallowed, so the dialog can still be shown without some
        // of its title, text or buttons; activity is assigned either way.
        try {
            setTitle(R.string.gdpr_important_update_title);
            setMessage(BaseApplication.get().getResources().getString(R.string.gdpr_important_update_message));

            setButton(BUTTON_POSITIVE, BaseApplication.get().getResources().getString(R.string.terms_conds_accept_button), this);
            setButton(BUTTON_NEGATIVE, BaseApplication.get().getResources().getString(R.string.menu_review), this);

            setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    context.finish();
                }
            });

            // Touches outside do not close the dialog, so the user must pick a button or cancel
            // it, and cancelling finishes the activity.
            setCanceledOnTouchOutside(false);
        } catch (Throwable e) {
            Debug.logException(e);
        }
        activity = context;
    }

    @Override
    public void onClick(DialogInterface dlg, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            boolean isConversionEnabled = MonetizationUtils.enabled;
            // The displayed flag is kept in a dedicated preferences file and written with apply(),
            // which commits asynchronously.
            SharedPreferences.Editor editor = PrefsUtil.getPrefs("gdpr_update_dialog").edit();
            editor.putBoolean("gdpr_update_dialog_displayed", true);
            editor.apply();
            MonetizationUtils.sendGdprConsent();
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            // AlertDialog buttons close the dialog after this handler runs, so the viewer opens
            // while the terms remain unaccepted; startActivitySafely does the launch.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(EulaUtils.privacyUrl));
            CommonUtils.startActivitySafely(activity, intent);
        }
    }
}
