package app.share;

import android.view.View;

public final class ClickDismisser implements View.OnClickListener {
    public final BottomPickerActivityBase finisher;

    public ClickDismisser(BottomPickerActivityBase finisher) {
        this.finisher = finisher;
    }

    @Override
    public final void onClick(View view) {

        // Removes itself first so later taps on this view do not dismiss again.
        view.setOnClickListener(null);
        finisher.dismissWithCancel();
    }
}
