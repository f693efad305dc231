/*
 * Runnable that builds an AlertDialog from the held builder and shows it through DialogUtils, so
 * the dialog can be posted to a handler.
 */
package app.chat;

import android.app.Dialog;

import androidx.appcompat.app.AlertDialog;

import com.fenlerel.office.util.DialogUtils;

public final class DialogShowTask implements Runnable
{
    public final AlertDialog.Builder builder;

    public DialogShowTask(AlertDialog.Builder builder)
    {
        this.builder = builder;
    }

    @Override public final void run()
    {
        Dialog dialog = builder.create();
        // Taps outside the dialog do not dismiss it, so one of its buttons must be used.
        dialog.setCanceledOnTouchOutside(false);
        DialogUtils.show(dialog);
    }
}
