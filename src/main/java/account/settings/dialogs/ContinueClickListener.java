/*
 * Click listener that forwards every click to AddPhoneNumberDialog.validateAndSubmit.
 */
package account.settings.dialogs;

import android.view.View;

public final class ContinueClickListener implements View.OnClickListener {

    public final AddPhoneNumberDialog presenter;

    public ContinueClickListener(AddPhoneNumberDialog presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onClick(View it) {
        this.presenter.validateAndSubmit();
    }

}
