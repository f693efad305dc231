/*
 * Click handler that sends a download-aborted analytics event with the input size, input extension
 * and output extension. It cancels the service and finishes the activity only when the phase is
 * DOWNLOADING.
 */
package app.convert.job;

import android.view.View;

import app.analytics.events.Analytics;
import app.analytics.events.FirebaseEvent;

import com.fenlerel.fc_common.converter.ConverterActivity;
import com.fenlerel.fc_common.converter.ConverterPhase;
import com.fenlerel.fc_common.converter.ConverterService;

import java.util.Objects;

public final class DownloadAbortListener implements View.OnClickListener {
    public final /* synthetic */ ConverterActivity activity;

    public DownloadAbortListener(ConverterActivity converterActivity) {
        this.activity = converterActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ConverterActivity activity = this.activity;
        Objects.requireNonNull(activity);
        // The state is fetched once and feeds both the event parameters and the phase check below.
        ConverterSnapshot state = ConverterService.getState();
        FirebaseEvent newEvent = Analytics.newEvent("convert_file_download_aborted");
        newEvent.putParam("input_size", state.inputSize);
        newEvent.putParam("input_ext", state.inputExt);
        newEvent.putParam("output_ext", state.outputExt);
        newEvent.send();
        // The event is sent on every click, but in any other phase nothing is cancelled and the
        // activity stays open.
        if (state.phase == ConverterPhase.DOWNLOADING) {
            ConverterService.Companion.cancel();
            activity.finish();
        }
    }
}
