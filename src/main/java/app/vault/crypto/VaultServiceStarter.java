/*
 * Singleton Runnable that clears VaultService.stopPending and then starts VaultService, so that a
 * stop recorded while the service was not running is dropped for this start.
 */
package app.vault.crypto;

import android.content.Intent;

import app.about.utils.ActivityUtils;
import app.core2.BaseApplication;
import com.fenlerel.libfilemng.vault.VAsyncKeygen;
import com.fenlerel.libfilemng.vault.VaultService;

import java.util.concurrent.locks.ReentrantLock;

public final class VaultServiceStarter implements Runnable {
   public static final VaultServiceStarter INSTANCE = new VaultServiceStarter();

   @Override
   public final void run() {
      ReentrantLock lock = VAsyncKeygen.lock;
      VaultService.stopPending = false;
      ActivityUtils.startService(new Intent(BaseApplication.get(), VaultService.class));
   }
}
