/*
 * Dismisses the wrapped VaultAlertDialog on any click, whichever view was tapped.
 */
package app.vault.crypto;

import android.view.View;

public final class DismissClickListener implements View.OnClickListener {
   public final VaultAlertDialog sheet;

   @Override
   public final void onClick(View view) {
      this.sheet.dismiss();
   }

   public DismissClickListener(VaultAlertDialog sheet) {
      this.sheet = sheet;
   }
}
