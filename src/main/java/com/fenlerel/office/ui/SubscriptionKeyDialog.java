package com.fenlerel.office.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.filemano.R;
import com.fenlerel.login.ILogin;
import com.fenlerel.registration2.types.LicenseLevel;

import app.billing.purchase.LicenseManager;
import app.core2.BaseApplication;
import app.share.ActivationKeyClickListener;
import app.share.ActivationKeyCompleteRunnable;

/**
 * Asks for a subscription (activation) key. The key is sent with the user's profile request
 * (ILogin.fetchProfile); the account server activates it and the licence comes back with the
 * profile. The dialog itself grants nothing: on success it reads the licence level the
 * LicenseManager then holds and closes, on failure it shows the error.
 */
public class SubscriptionKeyDialog extends AlertDialog implements ILogin.LoginCallbacks.SuccessListener {

    /** Identity of the key dialog on screen; -1 when none is shown. */
    public static int dialogId = -1;

    @Nullable
    public AppCompatEditText editText;
    /** The licence level after a successful activation; null before. */
    @Nullable
    public LicenseLevel licenseLevel;

    private TextView errorText;
    private ProgressBar progress;

    public SubscriptionKeyDialog(@NonNull Context context) {
        super(context);
        setTitle(R.string.activation_code_dlg_title);

        int pad = Math.round(context.getResources().getDisplayMetrics().density * 20);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, pad / 2, pad, 0);

        editText = new ActivationKeyEditText(context);
        content.addView(editText);

        errorText = new TextView(context);
        errorText.setVisibility(View.GONE);
        content.addView(errorText);

        progress = new ProgressBar(context);
        progress.setIndeterminate(true);
        progress.setVisibility(View.GONE);
        content.addView(progress);

        setView(content);
        // The listener is replaced in onCreate so that a click does not close the dialog.
        setButton(BUTTON_POSITIVE, context.getString(R.string.subscr_key_dlg_btn_text), (OnClickListener) null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getButton(BUTTON_POSITIVE).setOnClickListener(new ActivationKeyClickListener(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        dialogId = System.identityHashCode(this);
    }

    @Override
    protected void onStop() {
        if (dialogId == System.identityHashCode(this))
            dialogId = -1;
        super.onStop();
    }

    /** Shows msgResId (a generic activation error for -1) under the key, or hides the error. */
    public void showKeyError(boolean show, int msgResId) {
        if (!show) {
            errorText.setVisibility(View.GONE);
            return;
        }
        errorText.setText(msgResId != -1 ? msgResId : R.string.activation_error);
        errorText.setVisibility(View.VISIBLE);
    }

    /**
     * started true: the key was sent, input waits for the answer; false: the answer came, input is
     * possible again.
     */
    public void finishActivation(boolean started) {
        progress.setVisibility(started ? View.VISIBLE : View.GONE);
        if (editText != null)
            editText.setEnabled(!started);
        Button accept = getButton(BUTTON_POSITIVE);
        if (accept != null)
            accept.setEnabled(!started);
        if (started)
            showKeyError(false, -1);
    }

    @Override
    public void onSuccess() {
        BaseApplication.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                finishActivation(false);
                licenseLevel = LicenseManager.getInstance().pricingPlan.licenseLevel;
                new ActivationKeyCompleteRunnable(SubscriptionKeyDialog.this).run();
            }
        });
    }

    @Override
    public void onError(ApiException error) {
        BaseApplication.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                finishActivation(false);
                showKeyError(true, R.string.activation_error);
            }
        });
    }
}
