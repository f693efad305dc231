/*
 * Handles the buttons of a dialog about converting inputUri to outputUri, acting on the stored
 * activity.
 */
package app.convert.job;

import android.content.DialogInterface;
import android.net.Uri;

import com.fenlerel.fc_common.converter.ConverterActivity;

import app.core2.BaseApplication;

import java.util.Objects;

public final class ConvertDialogListener implements DialogInterface.OnClickListener {
    public final /* synthetic */ ConverterActivity activity;
    public final /* synthetic */ Uri inputUri;
    public final /* synthetic */ Uri outputUri;

    public ConvertDialogListener(ConverterActivity activity, Uri inputUri, Uri outputUri) {
        this.activity = activity;
        this.inputUri = inputUri;
        this.outputUri = outputUri;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        ConverterActivity activity = this.activity;
        Uri inputUri = this.inputUri;
        Uri outputUri = this.outputUri;
        // Throws NullPointerException before any branch runs if the listener was built with a null
        // activity.
        Objects.requireNonNull(activity);
        // Neutral closes the activity. Negative converts anyway. Positive runs
        // FileSaveTask after 1000 ms. Any other value is ignored.
        if (which != DialogInterface.BUTTON_NEUTRAL) {
            if (which != DialogInterface.BUTTON_NEGATIVE) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // FileSaveTask goes through the main handler, so it runs on the main thread
                    // once the delay has passed, carrying the activity and both URIs.
                    BaseApplication.mainHandler.postDelayed(new FileSaveTask(activity, inputUri, outputUri), 1000L);
                    return;
                }
                return;
            }
            // With autoConversion set, the conversion service starts directly. Otherwise
            // runConvertOp is called with false, while ActivityUpdateTask passes true.
            if (activity.autoConversion) {
                activity.startConversionService();
            } else {
                activity.runConvertOp(false);
            }
        } else {
            activity.finish();
        }
    }
}
