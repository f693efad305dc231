/*
 * Singleton Runnable that stops VaultService when the service reports it is running. Otherwise it
 * records the request in stopPending, the flag that VaultServiceStarter clears before each start.
 */
package app.vault.crypto;

import android.content.Intent;

import app.core2.BaseApplication;
import com.fenlerel.libfilemng.vault.VAsyncKeygen;
import com.fenlerel.libfilemng.vault.VaultService;

import java.util.concurrent.locks.ReentrantLock;

public final class VaultServiceStopper implements Runnable {
   public static final VaultServiceStopper INSTANCE = new VaultServiceStopper();

   @Override
   public final void run() {
      ReentrantLock lock = VAsyncKeygen.lock;
      if (VaultService.running) {
         BaseApplication.get().stopService(new Intent(BaseApplication.get(), VaultService.class));
      } else {
         VaultService.stopPending = true;
      }
   }
}
