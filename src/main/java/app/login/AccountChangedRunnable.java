/*
 * Defers a call to the activity's onAccountChanged until run is invoked, passing null first and
 * the stored runnable as the follow-up.
 */
package app.login;

public final class AccountChangedRunnable implements Runnable {
    public final LoginDialogsActivity activity;
    public final Runnable onDone;

    public AccountChangedRunnable(LoginDialogsActivity loginDialogsActivity, Runnable runnable) {
        this.activity = loginDialogsActivity;
        this.onDone = runnable;
    }

    @Override
    public final void run() {
        this.activity.onAccountChanged(null, this.onDone);
    }
}
