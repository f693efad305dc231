/*
 * Click handler that sends a conversion-aborted analytics event on every click. It cancels the
 * converter service and finishes the activity only when the service phase is CONVERTING.
 */
package app.convert.job;

import android.view.View;

import app.analytics.events.Analytics;

import com.fenlerel.fc_common.converter.ConverterActivity;
import com.fenlerel.fc_common.converter.ConverterPhase;
import com.fenlerel.fc_common.converter.ConverterService;

import java.util.Objects;

public final class ConversionAbortListener implements View.OnClickListener {
    public final /* synthetic */ ConverterActivity activity;

    public ConversionAbortListener(ConverterActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ConverterActivity activity = this.activity;
        Objects.requireNonNull(activity);
        ConverterSnapshot state = ConverterService.getState();
        Analytics.newEvent("convert_file_conversion_aborted").send();
        // In any other phase the event is still sent, but nothing is cancelled and the activity
        // stays open.
        if (state.phase == ConverterPhase.CONVERTING) {
            ConverterService.Companion.cancel();
            activity.finish();
        }
    }
}
