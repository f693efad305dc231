package app.lib.security;

import java.security.SecureRandom;

/** One shared SecureRandom for the vault's key and IV generation. */
public final class RandomHolder {
    public static final SecureRandom secureRandom = new SecureRandom();

    private RandomHolder() {
    }
}
