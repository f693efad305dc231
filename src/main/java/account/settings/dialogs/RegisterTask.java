package account.settings.dialogs;

import com.fenlerel.connect.client.utils.ThrowingTask;

/**
 * Adapts SignUpForm.register to ThrowingTask so registration can run where a task is expected; any
 * throwable propagates.
 */
public class RegisterTask implements ThrowingTask {
    public final SignUpForm form;

    public RegisterTask(SignUpForm form) {
        this.form = form;
    }

    @Override
    public void execute() throws Throwable {
        form.register();
    }
}
