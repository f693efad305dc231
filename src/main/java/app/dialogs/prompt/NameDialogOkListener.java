package app.dialogs.prompt;

import android.content.DialogInterface;

import com.fenlerel.libfilemng.fragment.dialog.NameDialogFragment;

/**
 * Submits whatever the dialog's name field holds through its fragment; the button index is
 * ignored.
 */
public final class NameDialogOkListener implements DialogInterface.OnClickListener {
    public final NameDialogFragment fragment;

    public NameDialogOkListener(NameDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        NameDialogFragment.submitName(fragment);
    }
}
