/*
 * Saves the current credit count in the background when permission is granted, and does nothing
 * when it is denied.
 */
package app.billing.credit;

import app.core.PermissionCallback;

public class CreditCallback extends PermissionCallback {
    public final ConversionCredits owner;

    public CreditCallback(ConversionCredits owner) {
        this.owner = owner;
    }

    @Override
    public void handleResult(boolean result) {
        if (result) {
            owner.new SaveCreditsTask().execute(ConversionCredits.credits);
        }
    }
}
