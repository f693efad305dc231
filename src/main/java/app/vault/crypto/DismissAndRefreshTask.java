/*
 * Closes the alert dialog held by the VaultLoginCallback owner, then calls resetVault on the login
 * dialog.
 */
package app.vault.crypto;

import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog;

public final class DismissAndRefreshTask implements Runnable {
   public final VaultLoginCallback owner;
   public final VaultLoginFullScreenDialog dialog;

   @Override
   public final void run() {
      VaultLoginCallback owner = this.owner;
      VaultLoginFullScreenDialog dialog = this.dialog;
      // owner.alertDialog must already be set when this runs, or this step throws a
      // NullPointerException before the reset.
      owner.alertDialog.dismiss();
      dialog.resetVault();
   }

   public DismissAndRefreshTask(VaultLoginCallback owner, VaultLoginFullScreenDialog dialog) {
      this.owner = owner;
      this.dialog = dialog;
   }
}
