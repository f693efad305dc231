/*
 * Shows the EULA dialog with its accept box already ticked, its positive button enabled and its
 * links clickable. It tells the Popup.Callback once, when the dialog is dismissed, whether the
 * EULA counts as accepted.
 */
package app.backup;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;

import androidx.appcompat.app.AppCompatDialog;

import com.fenlerel.office.EulaDialog;

import com.fenlerel.office.util.DialogUtils;

@Deprecated
public class EulaPopup implements Popup, DialogInterface.OnDismissListener {
    public Popup.Callback listener;
    public EulaDialog dialog;
    /**
     * Starts true, so a dismissal by the user reports acceptance. Only a dismissal through
     * dismiss() reports false.
     */
    public boolean accepted = true;

    @Override
    public void show(Activity activity) {
        this.dialog = new EulaDialog(activity, "EULAPopup");
        this.dialog.setOnDismissListener(this);
        this.dialog.eulaListener = new EulaDialog.Listener() {
        };
        DialogUtils.showDialog(this.dialog);
        // -1 is DialogInterface.BUTTON_POSITIVE. These settings are applied after the dialog has
        // been shown.
        this.dialog.getAcceptCheckBox().setChecked(true);
        this.dialog.getButton(-1).setEnabled(true);
        this.dialog.getEulaText().setMovementMethod(LinkMovementMethod.getInstance());
        this.dialog.getPrivacyPolicyText().setMovementMethod(LinkMovementMethod.getInstance());
        // Every link of the privacy policy text is replaced by a DefensiveURLSpan
        SpannableString text = (SpannableString) this.dialog.getPrivacyPolicyText().getText();
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            // The range is read before removeSpan because, once the span is removed, getSpanStart
            // and getSpanEnd return -1. The new span covers the same characters.
            int spanStart = text.getSpanStart(span);
            int spanEnd = text.getSpanEnd(span);
            text.removeSpan(span);
            text.setSpan(new EulaDialog.DefensiveURLSpan(span.getURL()), spanStart, spanEnd, 0);
        }
    }

    @Override
    public void setCallback(Popup.Callback callback) {
        this.listener = callback;
    }

    @Override
    public void dismiss() {
        AppCompatDialog appCompatDialog = this.dialog;
        if (appCompatDialog != null) {
            // Cleared before dismissing so that the onDismiss this triggers reports false.
            this.accepted = false;
            appCompatDialog.dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        Popup.Callback callback = this.listener;
        if (callback != null) {
            callback.onPopupClosed(this, this.accepted);
            // The listener is dropped after its first call, so later dismissals report nothing
            // until a new callback is set.
            this.listener = null;
        }
    }
}
