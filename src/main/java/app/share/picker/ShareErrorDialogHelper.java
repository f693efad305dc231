/*
 * Builds two non-cancelable storage error dialogs and serves as the click listener for both. One
 * offers only Close; the other offers Upgrade and Cancel. Each create call saves the caller's
 * listener in pendingListener and keeps the built dialog in a field. onClick tells the dialogs
 * apart by identity, clears the matching field, then forwards the click once to the saved
 * listener. If message is set, it replaces the default text in either dialog.
 */
package app.share.picker;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;
import com.fenlerel.registration2.types.LicenseLevel;

import com.fenlerel.office.util.DialogUtils;
import app.billing.purchase.LicenseManager;
import app.core2.BaseApplication;
import app.iap.web.GoPremiumActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ShareErrorDialogHelper implements DialogInterface.OnClickListener {
    public AppCompatDialog errorDialog;
    public CharSequence message;
    public DialogInterface.OnClickListener pendingListener;
    public AppCompatDialog upgradeDialog;

    /**
     * With cancelable off, back presses and outside taps do not close it, so the neutral Close
     * button is the way out, and that click reaches onClick.
     */
    public final AppCompatDialog createStorageErrorDialog(Context context, DialogInterface.OnClickListener listener) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.pendingListener = listener;
        Debug.check(true);
        AlertDialog.Builder title = new AlertDialog.Builder(context).setTitle(context.getString(R.string.error_dialog_title));
        title.setCancelable(false);
        title.setNeutralButton(context.getString(R.string.close), this);
        CharSequence charSequence = this.message;
        if (charSequence == null) {
            charSequence = null;
        }
        // Without a preset message, the default text covers a lack of storage where no upgrade is
        // offered.
        if (charSequence == null) {
            charSequence = BaseApplication.getStringRes(R.string.not_enought_storage_for_upload_without_upgrade);
            Intrinsics.checkNotNullExpressionValue(charSequence, "getStr(R.string.not_enought_storage_for_upload_without_upgrade)");
        }
        title.setMessage(charSequence);
        AlertDialog create = title.create();
        Intrinsics.checkNotNullExpressionValue(create, "errDlgBuilder.create()");
        this.errorDialog = create;
        DialogUtils.applyDialogStyle(create);
        return create;
    }

    /**
     * Same layout as the storage dialog, with a positive Upgrade button beside a neutral Cancel.
     * The default text covers the case where an upgrade is offered.
     */
    public final AppCompatDialog createUpgradeDialog(Context context, DialogInterface.OnClickListener listener) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.pendingListener = listener;
        Debug.check(true);
        AlertDialog.Builder title = new AlertDialog.Builder(context).setTitle(context.getString(R.string.error_dialog_title));
        title.setCancelable(false);
        title.setPositiveButton(context.getString(R.string.upgrade), this);
        title.setNeutralButton(context.getString(R.string.cancel), this);
        CharSequence charSequence = this.message;
        if (charSequence == null) {
            charSequence = null;
        }
        if (charSequence == null) {
            charSequence = BaseApplication.getStringRes(R.string.not_enought_storage_for_upload_with_upgrade);
            Intrinsics.checkNotNullExpressionValue(charSequence, "getStr(R.string.not_enought_storage_for_upload_with_upgrade)");
        }
        title.setMessage(charSequence);
        AlertDialog create = title.create();
        Intrinsics.checkNotNullExpressionValue(create, "errDlgBuilder.create()");
        this.upgradeDialog = create;
        DialogUtils.applyDialogStyle(create);
        return create;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        if (dialog == this.upgradeDialog) {
            // -1 is DialogInterface.BUTTON_POSITIVE. Only Upgrade opens the premium screen, tagged
            // "fc_drive_upload_pro", while Cancel just clears the dialog field.
            if (i == -1) {
                Context context = ((AppCompatDialog) dialog).getContext();
                Intrinsics.checkNotNullExpressionValue(context, "dialog.context");
                LicenseLevel level = LicenseManager.getInstance().currentLicense.level;
                LicenseLevel licenseLevel = LicenseLevel.pro;
                GoPremiumActivity.startGoPremiumFCActivity(context, "fc_drive_upload_pro");
            }
            this.upgradeDialog = null;
        } else if (dialog == this.errorDialog) {
            this.errorDialog = null;
        }
        // The listener is cleared after one call, so a later click does not reach it again. Any
        // new create call replaces a listener that is still pending.
        DialogInterface.OnClickListener onClickListener = this.pendingListener;
        if (onClickListener != null) {
            onClickListener.onClick(dialog, i);
            this.pendingListener = null;
        }
    }
}
