/*
 * Handles a pick in the storage choice dialog. It logs the picked index, closes the dialog, saves
 * the storage preference and then runs the follow-up task.
 */
package app.vault.crypto;

import android.content.DialogInterface;

import app.analytics.events.Analytics;

public final class DisambiguationClickListener implements DialogInterface.OnClickListener {
   public final Runnable runnable;

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      Runnable runnable = this.runnable;
      Analytics.sendEvent("vault_disambiguation", "value", which);
      dialog.dismiss();
      // Any index other than 0 counts as preferring the SD card. In VaultPromptCallback, index 1
      // is external storage.
      VaultState.setPreferSdCard(which != 0);
      runnable.run();
   }

   public DisambiguationClickListener(Runnable runnable) {
      this.runnable = runnable;
   }
}
