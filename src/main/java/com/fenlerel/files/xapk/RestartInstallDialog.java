/*
 * Builds an alert that the user cannot cancel. Its title is the start-installation string
 * formatted with the Uri's file name, and its message comes from a string resource. The negative
 * button is handled by RestartInstallRetryListener and the neutral button by
 * RestartInstallDismissListener; there is no positive button. As in the other dialogs, the Uri is
 * saved in onSaveInstanceState and restored in onCreate. The no-argument constructor's Uri.EMPTY
 * is replaced on recreation.
 */
package com.fenlerel.files.xapk;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fenlerel.filemano.R;

import app.core2.BaseApplication;
import app.backup.FileOps;
import app.xapk.installer.RestartInstallDismissListener;
import app.xapk.installer.RestartInstallRetryListener;

import kotlin.jvm.internal.Intrinsics;

@RequiresApi(23)
public final class RestartInstallDialog extends DialogFragment {

    public static final int DEFAULT_CODE = 0;

    public Uri uri;

    public final String uriKey = "uri_key";

    public RestartInstallDialog() {
        this(Uri.EMPTY);
    }

    public RestartInstallDialog(@NonNull Uri uri) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        this.uri = uri;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a recreated fragment has a bundle; a missing key throws a NullPointerException from
        // checkNotNull.
        if (savedInstanceState != null) {
            Parcelable parcelable = savedInstanceState.getParcelable(uriKey);
            Intrinsics.checkNotNull(parcelable);
            Intrinsics.checkNotNullExpressionValue(parcelable, "savedInstanceState.getParcelable(instanceStateUriKey)!!");
            uri = (Uri) parcelable;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Setting the fragment flag here still takes effect, because DialogFragment applies it to
        // the dialog after onCreateDialog returns.
        setCancelable(false);
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle(BaseApplication.getFormattedString(R.string.start_apk_installation, FileOps.getFileName(uri)))
                .setMessage(BaseApplication.getStringRes(R.string.exportfrompdf_active_export))
                .setNegativeButton(R.string.btn_overwrite, new RestartInstallRetryListener(this))
                .setNeutralButton(R.string.hide, new RestartInstallDismissListener(this))
                .setCancelable(false)
                .create();
        Intrinsics.checkNotNullExpressionValue(dialog, "Builder(requireContext())\n                    .setTitle(App.getStr(R.string.start_apk_installation, UriOps.getFileName(uri)))\n                    .setMessage(App.getStr(R.string.exportfrompdf_active_export))\n                    .setNegativeButton(R.string.btn_overwrite) { _, _ -> onCancelPressed() }\n                    .setNeutralButton(R.string.hide) { _, _ -> dismiss() }\n                    .setCancelable(false)\n                    .create()");
        return dialog;
    }

    public void onSaveInstanceState(@NonNull Bundle outState) {
        Intrinsics.checkNotNullParameter(outState, "outState");
        super.onSaveInstanceState(outState);
        // Without this, a recreated dialog would keep Uri.EMPTY from the no-argument constructor
        // and title itself with that.
        outState.putParcelable(uriKey, uri);
    }
}
