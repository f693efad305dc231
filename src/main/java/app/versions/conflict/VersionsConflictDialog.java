/*
 * Shows the version-conflict message with an OK button and a versions button, both routed to the
 * owner task together with cancellation; the owner keeps the dialog in versionDialog.
 */
package app.versions.conflict;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.fenlerel.filemano.R;

import com.fenlerel.office.util.DialogUtils;
import app.core2.BaseApplication;
import app.privovia.PrivoViaRunner;

/**
 * UI for resolving conflict between local and latest version
 */
public class VersionsConflictDialog implements SendMessageTask.Job {
    public final SendMessageTask owner;

    public VersionsConflictDialog(SendMessageTask owner) {
        this.owner = owner;
    }

    @Override
    public void execute() {
        Context context = ((PrivoViaRunner) owner.host).getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(buildMessage());
        builder.setOnCancelListener(owner);
        builder.setPositiveButton(R.string.ok, owner);
        builder.setNegativeButton(R.string.versions_context_menu_title_v2, owner);
        // Unlike the other conflict dialogs, touching outside is left at the dialog's default here
        // rather than disabled, and any cancellation still reaches the owner's cancel handler.
        owner.versionDialog = builder.create();
        DialogUtils.showDialog(owner.versionDialog);
    }

    public CharSequence getTitle() {
        return owner.getDisplayName();
    }

    public CharSequence buildMessage() {
        return BaseApplication.get().getString(R.string.file_versions_conflict_message);
    }
}
