package com.fenlerel.office.exceptions;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.fenlerel.office.util.ErrorFlags;

import java.io.File;

import app.core.main.common.VerifyResult;
import app.errors.ErrorUtils;

/** The old error-dialog API; the texts and the dialog are those of app.errors.ErrorUtils. */
public final class ErrorDialogs {

    private ErrorDialogs() {
    }

    public static void showError(Activity activity, Throwable error, DialogInterface.OnDismissListener onDismiss) {
        ErrorUtils.showThrowable(activity, error, onDismiss);
    }

    public static void showError(Activity activity, String message, DialogInterface.OnDismissListener onDismiss) {
        ErrorUtils.showThrowable(activity, new DummyMessageThrowable(message), onDismiss);
    }

    /** The error dialog for a failure on a document: the report carries the file and its name. */
    public static void showErrorForFile(Activity activity, Throwable error, File document, String name) {
        ErrorUtils.showErrorReport(activity, error, null, null, document, name, null);
    }

    public static String getErrorMessage(Context context, Throwable error, VerifyResult showDetails, VerifyResult sendReport) {
        return ErrorUtils.getErrorMessage(error, showDetails, sendReport);
    }

    /** The error's text; flags tells whether details may be shown, reportFlags whether a report may be sent. */
    public static String buildMessage(Context context, Throwable error, ErrorFlags flags, ErrorFlags reportFlags) {
        VerifyResult details = new VerifyResult();
        VerifyResult report = new VerifyResult();
        String text = ErrorUtils.getErrorMessage(error, details, report);
        if (flags != null) flags.showDetails = details.value;
        if (reportFlags != null) reportFlags.canReport = report.value;
        return text;
    }
}
