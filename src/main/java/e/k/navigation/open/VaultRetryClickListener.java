/*
 * On click, checks the EditText's text with the dialog's isValidPassword. If it is rejected, it
 * animates the hint view and unchecks the fingerprint checkbox; if accepted, it does nothing.
 */
package e.k.navigation.open;

import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;

import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog;

import java.util.Objects;

public final class VaultRetryClickListener implements View.OnClickListener {

    public final VaultLoginFullScreenDialog dialog;
    public final EditText input;
    public final Animation animation;

    public VaultRetryClickListener(VaultLoginFullScreenDialog vaultLoginFullScreenDialog, EditText editText, Animation animation) {
        this.dialog = vaultLoginFullScreenDialog;
        this.input = editText;
        this.animation = animation;
    }

    @Override
    public final void onClick(View view) {
        VaultLoginFullScreenDialog vaultLoginFullScreenDialog = this.dialog;
        EditText editText = this.input;
        Animation animation = this.animation;
        // Throws NullPointerException early when the dialog is null.
        Objects.requireNonNull(vaultLoginFullScreenDialog);
        if (!vaultLoginFullScreenDialog.isValidPassword(editText.getText().toString())) {
            vaultLoginFullScreenDialog.hintView.startAnimation(animation);
            // setChecked(false) changes the state directly, without the click handling that
            // performClick would run.
            vaultLoginFullScreenDialog.fingerprintCheckbox.setChecked(false);
        }
    }
}
