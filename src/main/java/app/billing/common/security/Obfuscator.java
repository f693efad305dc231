package app.billing.common.security;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Turns a value (a device id) into an opaque one-way token tied to a salt, an application id and a
 * device id, so the value can be handed to a store without showing it. The same inputs always give
 * the same token: SHA-256 over salt, application id, device id and value, URL-safe Base64 without
 * padding (43 characters).
 */
public class Obfuscator {
    private final byte[] salt;
    private final String applicationId;
    private final String deviceId;

    public Obfuscator(byte[] salt, String applicationId, String deviceId) {
        this.salt = salt == null ? new byte[0] : salt.clone();
        this.applicationId = applicationId == null ? "" : applicationId;
        this.deviceId = deviceId == null ? "" : deviceId;
    }

    public String obfuscate(String original) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(salt);
            md.update((byte) 0);
            md.update(applicationId.getBytes(StandardCharsets.UTF_8));
            md.update((byte) 0);
            md.update(deviceId.getBytes(StandardCharsets.UTF_8));
            md.update((byte) 0);
            md.update((original == null ? "" : original).getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(md.digest(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("SHA-256 is not available", e);
        }
    }
}
