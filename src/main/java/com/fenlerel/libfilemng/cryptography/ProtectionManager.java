package com.fenlerel.libfilemng.cryptography;

/** Another name of SecureFileManager's protection check, used by the deep search. */
public final class ProtectionManager {
    private ProtectionManager() {
    }

    public static boolean isProtectionEnabled() {
        return SecureFileManager.isProtectionEnabled();
    }
}
