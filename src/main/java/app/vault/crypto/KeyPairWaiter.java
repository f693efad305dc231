/*
 * Blocks the caller until any key generation pending in VAsyncKeygen has finished, then returns
 * the key holder stored on this object. The wait runs under the shared VAsyncKeygen lock and its
 * condition, and a per-thread flag array lets another party cancel it.
 */
package app.vault.crypto;

import androidx.annotation.NonNull;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.vault.VAsyncKeygen;

import java.util.concurrent.locks.ReentrantLock;

public class KeyPairWaiter {
   public VaultKeyWriter store;
   public boolean allowCreate;
   public boolean cancelRequested;
   public boolean generated;
   public VaultKeyPair keyHolder;
   public boolean finished;
   // Unlock hand-over while a key generation is pending: a waiting unlock, and one already taken.
   public boolean pendingUnlock;
   public boolean unlockDone;

   public KeyPairWaiter(@NonNull VaultKeyWriter store, boolean allowCreate) {
      this.store = store;
      this.allowCreate = allowCreate;
   }

   public VaultKeyPair awaitKeyHolder() {
      ReentrantLock lock = VAsyncKeygen.lock;
      lock.lock();

      try {
         if (VAsyncKeygen.instance != null) {
            // The thread's nested flag is cleared before waiting, so only a cancel raised during
            // this wait can end it.
            boolean[] cancelled = VAsyncKeygen.nestedFlags.get();
            if (cancelled != null) {
               cancelled[0] = false;
            }

            while (true) {
               VAsyncKeygen current = VAsyncKeygen.instance;
               // The loop ends when generation is gone or the key is ready, and it re-checks after
               // each wakeup in case the wakeup was spurious.
               if (current == null || current.keyReady) {
                  break;
               }

               // awaitUninterruptibly releases the lock while blocked and ignores interrupts. A
               // set cancel flag throws BlockCancelled instead.
               current.condition.awaitUninterruptibly();
               if (cancelled != null && cancelled[0]) {
                  throw new VAsyncKeygen.BlockCancelled();
               }
            }
         }
      } finally {
         VAsyncKeygen.lock.unlock();
      }

      synchronized (this) {
         // keyHolder is returned even when Debug.check flags it as null.
         Debug.check(this.keyHolder != null);
         return this.keyHolder;
      }
   }
}
