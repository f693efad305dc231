/*
 * Carries licence changes from any sender to in-app listeners over a shared broadcast manager.
 * sendLicenseChanged packs the premium flag and pricing-plan fingerprint into an intent. Each
 * receiver that has called register unpacks them in onReceive and hands them to its listener.
 */
package app.billing.purchase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenlerel.connect.BroadcastHelper;

import app.core2.BaseApplication;

public class LicenseChangeReceiver extends BroadcastReceiver {

    /**
     * Built from the package name when the class loads, so the application instance must already
     * exist by then.
     */
    public static final String ACTION_LICENSE_CHANGED = BaseApplication.get().getPackageName() + ".LICENSE_CHANGED";
    public static final String EXTRA_LICENSE_TYPE = BaseApplication.get().getPackageName() + "LICENSE_TYPE";
    public static final String EXTRA_PRICING_PLAN_FINGERPRINT = BaseApplication.get().getPackageName() + "PRICING_PLAN_FINGERPRINT";
    public LicenseChangeListener listener;

    public interface LicenseChangeListener {
        void onLicenseChanged(boolean premium, int pricingPlan);
    }

    public LicenseChangeReceiver(LicenseChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Tells every registered receiver that the licence changed.
     */
    public static void sendLicenseChanged(boolean premium, int pricingPlanFingerprint) {
        Intent intent = new Intent(ACTION_LICENSE_CHANGED);
        intent.putExtra(EXTRA_LICENSE_TYPE, premium);
        intent.putExtra(EXTRA_PRICING_PLAN_FINGERPRINT, pricingPlanFingerprint);
        BroadcastHelper.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Without this call the receiver gets no broadcasts; it listens only for the licence-changed
     * action.
     */
    public void register() {
        IntentFilter filter = new IntentFilter(ACTION_LICENSE_CHANGED);
        BroadcastHelper.broadcastManager.registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no listener the broadcast is dropped; missing extras read as false and -1.
        if (listener != null) {
            boolean premium = intent.getBooleanExtra(EXTRA_LICENSE_TYPE, false);
            int pricingPlan = intent.getIntExtra(EXTRA_PRICING_PLAN_FINGERPRINT, -1);
            listener.onLicenseChanged(premium, pricingPlan);
        }
    }
}
