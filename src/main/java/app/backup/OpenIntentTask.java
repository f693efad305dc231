/*
 * Builds the store intent for OfficeFilesActivity in compute and starts it in onPostExecute.
 * compute resolves the name and MIME type, copies a content URI into the cache, asks IntentFactory
 * for an open intent, and falls back to a store URL chosen by the activity's openMode when that
 * intent is not a market link. The file's openable URI and type are attached as referrer data.
 * When onboarding must run first, compute parks the intent on the activity and starts onboarding
 * with request code 4, and the activity's onActivityResult launches it later.
 */
package app.backup;

import android.content.Intent;
import android.net.Uri;

import app.about.IntentFactory;
import app.about.StoreLauncher;
import app.about.util.MimeUtils;
import app.eula.EulaUtils;
import app.files.FileUtils2;
import app.files.PermissionUtils;
import app.overlay.api.OverlayConfig;
import app.tasks.ResultTask;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;

import java.util.Objects;

/**
 * Background task that builds a VIEW intent to a store page ("market" or "https" scheme), carrying
 * the file's URI and type as referrer data. Returns null when the file name cannot be resolved or
 * the file cannot be copied, or when onboarding must run first.
 */
public class OpenIntentTask extends ResultTask {

    public final OfficeFilesActivity activity;

    public OpenIntentTask(OfficeFilesActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object compute() {
        String referrer;
        Intent intent = new Intent(this.activity.getIntent());
        OfficeFilesActivity officeFilesActivity = this.activity;
        Objects.requireNonNull(officeFilesActivity);
        // A null name takes the else branch at the end, which shows the error toast.
        String resolveFileName = officeFilesActivity.resolveFileName(intent.getData());
        Intent intent2 = null;
        if (resolveFileName != null) {
            Uri data = intent.getData();
            // The URI is resolved to its underlying form when possible; a remaining content URI
            // must be copied, because the referrer carries a URI string.
            Uri resolveContentUriOrSelf = UriOps.resolveContentUriOrSelf(data, true);
            String type = intent.getType();
            String fileExtension = FileUtils2.getFileExtension(resolveFileName);
            if (type == null) {
                type = MimeUtils.getMimeType(fileExtension);
            }
            if ("content".equals(resolveContentUriOrSelf.getScheme())) {
                resolveContentUriOrSelf = officeFilesActivity.copyToCache(resolveContentUriOrSelf, resolveFileName);
                // A failed copy shows the error toast and returns null, so onPostExecute starts
                // nothing.
                if (resolveContentUriOrSelf == null) {
                    officeFilesActivity.finishWithError();
                    return intent2;
                }
            }
            // Whether openMode is 1 is passed to the factory.
            Intent resolveOpenIntent = IntentFactory.resolveOpenIntent(intent, fileExtension, data, officeFilesActivity.openMode == 1, true);
            boolean isMarketIntent = false;
            if (resolveOpenIntent != null) {
                String scheme = resolveOpenIntent.getData().getScheme();
                Objects.requireNonNull(StoreLauncher.getStore());
                // Only a market scheme keeps the factory's intent; a null intent or any other
                // scheme goes to the fallback below.
                isMarketIntent = scheme.equals("market");
            }
            // Fall back to the store page of the app that matches the open mode
            if (!isMarketIntent) {
                resolveOpenIntent = new Intent();
                int openMode = officeFilesActivity.openMode;
                // Mode 2 and mode 1 each use their own store URL from OverlayConfig.
                if (openMode == 2) {
                    resolveOpenIntent.setData(Uri.parse(OverlayConfig.getUbreaderAppUrl()));
                } else if (openMode == 1) {
                    resolveOpenIntent.setData(Uri.parse(OverlayConfig.getOfficeAppUrl()));
                } else if (openMode == 3) {
                    // No store page is configured for this mode: nothing to open.
                    if (OverlayConfig.getNullUrl() == null) {
                        return intent2;
                    }
                    resolveOpenIntent.setData(Uri.parse(OverlayConfig.getNullUrl()));
                }
            }
            resolveOpenIntent.setData(resolveOpenIntent.getData());
            // The referrer is the openable URI string, a colon, then the MIME type, and is later
            // attached under the OpenWithFC campaign.
            referrer = UriOps.getOpenableUri(resolveContentUriOrSelf, null).toString() + ":" + type;
            Intent addReferrer = IntentFactory.addReferrer(resolveOpenIntent, MonetizationUtils.getUtmSource(), "OpenWithFC", referrer);
            addReferrer.setAction("android.intent.action.VIEW");
            // Clearing the component lets the system choose which store or browser handles the
            // VIEW intent.
            addReferrer.setComponent(null);
            Objects.requireNonNull(StoreLauncher.getStore());
            Debug.check("market".equals(addReferrer.getData().getScheme()) || "https".equals(addReferrer.getData().getScheme()));
            // Onboarding is started only when the URI needs the EULA check and the EULA is neither
            // accepted nor exempt from being shown.
            if (UriOps.needsEulaCheck(resolveContentUriOrSelf) && !EulaUtils.isAccepted() && EulaUtils.shouldShowEula()) {
                try {
                    Intent intent3 = new Intent(officeFilesActivity, Class.forName("com.fenlerel.files.onboarding.OnBoardingActivity"));
                    officeFilesActivity.referrerIntent = addReferrer;
                    PermissionUtils.startActivityForResultSafe(officeFilesActivity, intent3, 4, null);
                    return intent2;
                } catch (ClassNotFoundException e2) {
                    Debug.logException(e2);
                }
            }
            intent2 = addReferrer;
        } else {
            officeFilesActivity.finishWithError();
        }
        return intent2;
    }

    @Override
    public void onPostExecute(Object obj) {
        Intent intent = (Intent) obj;
        // A null result means an error toast, onboarding or nothing to open; the activity is not
        // finished here.
        if (intent != null) {
            try {
                this.activity.prepareIntentUri(intent, false);
                CommonUtils.startIntentFrom(this.activity, intent);
                this.activity.finish();
            } catch (Throwable th) {
                // A failure to start is reported as non-fatal and leaves the activity open.
                Debug.reportNonFatal(th, "FcOfficeFiles -> Install");
            }
        }
    }
}
