package app.vault.crypto;

import java.io.IOException;
import java.io.InputStream;

/** Encrypts a plain stream for the vault under the given clear name; PasteTask gets one from VaultState. */
public interface VaultStreamWrapper {
    InputStream wrap(String name, InputStream in) throws IOException;
}
