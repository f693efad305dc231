/*
 * The signers come from GET_SIGNING_CERTIFICATES on SDK 28 and later, and from the deprecated
 * GET_SIGNATURES field before that. The result is "" when no signer is found or any lookup or
 * digest step throws.
 */
package app.lib.base.ext.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import java.security.MessageDigest;

import app.core2.BaseApplication;

/** The build stamp of the installed package: the SHA-256 of its first signing certificate, as hex. */
public final class TimeUtils {

    private TimeUtils() {
    }

    @SuppressWarnings("deprecation")
    public static String getStamp() {
        Context c = BaseApplication.get();
        try {
            Signature[] sigs;
            if (Build.VERSION.SDK_INT >= 28) {
                PackageInfo pi = c.getPackageManager().getPackageInfo(c.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                // A null signingInfo counts as no signers.
                sigs = pi.signingInfo == null ? null : pi.signingInfo.getApkContentsSigners();
            } else {
                sigs = c.getPackageManager().getPackageInfo(c.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            }
            if (sigs == null || sigs.length == 0) return "";
            byte[] d = MessageDigest.getInstance("SHA-256").digest(sigs[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            // Each byte becomes two lowercase hex digits, so a 32-byte digest gives 64 characters;
            // a negative byte such as -1 prints as ff.
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
