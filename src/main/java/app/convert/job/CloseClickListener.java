/*
 * Click handler that finishes the converter activity once, setting its converting flag before
 * finish.
 */
package app.convert.job;

import android.view.View;

import com.fenlerel.fc_common.converter.ConverterActivity;

public final class CloseClickListener implements View.OnClickListener {
    public final /* synthetic */ ConverterActivity activity;

    public CloseClickListener(ConverterActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ConverterActivity activity = this.activity;
        // If converting is already true, the click does nothing and the activity stays open.
        if (!activity.converting) {
            activity.converting = true;
            activity.finish();
        }
    }
}
