/*
 * Base dialog for entering an SMS verification code. Subclasses supply the code type and the edit,
 * auto-fill and resend actions. The constructor inflates the given layout, wires up the buttons,
 * and either fills the code from the last stored SMS or registers itself with SmsReceiver. A
 * per-second Timer counts down from the stored send time and restyles the send-again button when
 * it reaches zero. handleError maps verification error codes to messages and clears the sending
 * flag; onDetachedFromWindow stops the timer and unregisters the dialog.
 */
package account.settings.dialogs;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlerel.connect.client.auth.AccountManagerUtilsKt;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.util.SmsContentUtil;
import com.fenlerel.filemano.R;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import app.core2.SmsReceiver;
import connect.login.ConnectClientManager;
import prefs.sync.PrefsUtil;

public abstract class SmsVerificationDialog extends CredentialHintDialog {

    public static final int DEFAULT_VALUE = 0;

    public String phoneNumber;

    /**
     * While true, SendSmsAgainAction skips the resend; handleError resets it to false.
     */
    public volatile boolean sending;

    /**
     * Token passed to resendValidation when a resend is requested.
     */
    public String verificationToken;

    public TextView timerView;

    /**
     * Only one countdown runs at a time, because startCountdown cancels any previous timer before
     * storing the new one.
     */
    private Timer countdownTimer;

    public SmsVerificationDialog(
            ConnectClientManager manager,
            String dialogName,
            int title,
            SignUpDialog parent,
            String phoneNumber,
            String verificationToken,
            int layout) {
        super(manager, parent, dialogName, title, false);
        this.phoneNumber = phoneNumber;
        this.verificationToken = verificationToken;
        LayoutInflater.from(this.getContext()).inflate(layout, this.container);
        View submitButton = this.findViewById(R.id.submit);
        // The submit button runs the subclass's onResendCode through ResendSmsAction, and only
        // when a network is available.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SmsVerificationDialog dialog = SmsVerificationDialog.this;
                AccountManagerUtilsKt.runIfNetworkAvailable(
                        dialog.getActivity(), new ResendSmsAction(dialog));
            }
        };
        submitButton.setOnClickListener(clickListener);
        // With no stored SMS there is no code to fill yet, so the dialog waits on SmsReceiver. The
        // weak reference keeps the static list from keeping the dialog alive.
        List receivers = SmsReceiver.receivers;
        String lastSms = PrefsUtil.getPrefs("lastReceivedSmsData")
                .getString("lastSmsKey", "");
        if (TextUtils.isEmpty(lastSms)) {
            receivers.add(new WeakReference(this));
        } else {
            // A stored SMS fills the code only when the field is empty; onAutoFillCode then lets
            // the subclass act on the filled code.
            if (TextUtils.isEmpty(this.getCode())) {
                ((EditText) this.findViewById(R.id.code_field)).setText(SmsContentUtil.extractSecretFromContent(lastSms));
                this.onAutoFillCode();
            }
        }
        this.setupButtons();
        this.timerView = (TextView) this.findViewById(R.id.timer);
        // Shows 00:00 until the countdown's first tick.
        this.updateTimer(DEFAULT_VALUE);
        // Elapsed milliseconds since the stored send time become whole seconds, and the countdown
        // starts at 241 minus those seconds; for example, 60.9 seconds gives 60 and a start of
        // 181. With no stored time, the default 0L makes the elapsed time huge and the start
        // negative, so send-again is enabled at once.
        long elapsedTime = System.currentTimeMillis() - PrefsUtil.getPrefs("lastEnteredData")
                .getLong("sendSMSTimeId", 0L);
        elapsedTime = elapsedTime / 1000L;
        elapsedTime = 241 - (int) elapsedTime;
        this.startCountdown((int) elapsedTime);
    }

    public String getCode() {
        return ((EditText) this.findViewById(R.id.code_field)).getText().toString();
    }

    public abstract void onEditPhoneNumber();

    public abstract int getCodeType();

    public abstract void onAutoFillCode();

    public abstract void onResendCode();

    /**
     * Send-again runs SendSmsAgainAction only when a network is available; edit-number defers to
     * the subclass.
     */
    public void setupButtons() {
        View tv = this.findViewById(R.id.send_sms_again);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SmsVerificationDialog dialog = SmsVerificationDialog.this;
                AccountManagerUtilsKt.runIfNetworkAvailable(
                        dialog.getActivity(), new SendSmsAgainAction(dialog));
            }
        };
        tv.setOnClickListener(clickListener);
        tv = this.findViewById(R.id.edit_phone_number);
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SmsVerificationDialog.this.onEditPhoneNumber();
            }
        };
        tv.setOnClickListener(clickListener);
    }

    /**
     * sending is cleared first so that a resend is allowed again after any error. Expired codes
     * and expired reset tokens offer a resend action through ValidateRunnable. Unlisted codes go
     * to the generic handleError unless silent.
     */
    public void handleError(ApiErrorCode code, boolean silent) {
        this.sending = false;
        if (code == ApiErrorCode.invalidAccountSecret) {
            this.showMessage(R.string.invalid_verification_code);
        } else if (code == ApiErrorCode.expiredAccountSecret) {
            this.showMessageWithAction(R.string.expired_verification_code, R.string.resend_sms,
                    new ValidateRunnable(this));
        } else if (code == ApiErrorCode.resetPasswordTokenExpired) {
            this.showMessageWithAction(R.string.reset_code_expired, R.string.resend_sms,
                    new ValidateRunnable(this));
        } else if (code == ApiErrorCode.invalidResetPasswordToken) {
            this.showMessage(R.string.invalid_password_reset_code);
        } else {
            if (silent) {
                return;
            }

            this.handleError(code);
        }
    }

    /**
     * Formats seconds as mm:ss; for example, 125 gives 02:05. The modulo 3600 drops hours, so 3725
     * also shows 02:05. Posting to the view puts the update on the UI thread, which matters
     * because the countdown calls this from its Timer thread.
     */
    public final void updateTimer(final int variable) {
        String text = String
                .format(Locale.getDefault(), "%02d:%02d",
                        new Object[]{variable % 3600 / 60, variable % 60});
        View view = this.timerView;
        Runnable task = new SetTextTask(this, text);
        view.post(task);
    }

    /**
     * A negative start means the wait is already over: the button is enabled, bold and in the
     * enabled color right away. Otherwise it is disabled, in normal style and in the disabled
     * color.
     */
    public final void startCountdown(final int variable) {
        final TextView sendAgainView = (TextView) this.findViewById(R.id.send_sms_again);
        boolean enabled = variable < 0;
        sendAgainView.setEnabled(enabled);
        int style = variable < 0 ? 1 : 0;
        sendAgainView.setTypeface((Typeface) null, style);
        TypedValue enabledValue = new TypedValue();
        // Both theme colors are resolved now and captured by the timer task, which needs the
        // enabled color when time runs out.
        this.getContext().getTheme().resolveAttribute(R.attr.mscDialogTextBtnColor, enabledValue, true);
        final int enabledColor = enabledValue.data;
        TypedValue disabledValue = new TypedValue();
        this.getContext().getTheme().resolveAttribute(R.attr.msConnectDialogDisableBtnColor, disabledValue, true);
        final int disabledColor = disabledValue.data;

        sendAgainView.setTextColor(enabled ? enabledColor : disabledColor);
        if (this.countdownTimer != null) {
            this.countdownTimer.cancel();
        }
        final Timer timer = new Timer();
        this.countdownTimer = timer;
        // Ticks start immediately and then repeat every second, and each tick decrements first. A
        // start of 3 shows 00:02, 00:01 and 00:00 over about two seconds, then finishes.
        timer.scheduleAtFixedRate(new TimerTask() {
            int remaining;

            {
                this.remaining = variable;
            }

            @Override
            public void run() {
                SmsVerificationDialog.this.updateTimer(--this.remaining);

                // At zero or below, the display is pinned to 00:00, the timer stops itself, and
                // TextStyleTask is posted to the button with the enabled color.
                if (this.remaining <= 0) {
                    SmsVerificationDialog.this.updateTimer(0);
                    timer.cancel();
                    TextView view = sendAgainView;
                    Runnable task = new TextStyleTask(view, enabledColor);
                    view.post(task);
                }

            }
        }, 0L, 1000L);
    }

    @Override
    public void onDetachedFromWindow() {
        // Stops the countdown so it no longer posts updates to a detached view.
        if (this.countdownTimer != null) {
            this.countdownTimer.cancel();
        }
        // Drops entries in SmsReceiver.receivers that refer to this dialog.
        for (int i = 0; i < SmsReceiver.receivers.size(); ++i) {
            if (SmsReceiver.receivers.get(i).get() == this) {
                SmsReceiver.receivers.remove(i);
            }
        }
    }
}
