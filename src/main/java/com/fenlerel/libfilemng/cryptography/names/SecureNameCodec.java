package com.fenlerel.libfilemng.cryptography.names;

import android.util.Base64;

import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;

/**
 * Names of folders in the old protected mode: "_FileCommanderFolder_" followed by the URL-safe
 * Base64 of the UTF-8 name.
 */
public final class SecureNameCodec {
    public static final String PREFIX = "_FileCommanderFolder_";
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;

    private SecureNameCodec() {
    }

    public static String encodeName(String name) {
        return PREFIX + Base64.encodeToString(name.getBytes(StandardCharsets.UTF_8), FLAGS);
    }

    /** Returns the user's name, or null when the name is not an encoded one. */
    @Nullable
    public static String decodeName(String encoded) {
        if (encoded == null || !encoded.startsWith(PREFIX) || encoded.length() == PREFIX.length())
            return null;
        try {
            byte[] raw = Base64.decode(encoded.substring(PREFIX.length()), FLAGS);
            return new String(raw, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
