/*
 * Groups device helpers: a Base64-encoded MD5 of a file's contents, the wifi interface's hardware
 * address read from sysfs, and an error dialog whose dismissal runs a caller's Runnable through
 * OnDismissRunner. The methods share no state and can be called in any order.
 */
package app.storage.locations.ui;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.fenlerel.filemano.R;

import android.os.Build;
import com.fenlerel.util.IoUtils;
import com.fenlerel.office.util.DialogUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

//
// device utils
//
public class DeviceUtils extends DialogBase {
    public static String computeMd5(String path) {
        System.currentTimeMillis();
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            byte[] mdbytes;
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                // The file is digested in 8,192-byte chunks until read reports end of stream.
                byte[] dataBytes = new byte[8_192];
                int nread;
                while ((nread = in.read(dataBytes)) > 0) {
                    md.update(dataBytes, 0, nread);
                }
                mdbytes = md.digest();
            } catch (NoSuchAlgorithmException ex) {
                throw new RuntimeException(ex);
            }
            System.currentTimeMillis();
            // A 16-byte MD5 digest encodes to 24 Base64 characters ending in "=="; NO_WRAP keeps
            // them on one line.
            return Base64.encodeToString(mdbytes, Base64.NO_WRAP);
        } catch (Throwable ignore) {
        } finally {
            IoUtils.closeQuietly(in);
        }
        // Any failure, including a missing file or the RuntimeException thrown above, lands in the
        // Throwable handler, so callers get "" rather than an exception.
        return "";
    }

    //
    // Reads the MAC address of the wifi interface
    //
    public static String getMacAddress() {
        String interfaceName = "wlan0";
        int sdkInt = Build.VERSION.SDK_INT;
        try {
            // SystemProperties is reached by reflection; if that fails the error is logged and the
            // name stays "wlan0", which is also the default when the property is unset.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            interfaceName = (String) get.invoke(null, "wifi.interface", "wlan0");
        } catch (final Exception ignore) {
            Log.e("GetSystemProperty", "Exception while getting system property: ", ignore);
        }
        StringBuffer res = new StringBuffer();
        BufferedInputStream in = null;
        try {
            File f = new File("/sys/class/net/" + interfaceName + "/address");
            in = new BufferedInputStream(new FileInputStream(f));
            // Each byte is appended as one char until end of stream, with no trimming; if opening
            // or reading fails, whatever was read so far, possibly "", is returned.
            while (true) {
                final int ch = in.read();
                if (ch == -1)
                    break;
                res.append((char) ch);
            }
        } catch (Throwable ignore) {
        } finally {
            IoUtils.closeQuietly(in);
        }
        return res.toString();
    }

    public static void showErrorDialog(Context context, int titleRes, int messageRes, Runnable dismissCallback) {
        AlertDialog.Builder messageWindowDialog = new AlertDialog.Builder(context);
        // A titleRes of 0 means no title, which is how showNoNetworkDialog gets an untitled
        // dialog.
        if (titleRes != 0) {
            messageWindowDialog.setTitle(titleRes);
        }
        messageWindowDialog.setMessage(messageRes);
        messageWindowDialog.setNegativeButton(R.string.close, null);
        messageWindowDialog.setOnDismissListener(new OnDismissRunner(dismissCallback));
        DialogUtils.showDialog(messageWindowDialog.create());
    }

    public static void showNoNetworkDialog(Context context, Runnable dismissCallback) {
        showErrorDialog(context, 0, R.string.error_no_network, dismissCallback);
    }
}
