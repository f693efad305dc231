/*
 * Singleton Runnable, shared through INSTANCE, that shows the message "Incompatible vault format"
 * as a toast each time it runs and holds no state.
 */
package app.vault.crypto;

import app.helpers.AppHelpers;

import java.security.PrivateKey;

public final class VaultFormatErrorReporter implements Runnable {
   public static final VaultFormatErrorReporter INSTANCE = new VaultFormatErrorReporter();

   @Override
   public final void run() {
      ThreadLocal<PrivateKey> privateKeyThreadLocal = VaultCipher.privateKeyThreadLocal;
      AppHelpers.showToastMessage("Incompatible vault format", 0);
   }
}
