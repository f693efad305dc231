package account.settings.dialogs;

/**
 * Runnable that dismisses the held AccountSettingsDialog when run, so dismissal can be scheduled
 * or posted.
 */
public class DismissTask implements Runnable {
    public final AccountSettingsDialog dialog;

    public DismissTask(AccountSettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.dismiss();
    }
}
