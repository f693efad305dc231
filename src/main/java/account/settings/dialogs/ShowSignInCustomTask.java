/*
 * Opens the custom sign-in dialog from a SignInDialog, passing on its manager, account hint and
 * dismiss listener. The given phone becomes the pre-filled username; a null phone instead makes
 * the new dialog request a saved credential.
 */
package account.settings.dialogs;

import com.fenlerel.connect.client.utils.ThrowingTask;
import com.fenlerel.office.util.DialogUtils;

/**
 * Shows the sign in dialog.
 */
public class ShowSignInCustomTask implements ThrowingTask {

    public final SignInDialog activity;
    public final String phone;

    public ShowSignInCustomTask(SignInDialog signInDialog, String phone) {
        activity = signInDialog;
        this.phone = phone;
    }

    @Override
    public void execute() throws Throwable {
        SignInCustomDialog signInCustomDialog = new SignInCustomDialog(activity.manager, activity, activity.accountHint, phone, activity.dismissListener);
        DialogUtils.showDialog(signInCustomDialog);
    }
}
