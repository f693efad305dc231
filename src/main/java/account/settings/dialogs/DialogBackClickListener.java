/*
 * Click listener that turns a tap on a view into a back press on the bottom-sheet sign-in dialog.
 */
package account.settings.dialogs;

import android.view.View;

public final class DialogBackClickListener implements View.OnClickListener {
    public final SignInBottomSheetDialog dialog;

    @Override
    public final void onClick(View view) {
        SignInBottomSheetDialog signInBottomSheetDialog = this.dialog;
        // The listener detaches itself before acting, so further taps during the closing animation
        // cannot trigger onBackPressed again.
        view.setOnClickListener(null);
        signInBottomSheetDialog.onBackPressed();
    }

    public DialogBackClickListener(SignInBottomSheetDialog signInBottomSheetDialog) {
        this.dialog = signInBottomSheetDialog;
    }
}
