/*
 * Shows a dialog after a deletion, but only when the interstitial result is valid or mediation
 * offers an alternative. The dialog reports how many entries were removed. Its close button uses
 * the shared static InterstitialCounter.deleteCounter to decide whether to invoke the caller's
 * AfterDeleteListener. The task touches views, so it must run on the UI thread.
 */
package app.files.misc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.fenlerel.filemano.R;

import net.ixrino.NetworkUtils;
import com.fenlerel.office.util.DialogUtils;
import app.ads.AdUtils;
import app.ui.compat.dialog.ProgressDialog2;
import app.tags.TagManager;

public final class DeleteSuccessTask implements Runnable {
    public final Activity activity;
    public final int deletedCount;
    public final InterstitialCounter.AfterDeleteListener callback;

    public DeleteSuccessTask(final Activity activity, final int deletedCount,
                             final InterstitialCounter.AfterDeleteListener callback) {
        this.activity = activity;
        this.deletedCount = deletedCount;
        this.callback = callback;
    }

    @Override
    public void run() {
        boolean canShow;
        // With mediation enabled, the dialog is also allowed when the interstitial result is
        // invalid, as long as the mediation interstitial id tag is non-empty. The empty-string
        // fallback makes a missing tag count as absent.
        if (AdUtils.isMediationEnabled()) {
            canShow = ((AdUtils.AdResult) AdUtils.getInterstitialResult()).isValid()
                    || !TextUtils.isEmpty(
                    TagManager.getStringWithFallback("adMediation2InterstitialFacebookId", ""));
        } else {
            canShow = ((AdUtils.AdResult) AdUtils.getInterstitialResult()).isValid();
        }
        // When canShow is false nothing is shown, the listener is not called for this deletion and
        // deleteCounter is left unchanged.
        if (canShow) {
            ProgressDialog2 progressDialog2  = new ProgressDialog2(this.activity);
            // The dialog cannot be cancelled, so it is left through the close button, whose
            // handler runs the counting below.
            progressDialog2.setCancelable(false);
            progressDialog2.setMessage(String.format(this.activity.getString(
                    R.string.deleted_entries_success), this.deletedCount));
            // A horizontal determinate bar with max 100 is filled to 100 after the dialog is
            // shown, so it displays as a finished operation.
            progressDialog2.progressStyle = ProgressDialog.STYLE_HORIZONTAL;

            progressDialog2.progressNumberFormat = null;
            progressDialog2.notifyProgressChanged();
            progressDialog2.setIndeterminate(false);
            progressDialog2.setMax(100);

            progressDialog2.setButton(DialogInterface.BUTTON_POSITIVE,
                    this.activity.getString(R.string.close),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            int interstitialsAfterDelete;
                            if (!AdUtils.isAdsEnabled()) {
                                return;
                            }
                            interstitialsAfterDelete =
                                    TagManager.getInt("InterstitialsAfterDeleteInterval", -1);
                            // A negative interval, including the -1 default when the tag is
                            // missing, disables the callback entirely; 0 fires it on every close.
                            // Example with interval 3: close 1 sees counter -1, fires and sets 0.
                            // Closes 2 to 4 raise the counter to 1, 2 and 3. Close 5 sees 3 <= 3
                            // and fires again.
                            if (interstitialsAfterDelete >= 0) {
                                if (InterstitialCounter.deleteCounter == -1 || interstitialsAfterDelete == 0 || interstitialsAfterDelete <= InterstitialCounter.deleteCounter) {
                                    // Without network the callback is skipped and the counter is
                                    // left as it is, so the next close tries again instead of
                                    // counting on.
                                    if (NetworkUtils.isStrictNetworkAvailable()) {
                                        DeleteSuccessTask.this.callback.onAfterDelete();
                                        InterstitialCounter.deleteCounter = 0;
                                    }
                                } else if (InterstitialCounter.deleteCounter != -1) {
                                    InterstitialCounter.deleteCounter++;
                                }
                            }
                        }
                    });

            DialogUtils.showDialog(progressDialog2);
            progressDialog2.setProgress(100);
        }
    }

}
