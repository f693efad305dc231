/*
 * Deferred call to startVerification, which picks the phone or the email sign-up dialog for the
 * given value.
 */
package account.settings.dialogs;

public final class ShowSignUpRunnable implements Runnable {
    public final SignUpDialog dialog;
    public final String phone;
    public final String source;

    public ShowSignUpRunnable(SignUpDialog signUpDialog, String phone, String source) {
        this.dialog = signUpDialog;
        this.phone = phone;
        this.source = source;
    }

    @Override
    public void run() {
        SignUpDialog.startVerification(this.dialog, this.phone, this.source);
    }
}
