package app.convert.job;

import app.login.LoginDialogsActivity;

import com.fenlerel.fc_common.converter.ConverterActivity;

import java.util.Objects;

public final class FinishActivityQuietlyTask implements Runnable {
    public final ConverterActivity activity;

    public final void run() {
        LoginDialogsActivity this_ = this.activity;
        Objects.requireNonNull(this_);
        // Exceptions from finish are swallowed; a null activity still throws from requireNonNull
        // above.
        try {
            this_.finish();
        } catch (Exception e) {
        }
    }

    public FinishActivityQuietlyTask(ConverterActivity a) {
        this.activity = a;
    }
}
