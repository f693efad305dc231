/*
 * Continue-button handler of the vault login dialog. With an existing vault and no password change
 * it unlocks straight away; otherwise it runs a two-step entry. The first click stores the
 * password and switches the hint to a confirmation prompt, and the next click compares the new
 * input with it. A match either unlocks or creates the vault or, while dialog.keyboardShown is
 * false, only refreshes the checkbox layout; a mismatch shows the wrong-entry hint. The stored
 * first entry is kept after a mismatch, so later tries are compared against it.
 */
package e.k.navigation.open;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;

import app.core2.BaseApplication;
import app.vault.crypto.VaultState;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog;

import java.util.Objects;

public final class VaultPasswordConfirmListener implements View.OnClickListener {
    public final VaultLoginFullScreenDialog dialog;
    public final EditText input;

    @Override
    public final void onClick(View view) {
        VaultLoginFullScreenDialog dialog = this.dialog;
        EditText text = input;
        Objects.requireNonNull(dialog);
        String password = text.getText().toString();
        Button button = dialog.continueButton;
        // The button is disabled on every click and nothing in this method enables it again;
        // PinCheckedChangeListener can turn it back on.
        button.setEnabled(false);
        if (dialog.vaultExists && !dialog.isChangingPassword) {
            // The second argument is true on this path; the confirmation path below passes
            // !isChangingPassword.
            dialog.unlockOrCreateVault(password, true);
        } else {
            // Looked up on each click but used only in the set-up and confirmation branches.
            View sdLayout = dialog.rootView.findViewById(R.id.vaultsd_layout);
            // An empty enteredPassword marks the first step. Example: "1234" is stored, a second
            // entry "1243" fails, and a third entry "1234" matches.
            if (TextUtils.isEmpty(dialog.enteredPassword)) {
                // First entry: remember it and ask for confirmation
                if (password.length() >= 4) {
                    // Entries shorter than 4 characters are ignored, so the button stays disabled.
                    // The hint is made invisible, so it keeps its space.
                    dialog.wrongPasswordHint.setVisibility(View.INVISIBLE);
                    dialog.enteredPassword = password;
                    Resources resources;
                    int hintRes;
                    if (dialog.isPinMode) {
                        resources = BaseApplication.get().getResources();
                        hintRes = R.string.fc_vault_pin_confirm_hint;
                    } else {
                        resources = BaseApplication.get().getResources();
                        hintRes = R.string.fc_vault_password_confirm_hint;
                    }
                    String hint = resources.getString(hintRes);
                    // When changing the password, the change-specific confirmation text replaces
                    // the hint chosen just above.
                    if (dialog.isChangingPassword) {
                        Resources changeResources;
                        int changeHintRes;
                        if (dialog.isPinMode) {
                            changeResources = BaseApplication.get().getResources();
                            changeHintRes = R.string.fc_vault_pin_change_hint_confirmation;
                        } else {
                            changeResources = BaseApplication.get().getResources();
                            changeHintRes = R.string.fc_vault_password_change_hint_confirmation;
                        }
                        hint = changeResources.getString(changeHintRes);
                    }
                    dialog.hintView.setText(hint);
                    // The field is cleared so the confirmation is typed from scratch.
                    text.getText().clear();
                    dialog.updateCheckboxLayout(true, false);
                    // The SD card option is hidden when there is no SD root or the
                    // password is only being changed.
                    if (VaultState.getSdVaultDir() == null || dialog.isChangingPassword) {
                        sdLayout.setVisibility(View.GONE);
                    }
                    // These listeners are installed on each accepted first entry; the two checkbox
                    // listeners share one bounce animation and the same input field.
                    sdLayout.setOnClickListener(new ForwardClickListener(dialog));
                    View checkboxLayout = dialog.rootView.findViewById(R.id.fc_vault_checkbox_layout);
                    Animation animation = AnimationUtils.loadAnimation(dialog.getContext(), R.anim.bounce_animation);
                    checkboxLayout.setOnClickListener(new CheckboxLayoutClickListener(dialog, text, animation));
                    dialog.fingerprintCheckbox.setOnClickListener(new CheckboxClickListener(dialog, text, animation));
                    dialog.fingerprintCheckbox.setOnCheckedChangeListener(new PinCheckedChangeListener(dialog, text));
                }
            } else if (!TextUtils.isEmpty(password) && password.equals(dialog.enteredPassword)) {
                // keyboardShown is set by PinCheckedChangeListener from the checkbox state. When
                // it is false, a match only clears the error and calls updateCheckboxLayout(true,
                // true).
                if (dialog.keyboardShown) {
                    dialog.wrongPasswordHint.setVisibility(View.INVISIBLE);
                    dialog.setErrorState(false);
                    dialog.unlockOrCreateVault(password, !dialog.isChangingPassword);
                } else {
                    dialog.wrongPasswordHint.setVisibility(View.INVISIBLE);
                    dialog.setErrorState(false);
                    dialog.updateCheckboxLayout(true, true);
                    if (VaultState.getSdVaultDir() == null || dialog.isChangingPassword) {
                        sdLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                // Reached on an empty input or one that differs from the stored first entry;
                // enteredPassword is not reset.
                Resources resources;
                int hintRes;
                if (dialog.isPinMode) {
                    resources = BaseApplication.get().getResources();
                    hintRes = R.string.fc_vault_wrong_pin_confirm_hint;
                } else {
                    resources = BaseApplication.get().getResources();
                    hintRes = R.string.fc_vault_wrong_password_confirm_hint;
                }
                String hint = resources.getString(hintRes);
                dialog.setErrorState(true);
                dialog.wrongPasswordHint.setText(hint);
            }
        }
    }

    public VaultPasswordConfirmListener(VaultLoginFullScreenDialog vaultLoginFullScreenDialog, EditText editText) {
        this.dialog = vaultLoginFullScreenDialog;
        this.input = editText;
    }
}
