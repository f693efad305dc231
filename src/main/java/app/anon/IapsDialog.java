/*
 * Compares in-app purchase configs from two sources and shows every difference in a fullscreen
 * dialog. The constructor saves the current channel, license and trial tag values, then starts
 * ConfigCheckTask. For each channel and promo pair, the task pushes request values into
 * TagManager, loads the tag-based config and the web config, and records any pair whose two
 * results differ. When the task finishes it hides the progress bar and shows the text. It then
 * writes the saved tag values back through persistState; onStop does the same before ending the
 * process.
 */
package app.anon;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlerel.filemano.R;
import com.fenlerel.registration2.InAppPurchaseApi;

import app.billing.purchase.IapConfig;
import app.errors.ErrorUtils;
import app.overlay.api.OverlayConfig;
import app.share.FullscreenDialog;
import app.share.picker.ViewUtils;
import app.tags.TagManager;
import app.tasks.ResultTask;
import net.ixrino.NetworkUtils;

/**
 * Screen that compares, for every channel and promo pair, the in-app config
 * loaded through the tag manager with the one loaded from the web.
 * The previous tag manager values are restored afterwards.
 */
public class IapsDialog extends FullscreenDialog {

    /**
     * Static so the static task and the static helpers can reach the views; they are replaced each
     * time a dialog is built.
     */
    public static TextView statusView;
    public static ProgressBar progressBar;

    /**
     * Tag values saved before the check, because the check overwrites them on every iteration and
     * persistState restores them afterwards.
     */
    public static String channel;
    public static String license;
    public static String trialFlag;

    public IapsDialog(Context context) {
        super(context, 0, R.layout.msoffice_fullscreen_dialog, false);

        final int layoutId = R.layout.iaps_dlg;
        setContentView(layoutId);
        setCanceledOnTouchOutside(true);
        setTitle("IAPS");
        setNavigationIconRes(R.drawable.abc_ic_ab_back_material);

        // toggleProgress and onPostExecute both check these for null, since the task can finish
        // after the views are gone.
        statusView = (TextView) findViewById(R.id.iaps);
        progressBar = (ProgressBar) findViewById(R.id.pbar);

        if (statusView == null || progressBar == null) {
            dismiss();
        }

        if (!NetworkUtils.isStrictNetworkAvailable()) {
            statusView.setText(R.string.no_internet_connection_msg);
        }

        /**
         * remember previous state
         */
        channel = OverlayConfig.getAppName();
        // The values must be read before the task starts, otherwise they would already hold the
        // last pushed request's values.
        license = TagManager.getString("license");
        trialFlag = TagManager.getString("isTrial");

        try {
            // Starting the task may throw; the error is only printed, and the dialog stays open
            // without results.
            new ConfigCheckTask().execute((Void) null);
        } catch (Throwable err) {
            err.printStackTrace();
        }
    }

    /**
     * Builds the report text in result; compute runs off the UI thread, while onPreExecute and
     * onPostExecute touch views.
     */
    public static class ConfigCheckTask extends ResultTask {

        public String result = "";

        @Override
        public Object compute() {
            // Every channel SKU is paired with every promo SKU; with 3 channels and 2 promos, 6
            // requests are compared.
            String[] channelSkus = PromoSkuLists.fileManagerSkus;
            String[] promoSkus = PromoSkuLists.promoSkus;
            int errCount = 0;

            for (String channelSku : channelSkus) {
                for (String promoSku : promoSkus) {
                    InAppPurchaseApi.SubscriptionPriceRequestExtra request = new InAppPurchaseApi.SubscriptionPriceRequestExtra();
                    request.channel = channelSku;
                    // Every request uses a free license with no trial, so only channel and promo
                    // vary between comparisons.
                    request.licenseLevel = "free";
                    request.promoName = promoSku;
                    request.isTrial = false;

                    // Pushing into TagManager before loadInAppConfig lets the tag-based load see
                    // this request's channel, license and trial values.
                    if (!TextUtils.isEmpty(request.channel)) {
                        TagManager.pushString("channel", request.channel);
                    }
                    if (!TextUtils.isEmpty(request.licenseLevel)) {
                        TagManager.pushString("license", request.licenseLevel);
                    }
                    TagManager.pushBoolean("isTrial", request.isTrial);

                    IapConfig resultGTM = ErrorUtils.loadInAppConfig(true, request);

                    // Attaching the request keeps it in the tag-based result, so a mismatch report
                    // shows which pair it belongs to.
                    resultGTM.config = request;
                    IapConfig resultWEB = null;

                    // A failed web load leaves resultWEB null; String.valueOf then writes "null"
                    // into the report.
                    try {
                        resultWEB = ErrorUtils.loadSubscriptionConfig("fc-android", "in-app-config", request);
                    } catch (Throwable err) {
                        err.printStackTrace();
                    }

                    // Each mismatch adds three lines (tag result, web result, a blank line) and
                    // raises errCount.
                    if (!(resultGTM.equals(resultWEB))) {
                        result += (new StringBuilder(" - resultGTM").append(resultGTM.toString()).toString() + "\n");
                        result += (new StringBuilder(" - resultWEB=").append(String.valueOf(resultWEB)).toString() + "\n");
                        result += ("" + "\n");
                        errCount++;
                    }
                }
            }

            // The mismatch count is added only when at least one pair differed; with no
            // differences the result is an empty string.
            result += (errCount >0 ? (new StringBuilder("").append(String.valueOf(errCount)).append("").toString() + "\n") : "");

            return result;
        }

        @Override
        public void onPostExecute(Object result) {
            String hr = ( String )result;
            toggleProgress(false);
            if (statusView != null)
              statusView.setText( hr );

            // Restores the saved tag values once the check has finished.
            IapsDialog.persistState();
        }

        @Override
        public void onPreExecute() {
            IapsDialog.toggleProgress(true);
        }

    };

    /**
     * With true, the status text is hidden and the progress bar shown; with false, the reverse.
     */
    public static void toggleProgress(boolean en) {
        if (statusView == null || progressBar == null)
            return;

        if (en) {
            ViewUtils.hideGone(statusView);
            ViewUtils.show2(progressBar);
        } else {
            ViewUtils.hideGone(progressBar);
            ViewUtils.show2(statusView);
        }
    }

    /**
     * Only non-empty saved values are written back, so a tag that was empty before the check keeps
     * the last value the check pushed.
     */
    public static void persistState() {
        if (!TextUtils.isEmpty(channel))
            TagManager.pushString("channel", channel);
        if (!TextUtils.isEmpty(license))
            TagManager.pushString("license", license);
        if (!TextUtils.isEmpty(trialFlag))
            TagManager.pushString("isTrial", trialFlag);

        // The promo tag is reset on every restore.
        TagManager.pushString("promo", "");
    }

    @Override
    public void onStop() {
        persistState();
        // The whole process ends after the tags are restored.
        System.exit(0);
    }
}
