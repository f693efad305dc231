/*
 * Shows a dialog, titled with the file's display name, telling the user the upload failed. Its
 * only button, OK, and any cancellation go to the owner task, which keeps the dialog in
 * retryDialog.
 */
package app.versions.conflict;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.fenlerel.filemano.R;

import com.fenlerel.office.util.DialogUtils;
import app.core2.BaseApplication;
import app.privovia.PrivoViaRunner;

/**
 * UI notification for failed uploading to server
 */
public class UploadFailedDialog implements SendMessageTask.Job {
    public final SendMessageTask owner;

    public UploadFailedDialog(SendMessageTask owner) {
        this.owner = owner;
    }

    @Override
    public void execute() {
        Context context = ((PrivoViaRunner) owner.host).getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(buildMessage());
        builder.setTitle(getTitle());
        builder.setOnCancelListener(owner);
        builder.setPositiveButton(context.getString(R.string.ok), owner);
        owner.retryDialog = builder.create();
        // Outside taps are ignored, so the user must press OK or back, and both reach the owner.
        owner.retryDialog.setCanceledOnTouchOutside(false);
        DialogUtils.showDialog(owner.retryDialog);
    }

    public CharSequence getTitle() {
        return owner.getDisplayName();
    }

    public CharSequence buildMessage() {
        return BaseApplication.get().getString(R.string.chats_uploading_failed_message);
    }
}
