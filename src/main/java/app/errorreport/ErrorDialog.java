/*
 * Shows an error dialog for a throwable, or calls the dismiss listener with a null dialog when
 * there is nothing to show. A no-internet exception gets a simple dismissable dialog. For any
 * other throwable, ErrorUtils builds the message and is also handed two VerifyResult objects, read
 * afterwards as the show-details and allow-send flags. The report directory is deleted unless
 * sending is allowed. The dialog's neutral button is then wired to an ErrorReportButtonListener
 * that either reveals details or shares the report. run() lets the same call be posted as a
 * Runnable.
 */
package app.errorreport;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenlerel.filemano.R;
import com.fenlerel.office.util.NoInternetException;

import app.core.main.common.VerifyResult;
import app.errors.ErrorUtils;
import app.files.FileUtils;
import app.overlay.api.OverlayConfig;
import app.tags.TagManager;

import java.io.File;

public class ErrorDialog implements Runnable {

    public Activity activity;
    public Throwable throwable;
    public DialogInterface.OnDismissListener listener;
    public File openedDoc;
    public String openedDocName;
    public File reportDir;
    public File nativeDump;

    public ErrorDialog(final Activity activity, Throwable throwable,
                       DialogInterface.OnDismissListener listener, File reportDir, File openedDoc, String openedDocName, File nativeDump) {
        this.activity = activity;
        this.throwable = throwable;
        this.listener = listener;
        this.openedDoc = openedDoc;
        this.openedDocName = openedDocName;
        this.reportDir = reportDir;
        this.nativeDump = nativeDump;
    }

    public static void showError(final Activity activity, Throwable throwable,
                           DialogInterface.OnDismissListener listener, File reportDir, File openedDoc, String openedDocName, File nativeDump) {
        if (throwable == null) {
            if (listener != null)
                listener.onDismiss(null);
            return;
        }
        if (throwable instanceof NoInternetException) {
            ErrorUtils.showDismissableDialog(activity, listener);
        } else {
            VerifyResult _details = new VerifyResult();
            VerifyResult _allowSend = new VerifyResult();
            String msg = ErrorUtils.getErrorMessage(throwable, _details, _allowSend);

            // A null message means nothing is shown; the listener still gets onDismiss(null) so a
            // caller such as DismissFinisher can finish.
            if (msg == null) {
                if (listener != null)
                    listener.onDismiss(null);
                return;
            }

            // keep the report only if sending it is allowed
            if (!_allowSend.value || !TagManager.getBooleanOrDefault("errorReport", true))
                if (reportDir != null) {
                    FileUtils.deleteRecursively(reportDir);
                    // Clearing the local reportDir makes the checks below treat the dialog as
                    // having nothing to send, so no Send Report button appears.
                    reportDir = null;
                }

            AlertDialog.Builder b = new AlertDialog.Builder(activity);
            LayoutInflater inflater = LayoutInflater.from(b.getContext());
            View v = inflater.inflate(R.layout.error, null);
            TextView tv = v.findViewById(R.id.text);
            tv.setText(msg);
            b.setTitle(R.string.error_dialog_title)
                    .setView(v)
                    .setPositiveButton(R.string.close, null)
            ;
            // Details win when both flags are set: the button starts as Show Details, and
            // setupDetailsButton later relabels it Send Report if a report directory remains.
            if (_details.value) {
                b.setNeutralButton(R.string.show_details, null);
            } else if (reportDir != null) {
                b.setNeutralButton(R.string.send_report, null);
            }

            AlertDialog dlg = b.show();
            // The positive button has no handler, so Close only dismisses the dialog, and the
            // dismissal reaches the listener set here after show().
            dlg.setOnDismissListener(listener);

            if (_details.value || reportDir != null) {
                // The neutral button is looked up only after show(), once AlertDialog has created
                // it with id button3. The click listener set on it directly replaces the dialog's
                // default handler, which would dismiss the dialog.
                Button neutralB = v.getRootView().findViewById(android.R.id.button3);
                if (neutralB != null) {
                    ErrorReportButtonListener child = new ErrorReportButtonListener(activity, throwable, reportDir, openedDoc, openedDocName, nativeDump);
                    neutralB.setOnClickListener(child);
                    // With details allowed, the class name is shown at once and the button becomes
                    // Send Report or is hidden; otherwise state 1 makes the first click send.
                    if (_details.value)
                        child.setupDetailsButton(neutralB);
                    else
                        child.buttonState = 1;
                }
            }
        }
    }

    @Override
    public void run() {
        try {
            showError(activity, throwable, listener, reportDir, openedDoc, openedDocName, nativeDump);
        } catch (Throwable e) {
            e.printStackTrace();
            if (listener != null)
                listener.onDismiss(null);
        }
    }
}
