/*
 * Tells a premium user that their payment has recovered, preferring an indefinite snackbar and
 * falling back to a queued dialog. run returns at once for non-premium users. On API 21 and up,
 * when the activity is a CoordinatorHost with a snackbar container, it shows the snackbar,
 * optionally anchored to the host's anchor view. Both paths call
 * SubscriptionNotifications.dismissNotificationIfMatches with SUBSCRIPTION_RECOVERED, so the
 * matching system notification and its stored prefs are cleared when the message appears.
 */
package app.subscription.notification;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.fenlerel.filemano.R;

import app.about.DialogHost;
import app.backup.PopupManager;
import app.billing.purchase.LicenseManager;
import app.prinevan.FileHelpers;
import app.share.picker.CoordinatorHost;
import app.ui.compat.dialog.ConfirmCheckBoxDialog;

public final class ShowPaymentRecoveredRunnable implements Runnable {
    public final Activity activity;

    public ShowPaymentRecoveredRunnable(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Set true after the premium check and cleared only once a snackbar is shown, so an older
        // API level, a non-CoordinatorHost activity or a null container all lead to the dialog.
        boolean showDialog;
        if (!LicenseManager.getInstance().isPremium()) {
            return;
        } else {
            showDialog = true;
        }

        try {
            if (Build.VERSION.SDK_INT >= 21) {
                Activity host = this.activity;
                if (host instanceof CoordinatorHost) {
                    View view = ((CoordinatorHost) host).getSnackbarContainer();
                    if (view != null) {
                        // The snackbar does not time out.
                        Snackbar snackbar = Snackbar.make(view, view.getResources().getText(R.string.notification_payment_recovered2), Snackbar.LENGTH_INDEFINITE);
                        // Clears the matching notification and the stored last_* keys as soon as
                        // the snackbar is built, matching what the dialog does in onCreate.
                        SubscriptionNotifications.dismissNotificationIfMatches("SUBSCRIPTION_RECOVERED", true);
                        view = ((CoordinatorHost) this.activity).getSnackbarAnchor();
                        if (view != null) {
                            // The cast needs the snackbar view to carry CoordinatorLayout params;
                            // setting the anchor id ties the snackbar's position to the anchor
                            // view instead of the container edge.
                            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) snackbar.getView().getLayoutParams();
                            params.setAnchorId(view.getId());
                            // A visible anchor gets the snackbar on its top edge
                            // and a hidden one on its bottom edge.
                            params.gravity = Gravity.TOP;
                            if (view.getVisibility() == View.VISIBLE) {
                                params.anchorGravity = Gravity.TOP;
                            } else {
                                params.anchorGravity = Gravity.BOTTOM;
                            }

                            snackbar.getView().setLayoutParams(params);
                            snackbar.getView().requestLayout();
                        }

                        // The OK action only dismisses the snackbar; with LENGTH_INDEFINITE, this
                        // action is the snackbar's own way to close.
                        SnackbarDismissListener listener = new SnackbarDismissListener(snackbar);
                        snackbar.setAction(snackbar.getContext().getText(R.string.ok), listener);
                        snackbar.show();
                        showDialog = false;
                    }
                }
            }

            // No snackbar could be shown, fall back to a dialog
            if (showDialog) {
                PopupManager manager = FileHelpers.toMediaItem(this.activity);
                // The dialog is queued on the PopupManager through a DialogHost rather than shown
                // directly. The notification is therefore cleared in onCreate, only once the
                // dialog is actually created.
                final ConfirmCheckBoxDialog dialog = new ConfirmCheckBoxDialog(this.activity, 0, R.string.notification_payment_recovered2, R.string.ok, 0) {
                    @Override
                    public void onCreate(Bundle savedInstanceState) {
                        super.onCreate(savedInstanceState);
                        SubscriptionNotifications.dismissNotificationIfMatches("SUBSCRIPTION_RECOVERED", true);
                    }
                };
                manager.enqueue(new DialogHost(dialog));
            }
        } catch (Throwable e) {
            // ignored
        }

    }
}
