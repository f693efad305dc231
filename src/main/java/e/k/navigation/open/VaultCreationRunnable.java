/*
 * Switches the vault dialog from password entry to its creation screen. It hides the soft
 * keyboard, swaps the input layouts for the creation animation and its text, and starts the
 * animation. It then retitles the dialog and hides two toolbar menu items.
 */
package e.k.navigation.open;

import android.content.SharedPreferences;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.DialogFragment;

import com.airbnb.lottie.LottieAnimationView;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog;
import com.fenlerel.libfilemng.fragment.base.BasicDirFragment;

import app.core2.BaseApplication;
import app.share.FullscreenDialog;

public final class VaultCreationRunnable implements Runnable {
    public final VaultLoginFullScreenDialog.VaultCreationTask dialog;

    public VaultCreationRunnable(VaultLoginFullScreenDialog.VaultCreationTask creationTask) {
        this.dialog = creationTask;
    }

    @Override
    public final void run() {
        VaultLoginFullScreenDialog.VaultCreationTask task = this.dialog;
        // The keyboard is hidden only while the dialog exists. Otherwise nothing below is updated.
        if (task.dialog.getDialog() != null) {
            ((InputMethodManager) BaseApplication.get().getSystemService("input_method"))
                    .hideSoftInputFromWindow(task.dialog.getDialog().getWindow().getDecorView().getWindowToken(), 2);
        } else {
            return;
        }
        // Reached only when getDialog() was non-null above; each step below calls getDialog()
        // again.
        DialogFragment dialogFragment = task.dialog;
        SharedPreferences prefs = VaultLoginFullScreenDialog.PREFS;
        // The found view is cast to LottieAnimationView, so the layout must use that type for
        // fc_vault_creation_animation.
        LottieAnimationView animationView = (LottieAnimationView) dialogFragment.getDialog()
                .findViewById(R.id.fc_vault_creation_animation);
        dialogFragment.getDialog().findViewById(R.id.vault_keyboard_layout).setVisibility(View.GONE);
        // INVISIBLE keeps the password layout's space, unlike GONE on the sibling layouts, so
        // views placed around it keep their positions.
        dialogFragment.getDialog().findViewById(R.id.vault_password_layout).setVisibility(View.INVISIBLE);
        dialogFragment.getDialog().findViewById(R.id.vault_continue_button_layout).setVisibility(View.GONE);
        dialogFragment.getDialog().findViewById(R.id.vault_creation_animation_text).setVisibility(View.VISIBLE);
        animationView.setVisibility(View.VISIBLE);
        animationView.playAnimation();
        dialogFragment.getDialog().setTitle(BaseApplication.get().getResources().getString(R.string.vault_creation_dialog_title));
        // The dialog must be a FullscreenDialog for this cast to succeed; the info and
        // keyboard-pin items of its menu are then hidden.
        Menu menu = ((FullscreenDialog) task.dialog.getDialog()).getMenu();
        BasicDirFragment.setMenuItemVisible(menu, R.id.menu_info, false);
        BasicDirFragment.setMenuItemVisible(menu, R.id.menu_keyboard_pin, false);
    }
}
