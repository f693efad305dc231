/*
 * Asks the user, while an earlier version of the file is still being uploaded, whether to upload
 * it as a new file or overwrite. The owner task is the click and cancel listener for both buttons,
 * so it tells them apart by the button constant, and it keeps the dialog in its duplicateDialog
 * field.
 */
package app.versions.conflict;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.fenlerel.filemano.R;

import com.fenlerel.office.util.DialogUtils;
import app.core2.BaseApplication;
import app.privovia.PrivoViaRunner;

/**
 * Show dialog asking whether to overwrite version being created remotely
 * or upload as separate file
 */
public class EarlyUploadDialog implements SendMessageTask.Job {
    public final SendMessageTask owner;

    public EarlyUploadDialog(SendMessageTask owner) {
        this.owner = owner;
    }

    @Override
    public void execute() {
        Context context = ((PrivoViaRunner) owner.host).getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(buildMessage());
        builder.setOnCancelListener(owner);
        builder.setPositiveButton(context.getString(R.string.btn_chats_overwrite_dialog_upload_new), owner);
        builder.setNegativeButton(context.getString(R.string.btn_chats_overwrite_dialog_overwrite), owner);
        owner.duplicateDialog = builder.create();
        // Outside taps cannot dismiss it; back still cancels and reaches the owner's cancel
        // handler.
        owner.duplicateDialog.setCanceledOnTouchOutside(false);
        DialogUtils.showDialog(owner.duplicateDialog);
    }

    public CharSequence buildMessage() {
        return BaseApplication.get().getString(R.string.early_version_is_uploading);
    }
}
