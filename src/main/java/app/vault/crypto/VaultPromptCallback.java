/*
 * Continues a vault prompt. A false result is passed straight on. A true result refreshes the
 * vault session, then runs the storage permission check, either at once when no vault exists or
 * after the user picks internal or external storage.
 */
package app.vault.crypto;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import app.core.DialogCallback;
import app.core2.BaseApplication;

import com.fenlerel.filemano.R;

public final class VaultPromptCallback implements DialogCallback {
   public final DialogCallback callback;
   public final Activity activity;

   @Override
   public final void onResult(boolean result) {
      DialogCallback callback = this.callback;
      Activity activity = this.activity;
      if (!result) {
         callback.onResult(false);
      } else {
         VaultState.refreshSession();
         // The check is built once. It is either run now or handed to the dialog listener, which
         // runs it after saving the storage choice.
         SafVaultPermissionCheck check = new SafVaultPermissionCheck(callback, activity);
         if (!VaultState.isVaultPresent()) {
            check.run();
         } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.continue_with_vault_on);
            String[] items = new String[]{BaseApplication.getStringRes(R.string.internal_storage), BaseApplication.getStringRes(R.string.external_storage)};
            DisambiguationClickListener listener = new DisambiguationClickListener(check);
            // -1 leaves no item checked at the start. Index 0 is internal storage and index 1 is
            // external, matching the which != 0 test in DisambiguationClickListener.
            builder.setSingleChoiceItems(items, -1, listener);
            // Cancel has no listener, so cancelling never answers the wrapped callback.
            builder.setNegativeButton(R.string.cancel, null);
            builder.create().show();
         }
      }
   }

   public VaultPromptCallback(DialogCallback callback, Activity activity) {
      this.callback = callback;
      this.activity = activity;
   }
}
