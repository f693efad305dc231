/*
 * Handles a click that aborts an upload in progress. It reads the converter service's shared
 * state; only when the phase is UPLOADING does it cancel the service, send an analytics event
 * describing the file and close the activity. In any other phase the click does nothing.
 */
package app.convert.job;

import android.view.View;

import app.analytics.events.Analytics;
import app.analytics.events.FirebaseEvent;
import app.login.LoginDialogsActivity;

import com.fenlerel.fc_common.converter.ConverterActivity;
import com.fenlerel.fc_common.converter.ConverterPhase;
import com.fenlerel.fc_common.converter.ConverterService;

import java.util.Objects;

public final class CancelUploadListener implements View.OnClickListener {
    public final ConverterActivity activity;

    public final void onClick(View view) {
        LoginDialogsActivity activity = this.activity;
        Objects.requireNonNull(activity);
        // The state is read once, before cancel(), so the event reports the size and extensions
        // seen at click time, whatever cancel() does to the service state.
        ConverterSnapshot state = ConverterService.getState();
        if (state.phase == ConverterPhase.UPLOADING) {
            ConverterService.Companion.cancel();
            FirebaseEvent newEvent = Analytics.newEvent("convert_file_upload_aborted");
            newEvent.putParam("input_size", state.inputSize);
            newEvent.putParam("input_ext", state.inputExt);
            newEvent.putParam("output_ext", state.outputExt);
            newEvent.send();
            activity.finish();
        }
    }

    public CancelUploadListener(ConverterActivity a) {
        this.activity = a;
    }
}
