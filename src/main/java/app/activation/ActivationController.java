/*
 * Runs code-based license activation. runCodeCheck shows a numeric dialog whose input must be
 * thirteen digits, and confirming it calls startActivation. That method checks the network and
 * device id, requesting phone-state permission if needed, and then starts a RedeemCodeTask behind
 * a cancelable progress dialog. ActivationCallback posts each task result to
 * BaseApplication.mainHandler, grants premium through LicenseManager according to the phase, and
 * calls finishCheck. finishCheck clears the shared progressDialog and activationTask fields and
 * notifies the listener. A checked flag and the code are stored in shared preferences.
 */
package app.activation;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.ProgressBar;

import com.fenlerel.filemano.R;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;

import app.core.PermissionCallback;
import app.about.Refreshable;
import com.fenlerel.office.util.DialogUtils;
import app.errors.ErrorUtils;
import net.ixrino.NetworkUtils;
import app.share.TextInputDialog;
import app.billing.purchase.LicenseManager;
import app.billing.purchase.RedeemCodeTask;
import app.overlay.api.OverlayConfig;
import app.core2.BaseApplication;
import app.ui.compat.dialog.ProgressDialog2;

import java.util.concurrent.Executor;

public class ActivationController implements DialogInterface.OnCancelListener
{
    /**
     * Identifies the READ_PHONE_STATE request made by startActivation.
     */
    public static final Integer PHONE_STATE_REQUEST_CODE = 1695769266;

    public ActivationListener listener;
    public Activity activity;
    /**
     * Set by startActivation, or restored from the "lc" preference in the constructor; the
     * callback reads it when granting premium.
     */
    public String licenseCode;
    /**
     * Non-null only while a check runs; finishCheck and onCancel reset it to null.
     */
    public RedeemCodeTask activationTask;
    public ProgressDialog2 progressDialog;
    /**
     * Mirrors the "cl" preference; only the constructor and saveCheckedState write it.
     */
    public boolean clientChecked;

    public interface ActivationListener
    {
        void onActivationChecked(boolean ok);
    }

    /**
     * Every result method posts its work to BaseApplication.mainHandler, so dialogs and field
     * changes run on that handler's thread.
     */
    public class ActivationCallback implements app.billing.purchase.ActivationListener
    {
        @Override
        public void onLicenseResult(final int phase, final int status)
        {
            BaseApplication.mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run()
                        {
                            // 0: the code was accepted
                            if (phase == 0)
                            {
                                // Granting from the code is handed to runWhenReady with a zero
                                // delay; the refresh and finishCheck below are not inside that
                                // runnable.
                                LicenseManager.getInstance().runWhenReady(
                                        new Runnable() {
                                            @Override
                                            public void run()
                                            {
                                                LicenseManager.getInstance().setPremiumFromCode(licenseCode);
                                            }
                                        },
                                        0L);
                                // Lets an activity that implements Refreshable redraw its license
                                // state.
                                if ((activity != null) && (activity instanceof Refreshable))
                                    ((Refreshable)activity).refresh();
                                finishCheck(ActivationCallback.this, true);
                            }
                            // 2: no licenses left for this code
                            else if (phase == 2)
                            {
                                // This code already runs on the main handler, so posting again
                                // runs the alert and finishCheck as a later message.
                                BaseApplication.mainHandler.post(
                                        new Runnable() {
                                            @Override
                                            public void run()
                                            {
                                                new AlertDialog.Builder(activity).setMessage(R.string.reg_no_more_license).show();
                                                finishCheck(ActivationCallback.this, false);
                                            }
                                        }
                                );
                            }
                            // 4: the code is not valid for this device
                            else if (phase == 4)
                            {
                                BaseApplication.mainHandler.post(
                                        new Runnable() {
                                            @Override
                                            public void run()
                                            {
                                                new AlertDialog.Builder(activity).setMessage(R.string.reg_not_valid_device).show();
                                                finishCheck(ActivationCallback.this, false);
                                            }
                                        }
                                );
                            }
                            // 6 grants months, 7 grants years; the count must be within 1..240
                            else if (    (!OverlayConfig.refreshSettings())
                                      || (    ((phase != 6) && (phase != 7))
                                           || (status < 1) || (status > 240)))
                            {
                                BaseApplication.mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        new AlertDialog.Builder(activity)
                                                .setMessage(R.string.reg_no_valid_license).show();
                                        finishCheck(ActivationCallback.this, false);
                                    }
                                });
                            }
                            else
                            {
                                // Here the refresh and finishCheck run inside the runnable, after
                                // the months or years are stored.
                                LicenseManager.getInstance().runWhenReady(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                // Only phases 6 and 7 reach this point, so else
                                                // means years.
                                                if (phase == 6)
                                                    LicenseManager.getInstance().setPremiumMonths(licenseCode, status);
                                                else
                                                    LicenseManager.getInstance().setPremiumYears(licenseCode, status);
                                                if ((activity != null) && (activity instanceof Refreshable))
                                                    ((Refreshable)activity).refresh();
                                                finishCheck(ActivationCallback.this, true);
                                            }
                                        },
                                        0L);
                            }
                        }
                    }
            );
        }

        @Override
        public void onCancel2()
        {
            // A cancelled task reports false to the listener.
            BaseApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        finishCheck(ActivationCallback.this, false);
                    }
                }
            );
        }

        @Override
        public void onError(final Throwable throwable)
        {
            BaseApplication.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The progress dialog is dismissed before the error is shown.
                    finishCheck(ActivationCallback.this, false);
                    if (activity != null)
                        ErrorUtils.showThrowable(activity, throwable, null);
                }
            });
        }

        /**
         * Gives the static finishCheck access to the enclosing controller.
         */
        private ActivationController getController()
        {
            return ActivationController.this;
        }

        /**
         * Dismisses the progress dialog and nulls both task fields so a later check starts clean,
         * then passes ok to the listener if one is set.
         */
        static public void finishCheck(ActivationCallback callback, boolean ok)
        {
            if (callback.getController().progressDialog != null)
                callback.getController().progressDialog.dismiss();
            callback.getController().progressDialog = null;
            callback.getController().activationTask = null;
            if (callback.getController().listener != null)
                callback.getController().listener.onActivationChecked(ok);
        }
    }

    public class CodeValidator implements TextInputDialog.InputValidator
    {
        @Override
        public boolean isValid(int dialogId, String code)
        {
            // Acceptance depends only on LicenseManager.isThirteenDigits; getErrorMessage needs
            // activity to be set.
            return LicenseManager.isThirteenDigits(code);
        }
        
        @Override
        public String getErrorMessage()
        {
            return activity.getString(R.string.reg_code_not_valid);
        }
    }

    public class CodeEntryListener implements TextInputDialog.TextInputListener
    {
        @Override
        public void onConfirm(int dialogId, String code)
        {
            // A confirmed code goes straight into activation; cancel and neutral do nothing.
            startActivation(code);
        }

        @Override
        public void onInputCancelled(int dialogId)
        {}

        @Override
        public void onNeutral(int dialogId)
        {}
    }

    public ActivationController(Activity activity, ActivationListener listener, int imeOptions)
    {
        this.listener = listener;
        this.activity = activity;
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences prefs = activity.getSharedPreferences("com.fenlerel.regdlg", 0);
        clientChecked = prefs.getBoolean("cl", false);
        // "lc" is read only when "cl" is true; otherwise licenseCode stays null until
        // startActivation sets it.
        if (clientChecked == true)
            licenseCode = prefs.getString("lc", null);
    }

    public void startActivation(String code)
    {
        // Stored first so that both the delayed save and the redeem task use this code.
        licenseCode = code;
        Executor executor = DialogUtils.executor;
        // Without a network, no task starts: an error dialog is shown, and one second later the
        // code is saved with the checked flag true.
        if (!NetworkUtils.isStrictNetworkAvailable())
        {
            BaseApplication.mainHandler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            saveCheckedState(true);
                        }
                    }, 1000L
            );
            ErrorUtils.showDismissableDialog(activity, null);
            return;
        }

        // With an invalid device id, activation continues only if permission is granted and the
        // refreshed id is valid; otherwise it stops without notifying the listener.
        if (LicenseManager.getInstance().hasInvalidDeviceId())
        {
            CommonUtils.requestPermission(
                    activity,
                    Manifest.permission.READ_PHONE_STATE,
                    PHONE_STATE_REQUEST_CODE,
                    new PermissionCallback()
                    {
                        @Override
                        public void handleResult(boolean granted)
                        {
                            if (granted)
                            {
                                LicenseManager.getInstance().refreshDeviceId();
                                if (!LicenseManager.getInstance().hasInvalidDeviceId())
                                    showActivationDialog();
                            }
                        }
                    }
            );
        }
        else
            showActivationDialog();
    }

    public final void showActivationDialog()
    {
        LicenseManager licenseManager = LicenseManager.getInstance();
        // The task gets both the nullable and the plain device id, and the constants false and 2
        // as they stand.
        activationTask =
                new RedeemCodeTask(
                        new ActivationCallback(),
                        licenseCode,
                        licenseManager.getActiveDeviceIdOrNull(),
                        licenseManager.getActiveDeviceId(),
                        false,
                        2);

        String title = activity.getString(R.string.activation_title);
        String message = activity.getString(R.string.activation_check_message);

        ProgressDialog2 progressDialog = new ProgressDialog2(activity);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        // When no bar is available, the indeterminate field is set instead.
        ProgressBar progressBar = progressDialog.progressBar;
        if (progressBar != null)
            progressBar.setIndeterminate(true);
        else
            progressDialog.indeterminate = true;
        progressDialog.setCancelable(true);
        // The controller is the cancel listener, so onCancel can match the dialog against
        // progressDialog.
        progressDialog.setOnCancelListener(this);
        progressDialog.progressStyle = 1;
        DialogUtils.showDialog(progressDialog);
        // Assigned before start(), so finishCheck can dismiss the dialog.
        this.progressDialog = progressDialog;

        activationTask.start();
    }

    /**
     * The code is written only when the flag is true, so saving false leaves any earlier "lc"
     * value in place.
     */
    public final void saveCheckedState(boolean isChecked)
    {
        clientChecked = isChecked;
        SharedPreferences prefs = activity.getSharedPreferences("com.fenlerel.regdlg", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("cl", isChecked);
        if (isChecked == true)
            editor.putString("lc", licenseCode);
        // apply() commits in the background, but clientChecked has already changed.
        editor.apply();
    }

    public void runCodeCheck(int imeOptions)
    {
        // Uses dialog id 0, with a new listener and validator on each call.
        DialogUtils.showDialog(
                new ActivationCodeDialog(activity, 0, new CodeEntryListener(), new CodeValidator(), imeOptions));
    }
    
    @Override
    public void onCancel(DialogInterface dialog)
    {
        // Only the progress dialog's cancel counts; it flags the task canceled and drops both
        // references without notifying the listener.
        if (dialog == progressDialog)
        {
            if (activationTask != null)
            {
                activationTask.canceled = true;
                activationTask = null;
                progressDialog = null;
            }
        }
    }
}
