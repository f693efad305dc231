/*
 * Shows the outcome of an install as an alert that the user cannot cancel. Its title is the file
 * name of the Uri and its body is the given message, and the only button is OK, handled by
 * InstallFinishedDismissListener. The message and Uri go into the saved-state bundle and are read
 * back in onCreate, so a recreated dialog shows the same result. The no-argument constructor
 * starts from Uri.EMPTY and an empty message, and onCreate overwrites both from the saved state.
 */
package com.fenlerel.files.xapk;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fenlerel.filemano.R;

import app.backup.FileOps;
import app.xapk.installer.InstallFinishedDismissListener;

import kotlin.jvm.internal.Intrinsics;

public final class InstallFinishedDialog extends DialogFragment {

    public static final int DEFAULT_CODE = 0;

    public Uri uri;
    public CharSequence message;

    /**
     * Keys for the saved-state bundle; each is read back in onCreate and written in
     * onSaveInstanceState.
     */
    public final String msgKey = "msg_key";
    public final String uriKey = "uri_key";

    public InstallFinishedDialog(){
        this(Uri.EMPTY, "");
    }

    public InstallFinishedDialog(@NonNull Uri uri, @NonNull CharSequence message) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        Intrinsics.checkNotNullParameter(message, "msg");
        this.uri = uri;
        this.message = message;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the fragment not cancelable, neither back nor an outside touch dismisses the
        // dialog, so the OK button is the only way out.
        setCancelable(false);
        // A bundle is present only on recreation, and onSaveInstanceState always wrote both keys;
        // a missing key makes checkNotNull throw a NullPointerException.
        if (savedInstanceState != null) {
            String savedMessage = savedInstanceState.getString(msgKey);
            Intrinsics.checkNotNull(savedMessage);
            Intrinsics.checkNotNullExpressionValue(savedMessage, "savedInstanceState.getString(instanceStateMsgKey)!!");
            message = savedMessage;

            Parcelable parcelable = savedInstanceState.getParcelable(uriKey);
            Intrinsics.checkNotNull(parcelable);
            Intrinsics.checkNotNullExpressionValue(parcelable, "savedInstanceState.getParcelable(instanceStateUriKey)!!");
            uri = (Uri) parcelable;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle(FileOps.getFileName(uri))
                .setMessage(this.message)
                .setPositiveButton(R.string.ok, new InstallFinishedDismissListener(this))
                .setCancelable(false).create();
        // The string is only the error text used if create() returned null.
        Intrinsics.checkNotNullExpressionValue(dialog, "Builder(requireContext())\n                    .setTitle(UriOps.getFileName(uri))\n                    .setMessage(msg)\n                    .setPositiveButton(R.string.ok) { _, _ -> dismiss() }\n                    .setCancelable(false)\n                    .create()");
        return dialog;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        Intrinsics.checkNotNullParameter(outState, "outState");
        super.onSaveInstanceState(outState);
        // toString() keeps the text but drops any spans, so a recreated dialog shows plain text.
        outState.putString(msgKey, message.toString());
        outState.putParcelable(uriKey, uri);
    }
}
