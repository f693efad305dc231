package app.share;

import android.view.View;
import connect.login.ConnectManager;

public final class ClickDismisser implements View.OnClickListener {
    public final ConnectManager finisher;

    public ClickDismisser(ConnectManager finisher) {
        this.finisher = finisher;
    }

    @Override
    public final void onClick(View view) {
        ConnectManager finisher = this.finisher;

        // Removes itself first so later taps on this view trigger no further reload.
        view.setOnClickListener(null);
        finisher.reloadUser();
    }
}
