/*
 * Shared state and readiness for premium agitation cards. init waits for remote tags, reads the
 * close-button delay and loads the card sequence, then marks the card ready and notifies the
 * listener; a listener set afterwards is notified at once. The last close time, kept in
 * preferences, drives the onShow hiding.
 */
package agitation;

import android.content.SharedPreferences;

import com.fenlerel.registration2.types.LicenseLevel;

import app.billing.purchase.LicenseManager;
import e.k.x0.notification.ConditionsProvider;
import app.overlay.api.OverlayConfig;
import app.tags.TagManager;
import prefs.sync.PrefsUtil;

public abstract class PremiumAgitationBase implements AgitationBar {
    public final SharedPreferences preferences;
    public ConditionsProvider.ConditionsReadyListener conditionsListener;
    public Controller controller;
    public boolean conditionsReady = false;
    /**
     * Days after the last close before onShow hides the views; -1 until init reads the tag, and a
     * negative value turns the check off.
     */
    public float closeDelayDays = -1;

    public PremiumAgitationBase(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public synchronized boolean areConditionsReady() {
        // With agitation disabled the card reports ready at once, without waiting for init.
        if (!OverlayConfig.isAgitateEnabled())
            return true;

        return conditionsReady;
    }

    @Override
    public synchronized void init() {

        TagManager.runWhenReady(new Runnable() {
            @Override
            public void run() {
                closeDelayDays = TagManager.getFloat("agitateWearOutPremiumCloseButton", -1);

                ((GoPremiumShuffleAgitation) PremiumAgitationBase.this).loadCardSequence(null);

                conditionsReady = true;

                if (conditionsListener != null)
                    conditionsListener.onConditionsReady(PremiumAgitationBase.this);
            }
        }, null);

    }

    @Override
    public boolean isRunningNow() {
        // True only with premium agitation enabled, no premium, and the free license level.
        return OverlayConfig.isPremiumAgitationEnabled()
                && !LicenseManager.getInstance().isPremium()
                && LicenseLevel.free.equals(LicenseManager.getInstance().licenseInfo.level);
    }

    @Override
    public void onDismiss() {
        PrefsUtil.putLong3(preferences, "lastCloseGopremiumTime", System.currentTimeMillis());
    }

    @Override
    public void onShow() {
        if (closeDelayDays >= 0 && controller != null) {
            // With closeDelayDays 1.5 the threshold is 129,600,000 ms. A close that was never
            // recorded reads as 0, so the views are hidden.
            final boolean moreThanThresholdSinceLastClose = System.currentTimeMillis() - preferences.getLong("lastCloseGopremiumTime", 0) > closeDelayDays * (1000 * 60 * 60 * 24);
            if (moreThanThresholdSinceLastClose)
                ((AgitationBarController) controller).hideViews();
        }
    }

    @Override
    public void setAgitationBarController(Controller controller) {
        this.controller = controller;
    }

    @Override
    public synchronized void setOnConditionsReadyListener(ConditionsProvider.ConditionsReadyListener listener) {
        conditionsListener = listener;

        if (conditionsReady && listener != null)
            listener.onConditionsReady(this);
    }
}
