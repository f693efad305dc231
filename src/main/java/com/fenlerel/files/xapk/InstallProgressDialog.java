/*
 * Shows an indeterminate progress dialog while XApkInstallService installs the Uri, then replaces
 * itself with an InstallFinishedDialog. The switch is triggered when the service broadcasts
 * "INSTALL_SERVICE_FINISHED". The receiver is registered in onCreate and unregistered in
 * onDestroy. If the broadcast arrives while the fragment is not resumed, only the finished flag is
 * set, and onResume shows the result later. The result text is read from the service's shared
 * preferences under "msg_key".
 */
package com.fenlerel.files.xapk;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.DialogFragment;

import com.fenlerel.filemano.R;

import app.core2.BaseApplication;
import app.ui.compat.dialog.ProgressDialog2;
import app.backup.FileOps;
import prefs.sync.PrefsUtil;
import app.xapk.installer.InstallProgressDismissListener;
import app.xapk.installer.InstallProgressInterruptListener;

import kotlin.jvm.internal.Intrinsics;

import java.util.Objects;

@RequiresApi(23)
public final class InstallProgressDialog extends DialogFragment {

    public static final int DEFAULT_CODE = 0;

    public Uri uri;

    public final String uriKey = "uri_key";

    public boolean finished = false;

    /**
     * Showing a fragment while not resumed risks a commit after state was saved, which throws, so
     * the work is deferred to onResume in that case.
     */
    public final BroadcastReceiver finishReceiver = (BroadcastReceiver) (new BroadcastReceiver() {
        public void onReceive(@Nullable Context context, @Nullable Intent intent) {
            if (isResumed()) {
                showFinishedDialog();
            } else {
                // Show the result once the dialog is resumed again
                InstallProgressDialog.this.finished = true;
            }
        }
    });

    public InstallProgressDialog() {
        this(Uri.EMPTY);
    }

    public InstallProgressDialog(@NonNull Uri uri) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        this.uri = uri;
    }

    /**
     * Falls back to the formatted installation-failed string when no message is stored. The
     * finished dialog is shown through this fragment's manager before this dialog dismisses
     * itself.
     */
    public final void showFinishedDialog() {
        Uri uri = this.uri;
        Objects.requireNonNull(XApkInstallService.Companion);
        String msg = PrefsUtil.getPrefs("XApk_INSTALL_SERVICE_PREFS")
                .getString("msg_key", BaseApplication.getFormattedString(R.string.installation_failed, "XApk"));
        Intrinsics.checkNotNull(msg);
        Intrinsics.checkNotNullExpressionValue(msg, "getSharedPreferences(SHARED_PREFS_NAME)\n                        .getString(PREFS_KEY_MSG, App.getStr(R.string.installation_failed, \"XApk\"))!!");
        InstallFinishedDialog finishedDialog = new InstallFinishedDialog(uri, msg);
        // requireFragmentManager throws if this fragment is no longer attached.
        finishedDialog.show(requireFragmentManager(), "install_finished_dialog");
        this.dismiss();
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            Parcelable parcelable = savedInstanceState.getParcelable(uriKey);
            Intrinsics.checkNotNull(parcelable);
            Intrinsics.checkNotNullExpressionValue(parcelable, "savedInstanceState.getParcelable(instanceStateUriKey)!!");
            uri = (Uri) parcelable;
        }
        // Registered on every creation, including recreation, and balanced by the unregister in
        // onDestroy.
        BaseApplication.registerReceiverSafely(this.finishReceiver, new IntentFilter("INSTALL_SERVICE_FINISHED"));
        // A recreated fragment may have missed the broadcast. If the service no longer reports
        // running, the install already ended, so the result is shown on the next resume.
        if (savedInstanceState != null && !XApkInstallService.Companion.isRunning()) {
            finished = true;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        ProgressDialog2 dialog = new ProgressDialog2(requireContext());
        dialog.setTitle(this.getString(R.string.installing, FileOps.getFileName(uri)));
        // -3 and -2 are the neutral and negative button slots of DialogInterface.
        dialog.setButton(-3, this.getString(R.string.hide), new InstallProgressDismissListener(dialog));
        dialog.setButton(-2, this.getString(R.string.cancel), new InstallProgressInterruptListener(this));
        dialog.progressStyle = 1;
        dialog.setIndeterminate(true);
        // Not cancelable, so back or an outside touch cannot close the dialog; only the Hide or
        // Cancel buttons do.
        this.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public void onDestroy() {
        BaseApplication.unregisterReceiverSafely(finishReceiver);
        super.onDestroy();
    }

    public void onResume() {
        super.onResume();
        // Covers both a broadcast received while paused and the recreation check in onCreate.
        if (finished) {
            showFinishedDialog();
        }
    }

    public void onSaveInstanceState(@NonNull Bundle outState) {
        Intrinsics.checkNotNullParameter(outState, "outState");
        super.onSaveInstanceState(outState);
        // finished is not saved; onCreate works it out again from isRunning.
        outState.putParcelable(uriKey, uri);
    }
}
