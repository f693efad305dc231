/*
 * Dismiss listener tied to a SignInDialog. When a dialog it listens to closes, it makes that
 * sign-in dialog's content container visible again, but only if the sign-in dialog is not the
 * bottom-sheet variant and NetworkUtils reports strict network availability; otherwise it changes
 * nothing.
 */
package account.settings.dialogs;

import android.content.DialogInterface;
import android.view.View;

import com.fenlerel.filemano.R;

import net.ixrino.NetworkUtils;

public final class ContentVisibilityDismissListener implements DialogInterface.OnDismissListener {
    public final SignInDialog dialog;

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        SignInDialog signInDialog = this.dialog;

        if (!(signInDialog instanceof SignInBottomSheetDialog)) {
            if (NetworkUtils.isStrictNetworkAvailable()) {
                signInDialog.findViewById(R.id.content_container).setVisibility(View.VISIBLE);
            }
        }
    }

    public ContentVisibilityDismissListener(SignInDialog signInDialog) {
        this.dialog = signInDialog;
    }
}
