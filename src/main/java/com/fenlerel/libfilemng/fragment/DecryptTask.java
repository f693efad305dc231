/*
 * Background step of fingerprint unlock. compute reads the wrapped private key file for the stored
 * key suffix and decrypts it with the cipher that BiometricPrompt authorised, using the keystore
 * key. It stores the parsed RSA key in the current session's newPrivateKey and returns the vault
 * data Uri, or null on failure. onPostExecute then opens the vault or moves the dialog's pending
 * entries into it, as the login dialog does after a password unlock. All inputs come from the
 * AuthCallback and its dialog.
 */
package com.fenlerel.libfilemng.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.Fragment;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.copypaste.PasteArgs;
import com.fenlerel.libfilemng.fragment.base.DirFragment;

import app.core2.BaseApplication;
import e.k.navigation.open.FileBrowserHost;
import app.vault.crypto.VaultCipher;
import app.vault.crypto.VaultFiles;
import app.vault.crypto.VaultFormatErrorReporter;
import app.vault.crypto.VaultState;
import app.vault.crypto.VaultUtils;
import app.tasks.ResultTask;

import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class DecryptTask extends ResultTask<Uri>{
    @Override
    public Uri compute() {
        BiometricPrompt.CryptoObject cryptoObject = authResult.getCryptoObject();
        SecretKey key = callback.key;
        final String keySuffix = callback.keySuffix;
        Uri ret = null;
        boolean ok = false;
        VaultCipher session = VaultState.getSession();
        // Work only happens with a current session; without one, ret stays null and onPostExecute
        // shows the error toast.
        if (!Debug.checkSilently(session == null)) {
            if (session.isReady) {
                    // The stored key is decrypted only while session.privateKey is null, mirroring
                    // the password unlock path in the login dialog.
                    if (!Debug.checkSilently(session.privateKey != null)) {
                        try {
                            Cipher cipher = cryptoObject.getCipher();
                            if (cipher != null) {
                                // The file is read for this vault's key suffix, the same suffix
                                // used to name the keystore entry.
                                byte[] wrappedPrivateKey = VaultFiles.readBase64(session.paths.getFpKeyFile(keySuffix));

                                // The first 16 bytes hold the IV
                                byte[] iv = new byte[16];
                                System.arraycopy(wrappedPrivateKey, 0, iv, 0, iv.length);
                                cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
                                // The prompt's cipher is re-initialised for decryption with the
                                // keystore key and the leading IV, and only the bytes after it are
                                // decrypted. For example, a file that decodes to 1232 bytes gives
                                // a 16-byte IV and 1216 bytes of ciphertext starting at offset 16.
                                byte[] rawPrivateKey = cipher.doFinal(wrappedPrivateKey, iv.length, wrappedPrivateKey.length - iv.length);

                                // The plaintext is taken as a PKCS#8 encoding and parsed as an RSA
                                // private key.
                                PKCS8EncodedKeySpec rsaPrivSpec = new PKCS8EncodedKeySpec(rawPrivateKey);
                                KeyFactory rsaKeyFactory = KeyFactory.getInstance("RSA");

                                session.newPrivateKey = rsaKeyFactory.generatePrivate(rsaPrivSpec);
                                ok = true;
                            }
                        } catch (Exception e) {
                            // Any failure is logged and leaves ok false, so null is returned. That
                            // covers a missing file, fewer than 16 bytes (arraycopy throws), a
                            // wrong key, bad padding or an unparsable key.
                            Debug.logException(e);
                        }
                    }
            } else if (session.version != 5) {
                // A session that is not ready and whose version is not 5 has the format error
                // reporter posted to the main thread. Nothing is decrypted and null is returned.
                BaseApplication.mainHandler.post(VaultFormatErrorReporter.INSTANCE);
            }
            if (ok) {
                ret = session.paths.dataUri;
            }
        }
        return ret;
    }

    @Override
    public void onPostExecute(Uri ret) {
        // Once the activity state is saved, only dismissAllowingStateLoss is used, because a
        // normal fragment transaction would throw. Caches are cleared in this case.
        if (callback.dialog.getLifecycleActivity().getSupportFragmentManager().isStateSaved()) {
            VaultUtils.clearCaches();
            callback.dialog.dismissAllowingStateLoss();
        } else {
            // A null result gives a generic error toast, and the dialog is left open.
            if (ret == null) {
                Toast.makeText(callback.dialog.getContext(), BaseApplication.get().getResources().getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
                Debug.fail();
            } else {
                // Without entries to move, the vault is opened at the data Uri. Otherwise the
                // entries are cut from the current folder and pasted into the vault.
                if (callback.dialog.entriesToMove == null) {
                    VaultUtils.restorePrivateKey();
                    Bundle args = new Bundle();
                    args.putBoolean("xargs-shortcut", true);
                    args.putBoolean("xargs-dialogs-dismissmed-later", true);
                    ((FileBrowserHost) callback.dialog.getLifecycleActivity()).openUri(ret, null, args);
                } else {
                    Fragment fragment = ((FileBrowserHost) callback.dialog.getLifecycleActivity()).getCurrentFragment();
                    // If the current fragment is not a DirFragment, nothing is moved and the
                    // dialog is not dismissed.
                    if (fragment instanceof DirFragment) {
                        ((FileBrowserHost) callback.dialog.getLifecycleActivity()).getTaskManager().cutSilently(callback.dialog.entriesToMove, ((DirFragment) fragment).getUri2());
                        PasteArgs pasteArgs = new PasteArgs();
                        pasteArgs.targetFolder.uri = ret;
                        pasteArgs.vaultAddAnalyticsSource = callback.dialog.analyticsSource;
                        ((FileBrowserHost) callback.dialog.getLifecycleActivity()).getTaskManager().pasteFromClipboard(pasteArgs, (DirFragment) fragment);
                        callback.dialog.dismissAllowingStateLoss();
                    }
                }
            }
        }
    }
    /**
     * Holds the dialog, keystore key and key suffix used by compute and onPostExecute.
     */
    public final AuthCallback callback;
    public final BiometricPrompt.AuthenticationResult authResult;
    public DecryptTask(AuthCallback callback, BiometricPrompt.AuthenticationResult result) {
        this.callback = callback;
        authResult = result;
    }
}
