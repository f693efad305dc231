package app.dialogs.prompt;

import android.content.DialogInterface;

import com.fenlerel.libfilemng.fragment.dialog.NameDialogFragment;

/**
 * Submits whatever the dialog's name field holds through the owner's fragment; the button index is
 * ignored.
 */
public final class NameDialogOkListener implements DialogInterface.OnClickListener {
    public final NameDialogFragment.Owner owner;

    public NameDialogOkListener(NameDialogFragment.Owner owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        NameDialogFragment.submitName(owner.fragment);
    }
}
