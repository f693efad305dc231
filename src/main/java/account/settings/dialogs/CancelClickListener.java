package account.settings.dialogs;

import android.view.View;

/**
 * Click listener that cancels the given ConnectDialog each time the view it is attached to is
 * tapped.
 */
public class CancelClickListener implements View.OnClickListener {
    public final ConnectDialog builder;

    public CancelClickListener(ConnectDialog builder) {
        this.builder = builder;
    }

    @Override
    public void onClick(View v) {
        builder.cancel();
    }
}
