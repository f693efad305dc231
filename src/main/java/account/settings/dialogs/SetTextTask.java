package account.settings.dialogs;

/**
 * Runnable that sets the verification dialog's timer view to a fixed text, so timer updates can be
 * posted as tasks.
 */
public final class SetTextTask implements Runnable {
    public final SmsVerificationDialog dialog;
    public final String text;

    public SetTextTask(SmsVerificationDialog smsVerificationDialog, String text) {
        this.dialog = smsVerificationDialog;
        this.text = text;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.dialog.timerView.setText(this.text);
    }
}
