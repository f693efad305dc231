/*
 * Shows a full screen warning before a vault is reset or deleted, and builds the whole dialog in
 * its constructor. Exactly one of the password dialog or the delete callback must be given; with a
 * delete callback the title, message and button switch to delete wording. The continue button
 * passes the checkbox, its label and both targets to VaultResetClickListener, and the cancel
 * button dismisses the dialog. On small screens the constructor saves and recolors the status bar
 * and locks portrait; dismiss restores the color and onStop releases the orientation lock.
 */
package app.vault.crypto;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog;

import app.backup.ThemeHelper;
import app.core2.BaseApplication;
import app.share.FullscreenDialog;
import com.fenlerel.office.util.DialogUtils;

/**
 * A full screen dialog to warn that deleting vault will remove any private data added to it.
 */
public class VaultAlertDialog extends FullscreenDialog {

    /**
     * Holds the activity's status bar color from before this dialog recolored it. It is saved and
     * restored under the same SDK and screen-size condition, so a restore only happens after a
     * save.
     */
    public int savedStatusBarColor;
    public Activity activity;

    public VaultAlertDialog(final Activity activity, final VaultLoginFullScreenDialog passwordDialog, final Runnable onDelete) {
        super(activity, 0, R.layout.vault_alert_fullscreen_dialog_layout, false);
        // The exclusive-or passes only when exactly one of the two is non-null.
        Debug.check((passwordDialog != null) ^ (onDelete != null));
        this.activity = activity;

        View root = getLayoutInflater().inflate(R.layout.vault_alert_fullscreen_dialog_layout, null);
        setContentView(root);

        contentContainer = root.findViewById(R.id.container);

        //status bar color
        if (Build.VERSION.SDK_INT >= 21 && !DialogUtils.isLargeScreen(activity, false)) {
            // This must run before setStatusBarColor2 below overwrites the status bar color, or
            // the original color would be lost.
            savedStatusBarColor = activity.getWindow().getStatusBarColor();
        }
        // The value -1 makes setStatusBarColor2 resolve the color from the theme attribute.
        setStatusBarColor2(activity, -1);

        ImageView dialogImage = root.findViewById(R.id.vault_alert_dialog_image);
        Drawable d = DialogUtils.getDrawable(ThemeHelper.isLightTheme(activity) ? R.drawable.ic_warning_triangle : R.drawable.ic_warning_triangle_dark);
        dialogImage.setImageDrawable(d);

        CheckBox cb = root.findViewById(R.id.fc_vault_alert_checkbox);
        TextView tv = root.findViewById(R.id.fc_vault_alert_checkbox_text);
        // The click listener sits on the whole row, so tapping the label toggles the checkbox too.
        root.findViewById(R.id.fc_vault_alert_checkbox_layout).setOnClickListener(new CheckBoxClickTrigger(cb));

        TypedValue typedValue = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.vault_checkbox_alert, typedValue, true);
        // After resolving with resolveRefs true, typedValue.data holds the color value itself.
        tv.setTextColor(typedValue.data);

        Button continueBtn = root.findViewById(R.id.vault_dialog_continue);

        if (onDelete != null) {
            TextView title = root.findViewById(R.id.vault_alert_title);
            TextView msg = root.findViewById(R.id.vault_alert_msg);
            title.setText(R.string.fc_vault_delete_dialog_title);
            msg.setText(R.string.fc_vault_delete_dialog_message);
            continueBtn.setText(R.string.delete_vault);
        }

        // One of onDelete and passwordDialog is null here, as checked at the top; the listener
        // receives both.
        continueBtn.setOnClickListener(new VaultResetClickListener(this, cb, tv, activity, onDelete, passwordDialog));

        root.findViewById(R.id.vault_dialog_cancel).setOnClickListener(new DismissClickListener(this));

        // Portrait is locked only on small screens, and any Throwable from the request is
        // swallowed. Large screens instead let a tap outside cancel the dialog.
        if (!DialogUtils.isLargeScreen(BaseApplication.get(), false)) {
            try {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } catch (Throwable ignored) {
            }
        } else {
            setCanceledOnTouchOutside(true);
        }
    }

    @Override
    public void dismiss() {
        // If the activity is already destroyed, this returns without restoring the status bar or
        // calling super.dismiss.
        if (activity.isDestroyed())
            return;

        //status bar color
        if (Build.VERSION.SDK_INT >= 21 && !DialogUtils.isLargeScreen(activity, false)) {
            activity.getWindow().setStatusBarColor(savedStatusBarColor);
        }

        super.dismiss();
    }

    @Override
    public void onStop() {
        super.onStop();
        // This uses the same large-screen test as the constructor, so the orientation is released
        // only where it was locked.
        if (!DialogUtils.isLargeScreen(BaseApplication.get(), false)) {
            try {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Does nothing below API 21 or on large screens. With -1 it resolves the theme attribute to a
     * resource id and loads that color. Any other value is passed straight to setStatusBarColor as
     * a color.
     */
    @TargetApi(21)
    public final void setStatusBarColor2(Activity activity, int colorId) {
        if (Build.VERSION.SDK_INT < 21)
            return;

        if (DialogUtils.isLargeScreen(activity, false))
            return;

        if (colorId == -1) {
            TypedValue typedValue = new TypedValue();
            activity.getTheme().resolveAttribute(R.attr.premium_dialog_status_bar_color, typedValue, true);
            colorId = ContextCompat.getColor(activity, typedValue.resourceId);
        }

        activity.getWindow().setStatusBarColor(colorId);
    }
}
