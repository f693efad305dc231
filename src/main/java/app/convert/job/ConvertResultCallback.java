/*
 * Turns a boolean result into an AdLoadTask posted on the main handler. The upgrade or storage
 * error dialog is then shown on the main thread, whatever thread delivered the result.
 */
package app.convert.job;

import com.fenlerel.fc_common.converter.ConverterActivity;

import app.cloud.listing.CloudUris;
import app.core2.BaseApplication;

import java.util.Objects;

public final class ConvertResultCallback implements CloudUris.ResultCallback {
    public final /* synthetic */ ConverterActivity activity;

    public ConvertResultCallback(ConverterActivity converterActivity) {
        this.activity = converterActivity;
    }

    @Override // app.cloud.listing.CloudUris.ResultCallback
    public final void onResult(boolean z) {
        ConverterActivity activity = this.activity;
        Objects.requireNonNull(activity);
        // True leads to the upgrade dialog and false to the storage error dialog.
        BaseApplication.mainHandler.post(new AdLoadTask(activity, z));
    }
}
