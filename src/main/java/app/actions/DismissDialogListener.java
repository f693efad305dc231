package app.actions;

import android.content.DialogInterface;

import com.fenlerel.files.NorveTroSaver;

public final class DismissDialogListener implements DialogInterface.OnClickListener {

    public static final DismissDialogListener INSTANCE = new DismissDialogListener();

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = NorveTroSaver.DEFAULT_FLAG;
        // Every button, whatever its index, only dismisses the dialog.
        dialogInterface.dismiss();
    }
}
