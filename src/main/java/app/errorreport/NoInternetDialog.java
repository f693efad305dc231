/*
 * Runnable that shows a no-internet dialog with a Close button and, unless the device matches the
 * model or manufacturer checks below, a Settings button that opens Wi-Fi settings. The dismiss
 * listener is attached after show(). If that listener also implements NetworkRetryListener, it is
 * told to retry when Settings is pressed.
 */
package app.errorreport;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;

import com.fenlerel.filemano.R;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;

public class NoInternetDialog implements Runnable {

    public DialogInterface.OnDismissListener listener;
    public Activity activity;

    public NoInternetDialog(Activity activity, DialogInterface.OnDismissListener listener) {
        this.listener = listener;
        this.activity = activity;
    }

    /**
     * Shows the no internet dialog, with a shortcut to the Wi-Fi settings where the device allows it.
     */
    @Override
    public void run() {
        AlertDialog.Builder b = new AlertDialog.Builder(activity);
        b.setTitle(R.string.no_internet_connection_title)
                .setMessage(R.string.error_no_network)
                .setPositiveButton(R.string.close, null);

        boolean isKindleDevice = false;
        // Each device check has its own try, so a null Build field only leaves that flag false
        // instead of stopping the dialog.
        try {
            String modelName = Build.MODEL;
            isKindleDevice = modelName.equals("Kindle Fire") || modelName.equals("KFTT") || modelName.equals("KFJWI");
        } catch (Throwable ignored) {
        }

        boolean isBarnesNobleDevice = false;
        try {
            String manufacturer = Build.MANUFACTURER;
            isBarnesNobleDevice = manufacturer.startsWith("BarnesAndNoble") || manufacturer.startsWith("BN LLC");
        } catch (Throwable ignored) {
        }

        // Matched devices get no Settings button, leaving Close as the only choice.
        if (!isKindleDevice && !isBarnesNobleDevice) {
            b.setNegativeButton(R.string.settings, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CommonUtils.startActivitySafely(activity, new Intent("android.settings.WIFI_SETTINGS"));
                    // onRetry runs right after the settings screen is launched, not when the user
                    // comes back from it.
                    if (listener instanceof NetworkRetryListener)
                        ((NetworkRetryListener) listener).onRetry();
                }
            });
        }

        AlertDialog dlg = b.show();
        dlg.setOnDismissListener(listener);
    }
}
