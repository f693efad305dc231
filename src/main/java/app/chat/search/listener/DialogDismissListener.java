/*
 * Dismiss listener that sets the fragment's unblockDialog field to null when the dialog closes, so
 * the fragment stops holding a dismissed dialog.
 */
package app.chat.search.listener;

import android.content.DialogInterface;

import com.fenlerel.office.chat.fragment.ContactSearchFragment;

public class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final ContactSearchFragment fragment;

    public DialogDismissListener(final ContactSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        fragment.unblockDialog = null;
    }
}
