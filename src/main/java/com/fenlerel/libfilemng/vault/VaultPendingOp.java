/*
 * Adapts a DialogCallback to the PendingOp contract. Running the op reports true to the callback
 * and cancelling reports false. State and completion queries are answered by PendingOpHelper for
 * this op.
 */
package com.fenlerel.libfilemng.vault;

import com.fenlerel.libfilemng.PendingOp;

import app.core.DialogCallback;
import app.backup.PendingOpActivity;
import app.backup.PendingOpHelper;

public final class VaultPendingOp implements PendingOp {

   public final DialogCallback callback;

   public VaultPendingOp(DialogCallback callback) {
      this.callback = callback;
   }

   @Override
   public int getOpState() {
      return PendingOpHelper.getOpState(this);
   }

   @Override
   public boolean isOpDone() {
      return PendingOpHelper.isOpDone(this);
   }

   @Override
   public void runOp(PendingOpActivity activity) {
      // The activity is not used; only the callback learns the outcome.
      callback.onResult(true);
   }

   @Override
   public void cancelOp(PendingOpActivity activity) {
      callback.onResult(false);
   }

}
