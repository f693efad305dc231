/*
 * Reacts to a FileAlreadyExistsException by recording the existing file's id on the owner task and
 * asking the user what to do: view the existing file, add a version, or upload as a new file.
 * Every button and cancellation goes to the owner, which keeps the dialog in nameConflictDialog.
 */
package app.versions.conflict;

import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.filters.DocumentsFilter;
import com.fenlerel.office.filesList.FileAlreadyExistsException;

import com.fenlerel.office.util.DialogUtils;
import app.backup.FileOps;
import app.core2.BaseApplication;
import app.privovia.PrivoViaRunner;

/**
 * Show dialog for a file that already exists, offering to view it,
 * add a version (for documents) or upload as a different file
 */
public class EarlyVersionConflictDialog implements SendMessageTask.Job {
    public final SendMessageTask owner;
    public final FileAlreadyExistsException exception;

    public EarlyVersionConflictDialog(SendMessageTask owner, FileAlreadyExistsException exception) {
        this.owner = owner;
        this.exception = exception;
    }

    @Override
    public void execute() {
        // The server key of the existing file comes from the exception's extras; a missing or
        // empty key leaves owner.targetId unchanged, and a non-String value would throw here.
        String key = (String) exception.getExtras().get("key");
        if (!TextUtils.isEmpty(key)) {
            owner.targetId = new FileId(owner.accountId, key);
        }
        Context context = ((PrivoViaRunner) owner.host).getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(buildMessage());
        builder.setOnCancelListener(owner);
        builder.setPositiveButton(context.getString(R.string.btn_chats_overwrite_dialog_view),
                                  owner);
        // The add-version button appears only when the source file's MIME extension matches the
        // documents filter, that is, when getMatchIndex does not return -1.
        if (DocumentsFilter.INSTANCE.getMatchIndex(FileOps.getMimeExtension(owner.getSourceUri())) != -1) {
            builder.setNegativeButton(context.getString(R.string.btn_chats_overwrite_dialog_add_version_v2),
                                      owner);
        }
        builder.setNeutralButton(context.getString(R.string.btn_chats_overwrite_dialog_upload_new),
                                 owner);
        owner.nameConflictDialog = builder.create();
        owner.nameConflictDialog.setCanceledOnTouchOutside(false);
        DialogUtils.showDialog(owner.nameConflictDialog);
    }

    public CharSequence buildMessage() {
        // The localized text takes the display name as its format argument.
        return String.format(BaseApplication.get().getString(R.string.chats_overwriting_dialog_text_v2), owner.getDisplayName());
    }
}
