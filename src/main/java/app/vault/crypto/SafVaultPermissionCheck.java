/*
 * Checks the storage-access status of the active vault directory and answers through the
 * DialogCallback. Read-only gives false, and not-protected or conversion-needed gives true. A
 * directory that needs access starts the storage permission request instead, and the callback is
 * parked in a VaultPendingOp on the activity.
 */
package app.vault.crypto;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.backup.PendingOpActivity;
import app.core.DialogCallback;
import app.files.saf.SafFiles;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.safpermrequest.SafRequestHint;
import com.fenlerel.libfilemng.safpermrequest.SafStatus;
import com.fenlerel.libfilemng.vault.VaultPendingOp;

import java.io.File;

public final class SafVaultPermissionCheck implements Runnable {
   public final DialogCallback callback;
   public final Activity activity;

   @Override
   public final void run() {
      DialogCallback callback = this.callback;
      Activity activity = this.activity;
      File dir = VaultState.getActiveDir();
      SafStatus status = SafFiles.getStatus(dir);
      if (status == SafStatus.READ_ONLY) {
         callback.onResult(false);
      } else if (status == SafStatus.REQUEST_NEEDED) {
         // Only a PendingOpActivity can hold the pending op. For any other activity the check
         // fails, nothing is started and the callback gets no answer.
         if (Debug.check(activity instanceof PendingOpActivity)) {
            PendingOpActivity pendingOpActivity = (PendingOpActivity) activity;
            Intent intent = SafRequestHint.createIntent(Uri.fromFile(dir));
            // The pending op is stored before the request starts, so it is in place when the
            // result with request code 3 comes back.
            pendingOpActivity.pendingOp = new VaultPendingOp(callback);
            pendingOpActivity.startActivityForResult(intent, 3);
         }
      } else if (status != SafStatus.NOT_PROTECTED && status != SafStatus.CONVERSION_NEEDED) {
         // Any other status is unexpected. The assert carries the status name, and the callback is
         // not called.
         Debug.assertFailed("" + status);
      } else {
         callback.onResult(true);
      }

   }

   public SafVaultPermissionCheck(DialogCallback callback, Activity activity) {
      this.callback = callback;
      this.activity = activity;
   }
}
