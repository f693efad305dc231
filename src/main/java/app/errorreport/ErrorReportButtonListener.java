/*
 * Drives the error dialog's neutral button as a small state machine. In state 0 a click reveals
 * the exception class name, then hides the button or relabels it Send Report. In state 1 a click
 * builds and shares the report. When an opened document exists, a Yes/No prompt asks whether to
 * include it, and this same object handles that prompt's buttons. sendReport writes the zip
 * through ErrorReportWriter and adds state.xml when the context supplies state.
 */
package app.errorreport;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenlerel.filemano.R;

import app.share.picker.ViewUtils;

import java.io.File;

public class ErrorReportButtonListener implements View.OnClickListener, DialogInterface.OnClickListener {

    // 0: show the details text on click
    // 1: send the report on click
    // 2: button removed, clicks ignored
    public int buttonState = 0;
    public Context context;
    public Throwable throwable;
    public File reportDir;
    public File openedDoc;
    public String openedDocName;
    public File nativeDump;

    public ErrorReportButtonListener(Context context, Throwable throwable, File reportDir, File openedDoc, String openedDocName, File nativeDump) {
        this.context = context;
        this.throwable = throwable;
        this.reportDir = reportDir;
        this.openedDoc = openedDoc;
        this.openedDocName = openedDocName;
        this.nativeDump = nativeDump;
    }

    /**
     * Every step, including sharing, sits inside one try, so any failure is caught and printed and
     * the click does not propagate an exception.
     */
    public final void sendReport(final Activity activity, boolean sendOpenedDoc) {
        try {
            ErrorReportWriter erw = new ErrorReportWriter(reportDir);
            erw.writeFatality(throwable);
            if (sendOpenedDoc)
                erw.openedDoc = openedDoc;
            if (nativeDump != null)
                erw.nativeDump = nativeDump;

            // Only a context that implements StateProvider, such as ErrorReportActivity, adds a
            // state.xml entry.
            if (context instanceof StateProvider) {
                erw.writeState((StateProvider) context);
            }
            erw.share(activity);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Afterwards the state is always 1 or 2, so this setup runs at most once per button through
     * clicks.
     */
    public final void setupDetailsButton(Button root_b) {
        TextView tv = root_b.getRootView().findViewById(R.id.detailsText);
        tv.setText(throwable.getClass().getName());
        tv.setVisibility(View.VISIBLE);

        if (reportDir == null) {
            // get rid of the button if there's nothing to send
            root_b.setVisibility(View.GONE);
            buttonState = 2;
        } else {
            // switch from "Details" to "Send Report"
            root_b.setText(R.string.send_report);
            buttonState = 1;
        }

    }

    @Override
    public void onClick(View v) {
        // State 2 has no case, so clicks on a hidden button do nothing.
        switch (buttonState) {
            case 0: {
                setupDetailsButton((Button) v);
                break;
            }
            case 1: {
                final Activity a = ViewUtils.getActivity(v.getContext());
                if (openedDoc == null) {
                    sendReport(a, false);
                } else {
                    // The opened document name is formatted into the prompt text; the user's
                    // answer arrives in onClick(DialogInterface, int) below.
                    String s = a.getString(R.string.include_opened_document, openedDocName);
                    new AlertDialog.Builder(a)
                            .setMessage(s)
                            .setPositiveButton(R.string.yes, this)
                            .setNegativeButton(R.string.no, this)
                            .show();
                }
                break;
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Activity a = ViewUtils.getActivity(((AlertDialog) dialog).getContext());
        // Yes includes the opened document; No, or any other button value, sends the report
        // without it.
        sendReport(a, which == DialogInterface.BUTTON_POSITIVE);
    }
}
