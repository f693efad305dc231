/*
 * Task that opens the phone verification SMS dialog for an AddPhoneNumberDialog, passing its
 * manager, the dialog itself as parent, the full number from getFullPhoneNumber and its raw
 * phoneNumber field.
 */
package account.settings.dialogs;

import com.fenlerel.connect.client.utils.ThrowingTask;
import com.fenlerel.office.util.DialogUtils;

public final class ConfirmPhoneTask implements ThrowingTask {

    public final AddPhoneNumberDialog presenter;

    public ConfirmPhoneTask(AddPhoneNumberDialog presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void execute() {
        DialogUtils.show(new PhoneVerificationSmsDialog(
                this.presenter.manager,
                this.presenter,
                this.presenter.getFullPhoneNumber(),
                this.presenter.phoneNumber));
    }

}
