/*
 * Singleton Runnable, reached through INSTANCE, that shows an "Incompatible vault format" toast
 * whenever it runs and keeps no state of its own.
 */
package app.vault.crypto;

import app.helpers.AppHelpers;

import java.security.PrivateKey;

public final class VaultFormatErrorReporter2 implements Runnable {
   public static final VaultFormatErrorReporter2 INSTANCE = new VaultFormatErrorReporter2();

   @Override
   public final void run() {
      ThreadLocal<PrivateKey> privateKeyThreadLocal = VaultCipher.privateKeyThreadLocal;
      AppHelpers.showToastMessage("Incompatible vault format", 0);
   }
}
