/*
 * Dialog callback that runs its ResultTask only on a positive result; a false result does nothing.
 */
package e.k.navigation.open;

import android.content.SharedPreferences;

import app.core.DialogCallback;
import app.tasks.ResultTask;
import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog;

public final class VaultLoginResultListener implements DialogCallback {
    public final ResultTask vault;

    @Override
    public final void onResult(boolean z) {
        ResultTask vault = this.vault;
        SharedPreferences preferences = VaultLoginFullScreenDialog.vaultPrefs;
        // Each true result calls execute again on the same task.
        if (z) {
            vault.execute();
        }
    }

    public VaultLoginResultListener(ResultTask vault) {
        this.vault = vault;
    }
}
