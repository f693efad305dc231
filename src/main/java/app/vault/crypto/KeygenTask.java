/*
 * Generates a key pair for a VAsyncKeygen on the current thread. The pair is built, format-checked
 * and stored on the keygen, optionally held back by blockSignal, and only then published under the
 * shared lock by setting keyReady.
 */
package app.vault.crypto;

import android.os.ConditionVariable;

import app.analytics.events.Analytics;
import app.cache3.CacheCrypto;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.vault.VAsyncKeygen;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Generates the vault RSA key pair off the caller's thread, then hands it to any pending cipher
 * and wakes threads waiting on condition.
 */
public final class KeygenTask implements Runnable {
   public final VAsyncKeygen keygen;

   @Override
   public final void run() {
      VAsyncKeygen keygen = this.keygen;
      Thread.currentThread().setName("VAsyncKeygen");
      // Measures key generation only, because total is taken before any wait on blockSignal.
      long startTime = System.currentTimeMillis();

      KeyPair pair;
      try {
         KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
         generator.initialize(4096, CacheCrypto.random);
         pair = generator.genKeyPair();
         // A private key not in PKCS#8 or a public key not in X.509 ends this thread with an
         // Error. VaultKeyWriter writes the public key's getEncoded bytes.
         if (!Debug.check(pair.getPrivate().getFormat().equals("PKCS#8"))) {
            throw new Error();
         }

         if (!Debug.check(pair.getPublic().getFormat().equals("X.509"))) {
            throw new Error();
         }
      } catch (NoSuchAlgorithmException e) {
         throw Debug.newAssertionError(e);
      }

      keygen.keyPair = pair;
      long total = System.currentTimeMillis() - startTime;
      ConditionVariable blockSignal = keygen.blockSignal;
      if (blockSignal != null) {
         blockSignal.block();
      }

      ReentrantLock lock = VAsyncKeygen.lock;
      lock.lock();

      try {
         // time is the span since blockStartTime, or 0 when it is unset. For example, with
         // blockStartTime 1500 ms before this point, time is 1500 and total is sent beside it.
         Analytics.sendEventPair("vault_visible_creation", "time",
               keygen.blockStartTime > 0L ? System.currentTimeMillis() - keygen.blockStartTime : 0L, "total", total);
         VaultCipher callback = keygen.pendingCallback;
         // A pending cipher gets the pair before keyReady is set, and VAsyncKeygen.release is
         // called only in that case.
         if (callback != null) {
            callback.setKeyPair(keygen.keyPair);
            VAsyncKeygen.release();
         }

         // keyReady is set and signalled under lock, so a thread in awaitKeyHolder cannot
         // miss the wakeup.
         keygen.keyReady = true;
         keygen.condition.signalAll();
      } finally {
         VAsyncKeygen.lock.unlock();
      }

      // Runs after the lock is released.
      VAsyncKeygen.setBlockTime(false);
   }

   public KeygenTask(VAsyncKeygen keygen) {
      this.keygen = keygen;
   }
}
