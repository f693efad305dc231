/*
 * Decides whether a conversion may start, based on network state. run first checks strict network
 * availability. Offline, it shows a connectivity error dialog, with RunTask for retry and
 * FinishQuietlyTask for cancel, each given this task. When
 * ConvertSettings.isWifiOnlyAndUnavailable returns true, it shows an update warning handled by
 * DialogClickListener. Otherwise it runs the stored start runnable. The nested ConverterDialogs,
 * held as the static Companion, builds these dialogs; its checkAndRun re-checks the network before
 * handing off to a new task.
 */
package app.convert.job;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.fenlerel.filemano.R;

import net.ixrino.NetworkUtils;
import com.fenlerel.office.util.DialogUtils;

import java.util.concurrent.Executor;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ConnectionCheckTask implements Runnable {
    public static final ConverterDialogs Companion = new ConverterDialogs(null);
    public final AppCompatActivity activity;
    public boolean retry;
    public final Runnable startConvertRunnable;

    public static final class ConverterDialogs {
        public final void showConnectivityError(Activity activity, Runnable onRetry, Runnable onCancel) {
            // Retry is the positive button and Cancel the negative one. Since the dialog is
            // cancelable, back or an outside touch also runs onCancel through the cancel listener.
            AlertDialog create = new AlertDialog.Builder(activity).setPositiveButton(R.string.retry, new RunOnClickListener(onRetry)).setNegativeButton(R.string.cancel, new RunOnPositiveListener(onCancel)).setMessage(R.string.fc_convert_files_error_connectivity_required).setTitle(R.string.no_internet_connection_title).setCancelable(true).setOnCancelListener(new RunOnCancelListener(onCancel)).create();
            DialogUtils.show(create);
        }

        public ConverterDialogs(DefaultConstructorMarker marker) {
        }

        /**
         * Runs onConnected through a ConnectionCheckTask when a network is there; offline it offers
         * to retry this check, or runs onCancel when the user gives up.
         */
        public final void checkAndRun(AppCompatActivity activity, Runnable onConnected, Runnable onCancel) {
            if (!NetworkUtils.isStrictNetworkAvailable()) {
                // Retry calls checkAndRun again with the same arguments, so each retry re-checks
                // the network. A null onCancel is replaced by a no-op runnable.
                showConnectivityError(activity, () -> checkAndRun(activity, onConnected, onCancel),
                        onCancel != null ? onCancel : () -> { });
            } else {
                // Online, a new task with retry false also checks the Wi-Fi setting before
                // onConnected runs.
                new ConnectionCheckTask(onConnected, activity, false).run();
            }
        }

        public final AlertDialog showUpdateWarning(Context context, DialogInterface.OnClickListener listener) {
            // One listener serves both buttons, so it must tell them apart by its which argument.
            // setCancelable(false) forces a button choice.
            return new AlertDialog.Builder(context).setPositiveButton(R.string.button_update, listener).setNegativeButton(R.string.cancel, listener).setMessage(R.string.fc_network_warning_convert_files).setCancelable(false).show();
        }
    }

    public ConnectionCheckTask(Runnable startConvertRunnable, AppCompatActivity activity, boolean retry) {
        this.startConvertRunnable = startConvertRunnable;
        this.activity = activity;
        this.retry = retry;
    }

    @Override
    public void run() {
        Executor executor = DialogUtils.executor;
        boolean available = NetworkUtils.isStrictNetworkAvailable();
        if (!available) {
            Companion.showConnectivityError(this.activity, new RunTask(this), new FinishQuietlyTask(this));
        } else if (ConvertSettings.isWifiOnlyAndUnavailable()) {
            Companion.showUpdateWarning(this.activity, new DialogClickListener(this));
        } else {
            this.startConvertRunnable.run();
        }
    }
}
