package com.fenlerel;

import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Locale;

import app.core2.BaseApplication;

/**
 * Hashes of this app's signing certificate: the SMS Retriever app hash (OverlayConfig) and the
 * certificate's SHA-1 fingerprint (about box, device profile).
 */
public class AppSignatureHelper {

    /**
     * The SMS Retriever app hash: SHA-256 of "package signature", its first 9 bytes in Base64
     * without padding or wrapping (11 characters); null if the digest is not available.
     */
    @Nullable
    public static String hash(String packageName, String signature) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update((packageName + " " + signature).getBytes(StandardCharsets.UTF_8));
            byte[] hashSignature = Arrays.copyOfRange(md.digest(), 0, 9);
            String base64Hash = Base64.encodeToString(hashSignature, Base64.NO_PADDING | Base64.NO_WRAP);
            return base64Hash.substring(0, 11);
        } catch (Throwable t) {
            return null;
        }
    }

    /** SHA-1 of the first signing certificate as "AB:CD:..."; empty if it can't be read. */
    public static String getAppSHA1() {
        try {
            String packageName = BaseApplication.get().getPackageName();
            Signature[] signatures = BaseApplication.get().getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0)
                return "";
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                if (sb.length() > 0)
                    sb.append(':');
                sb.append(String.format(Locale.ROOT, "%02X", b));
            }
            return sb.toString();
        } catch (Throwable t) {
            return "";
        }
    }
}
