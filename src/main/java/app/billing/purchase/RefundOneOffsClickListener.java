/*
 * On click, calls a method named "refundOneOffs" on a class given by name through
 * ErrorUtils.invokeReflectiveMethod. It passes a listener that ignores the result, so the click
 * gives no feedback of its own.
 */
package app.billing.purchase;

import android.view.View;

import app.errors.ErrorUtils;

import java.io.File;

/**
 * Implementation of {@link View.OnClickListener} for "Refund One-offs" option.
 */
public final class RefundOneOffsClickListener implements View.OnClickListener {

    public static final RefundOneOffsClickListener INSTANCE = new RefundOneOffsClickListener();

    @Override
    public void onClick(View v) {
        // static read, value unused
        File paymentsDir = DebugPaymentsDialog.paymentsDir;
        ErrorUtils.invokeReflectiveMethod(
                "refundOneOffs",
                NoOpRequestListener.INSTANCE,
                "com.fenlerel.registration2.HuaweiInApp"
        );
    }
}
