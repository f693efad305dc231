/*
 * Sends the dialog's full phone number to the current user's profile API. The call is wrapped for
 * the user and then given a progress indicator, and errors are routed to SavePhoneErrorCallback.
 */
package account.settings.dialogs;

import com.fenlerel.connect.client.auth.AccountManagerUtilsKt;

import connect.login.ConnectUser;
import app.connect.remote.CallbackAdapter;
import app.connect.remote.ErrorCallback;
import app.connect.remote.RemoteCall;
import com.fenlerel.connect.client.utils.ThrowingTask;

public final class SavePhoneNumberTask implements ThrowingTask {

    public final AddPhoneNumberDialog presenter;

    public SavePhoneNumberTask(AddPhoneNumberDialog presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void execute() {
        // Requires a signed-in user, because the result of getCurrentUser is used directly.
        ConnectUser currentUser = this.presenter.manager.getCurrentUser();
        String fullPhoneNumber = this.presenter.getFullPhoneNumber();
        RemoteCall call = currentUser.wrapCall(currentUser.getProfileApi().savePhoneNumber(fullPhoneNumber));
        // withProgress wraps the already user-wrapped call, so the progress wrapper is the
        // outermost layer, and this wrapped call is the one executed.
        call = AccountManagerUtilsKt.withProgress(this.presenter.getContext(), call);
        ErrorCallback errorCallback = new SavePhoneErrorCallback(this.presenter);

        call.execute(new CallbackAdapter(call, errorCallback));
    }

}
