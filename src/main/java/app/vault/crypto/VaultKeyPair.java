package app.vault.crypto;

import androidx.annotation.NonNull;

import java.security.PublicKey;

/**
 * Pairs the stored key bytes with the public key that new entries are encrypted with.
 */
public class VaultKeyPair {
    @NonNull
    public final byte[] encryptedKey;

    @NonNull
    public final PublicKey key;

    /**
     * Both references are kept as given. The array is not copied.
     */
    public VaultKeyPair(@NonNull byte[] encryptedKey, @NonNull PublicKey key) {
        this.encryptedKey = encryptedKey;
        this.key = key;
    }
}
