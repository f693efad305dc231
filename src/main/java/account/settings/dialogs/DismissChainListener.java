/*
 * Chains two dismiss callbacks: the owning sign-in dialog's own onDismiss always runs first, then
 * the optional extra listener, which is skipped when it is null.
 */
package account.settings.dialogs;

import android.content.DialogInterface;

public class DismissChainListener implements DialogInterface.OnDismissListener {
    public final SignInDialog owner;
    public final DialogInterface.OnDismissListener listener;

    public DismissChainListener(SignInDialog owner, DialogInterface.OnDismissListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        owner.onDismiss(dialogInterface);
        if (listener != null)
            listener.onDismiss(dialogInterface);
    }
}
