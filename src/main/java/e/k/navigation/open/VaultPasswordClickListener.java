/*
 * On click, checks the EditText's text with the dialog's isValidPassword. A rejected password
 * animates the hint view, and an accepted one clicks the fingerprint checkbox in code.
 */
package e.k.navigation.open;

import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;

import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog;

import java.util.Objects;

public final class VaultPasswordClickListener implements View.OnClickListener {
    public final VaultLoginFullScreenDialog dialog;
    public final EditText input;
    public final Animation animation;

    public VaultPasswordClickListener(VaultLoginFullScreenDialog dialog, EditText editText, Animation animation) {
        this.dialog = dialog;
        this.input = editText;
        this.animation = animation;
    }

    @Override
    public final void onClick(View view) {
        VaultLoginFullScreenDialog vaultLoginFullScreenDialog = this.dialog;
        EditText editText = this.input;
        Animation animation = this.animation;
        // Throws NullPointerException before any dialog field is read if the dialog is null.
        Objects.requireNonNull(vaultLoginFullScreenDialog);
        if (!vaultLoginFullScreenDialog.isValidPassword(editText.getText().toString())) {
            vaultLoginFullScreenDialog.hintView.startAnimation(animation);
        } else {
            // performClick runs the checkbox's own click handling, including its toggle and any
            // attached listener, as if the user tapped it.
            vaultLoginFullScreenDialog.fingerprintCheckbox.performClick();
        }
    }
}
