/*
 * Runs a permission request and picks which follow-up dialog to show based on the result and on
 * `isSupported()`, which reports `PermissionUtils.isPermissionPermanentlyDenied` for `title`.
 * `show` either shows the extra dialog or calls `CommonUtils.requestPermission`, passing this
 * handler as the receiver. `onResult` then either forwards a grant to `callback` or, on denial,
 * shows the negative or positive dialog. When the needed spec is missing, it reports `false`
 * instead. The `set*Button` methods only store a `DialogSpec`. A new dialog is built from that
 * spec by `DialogSpec.create` each time one is shown, so the setters must run before `show`.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;

import com.fenlerel.office.util.DialogUtils;
import app.files.PermissionUtils;
import app.ui.compat.dialog.ConfirmCheckBoxDialog;
import app.ui.compat.dialog.PermissionRationaleDialog;

/**
 * Implements `DialogCallback` so the handler itself can receive the request outcome and decide
 * what to show next.
 */
public class DialogHandler implements DialogCallback {
    /**
     * Passed both to `requestPermission` and to the permanent-denial check, so it must name what
     * is being requested.
     */
    public String title;

    public Activity activity;
    public int requestCode;

    public DialogSpec positiveSpec;
    public DialogSpec negativeSpec;
    public DialogSpec extraSpec;

    /**
     * The outer receiver of the final outcome; while it is null, every outcome is dropped.
     */
    public DialogCallback callback;

    public DialogHandler(final String title, final Activity activity, int requestCode) {
        // Request codes must be non-negative; this is checked through `Debug.check` rather than an
        // exception.
        Debug.check(requestCode >= 0);
        this.requestCode = requestCode;
        this.title = title;
        this.activity = activity;
    }

    @Override
    public void onResult(boolean isGranted) {
        if (isGranted) {
            if (callback != null) {
                callback.onResult(true);
            }
        } else {
            //on denied
            if (isSupported()) {
                if (negativeSpec != null) {
                    showNegative();
                } else if (callback != null) {
                    callback.onResult(false);
                }
            } else {
                // When `isSupported()` is false, the positive dialog is shown, whose listener can
                // open the app settings.
                if (positiveSpec != null) {
                    DialogUtils.showDialog(positiveSpec.create(activity));
                } else if (callback != null) {
                    callback.onResult(false);
                }
            }
        }
    }

    public void show(boolean isExtra) {
        // The extra dialog is used only when `isExtra`, `isSupported()` and `extraSpec` all hold;
        // otherwise control falls through to a fresh permission request.
        if (isExtra && isSupported()) {
            if (extraSpec != null) {
                DialogUtils.showDialog(extraSpec.create(activity));
                return;
            }
        }
        CommonUtils.requestPermission(activity, title, requestCode, this);
    }


    public void setPositiveButton(int style, String titleText, int messageId,
                                  int icon, @Nullable DialogInterface.OnClickListener onClickListener) {
        // Opens the app settings only for the positive button, then reports `false` for any button
        // or cancel, since the grant is not known here.
        DialogInterface.OnClickListener listener = (dialog, which) -> {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                PermissionUtils.openAppSettings(activity);
            }

            if (callback != null) {
                callback.onResult(false);
            }
        };

        positiveSpec = new DialogSpec(style, titleText, messageId, icon, listener);
    }

    public void setNegativeButton(int style, String titleText, int messageId,
                                  int icon, @Nullable DialogInterface.OnClickListener onClickListener) {
        DialogInterface.OnClickListener listener = onClickListener;
        if (listener == null) {
            // Negative button or cancel reports `false`; any other button retries through
            // `show(false)`, which skips the extra dialog and requests again.
            listener = (dialog, which) -> {
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    if (callback != null) {
                        callback.onResult(false);
                    }
                } else {
                    show(false);
                }
            };
        }

        negativeSpec = new DialogSpec(style, titleText, messageId, icon, listener);
    }

    public void setNeutralButton(int style, String titleText, int messageId,
                                 int icon, int neutralIcon,
                                 @Nullable DialogInterface.OnClickListener onClickListener) {

        DialogInterface.OnClickListener listener = onClickListener;
        if (listener == null) {
            listener = (dialog, which) -> {
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    if (callback != null) {
                        callback.onResult(false);
                    }
                } else {
                    show(false);
                }
            };
        }

        // `neutralIcon` becomes `buttonStyle`, so a value above zero makes `create` build a
        // `PermissionRationaleDialog`.
        extraSpec = new DialogSpec(style, titleText, messageId, icon, neutralIcon, listener);
    }

    public boolean isSupported() {
        return PermissionUtils.isPermissionPermanentlyDenied(title, activity);
    }

    // Shows the dialog set for a denied request, if any.
    public void showNegative() {
        // Does nothing if no negative spec was set, so callers relying on `callback` must ensure
        // one exists.
        if (negativeSpec != null) {
            DialogUtils.showDialog(negativeSpec.create(activity));
        }
    }

    /**
     * Holds what is needed to rebuild a dialog on demand: style, title, message and icon
     * resources, and one listener for all buttons.
     */
    public static class DialogSpec {
        public int style;
        public String titleText;
        public int messageRes;
        public int iconRes;
        public DialogInterface.OnClickListener buttonListener;
        /**
         * Zero selects the `ConfirmCheckBoxDialog` path in `create`; a positive value is used as
         * the rationale dialog's image resource.
         */
        public int buttonStyle;

        public DialogSpec(int style, @Nullable String titleText, int messageRes,
                          int iconRes, DialogInterface.OnClickListener listener) {
            this.style = style;
            this.titleText = titleText;
            this.messageRes = messageRes;
            this.iconRes = iconRes;
            this.buttonStyle = 0;
            this.buttonListener = listener;
        }

        public DialogSpec(int style, @Nullable String titleText, int messageRes,
                          int iconRes, int buttonIcon, DialogInterface.OnClickListener listener) {
            this.style = style;
            this.titleText = titleText;
            this.messageRes = messageRes;
            this.iconRes = iconRes;
            this.buttonStyle = buttonIcon;
            this.buttonListener = listener;
        }

        public Dialog create(Activity activity) {
            AppCompatDialog dialog;

            // Example: `setNeutralButton` with `neutralIcon` 5 yields a rationale dialog with
            // `imageResId` 5; the five-argument constructor leaves 0 and yields a confirm dialog.
            if (buttonStyle > 0) {
                PermissionRationaleDialog permissionDialog = new PermissionRationaleDialog(activity, 0, titleText, messageRes, iconRes);
                dialog = permissionDialog;
                permissionDialog.listener = buttonListener;
                permissionDialog.imageResId = buttonStyle;
            } else {
                ConfirmCheckBoxDialog confirmDialog = new ConfirmCheckBoxDialog(activity, style, titleText, messageRes, iconRes);
                dialog = confirmDialog;
                confirmDialog.clickListener = buttonListener;
            }

            // Cancelling counts as pressing the negative button
            dialog.setOnCancelListener(dialogInterface -> buttonListener.onClick(dialogInterface, DialogInterface.BUTTON_NEGATIVE));

            return dialog;
        }
    }
}
