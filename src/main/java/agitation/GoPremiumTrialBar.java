/*
 * Offers a premium trial prompt through the agitation bar. init decides whether the entry runs at
 * all. isValidForAgitationBar applies license, eligibility, activity and wear-out timer checks.
 * onShow launches or queues the trial screen, stores the launch time in the prefsGoPremiumTrial
 * preferences and ends the run. Later validity checks measure the wear-out timer from that stored
 * launchedTimestamp.
 */
package agitation;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.fenlerel.files.GoPremium.GoPremiumFC;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.office.ui.SubscriptionKeyDialog;

import app.backup.PopupManager;
import app.billing.purchase.LicenseManager;
import app.files.PermissionUtils;
import app.about.ActivityPopup;
import e.k.x0.notification.ConditionsProvider;
import app.overlay.api.OverlayConfig;
import prefs.sync.PrefsUtil;
import app.prinevan.FileHelpers;
import app.tags.TagManager;

public class GoPremiumTrialBar implements AgitationBarView
{
    public ConditionsProvider.ConditionsReadyListener conditionsListener = null;
    public AgitationBar.Controller controller = null;
    public boolean running = false;
    public boolean conditionsReady = false;
    public boolean eligible = false;
    /**
     * Holds launchedTimestamp, which the wear-out timer in isValidForAgitationBar reads.
     */
    public final SharedPreferences prefs = PrefsUtil.getPrefs("prefsGoPremiumTrial");

    @Override
    public void init()
    {
        // The entry runs only when the license can still be upgraded and the trial popup config is
        // non-empty.
        running = LicenseManager.getInstance().getLicenseChecker().canUpgradeToPremium() &&
                !TextUtils.isEmpty(MonetizationUtils.getTrialPopupConfig());
    }

    @Override
    public void onShow()
    {
        // This is recorded before the controller check, so the wear-out timer restarts even when
        // nothing is launched.
        PrefsUtil.putLong3(prefs, "launchedTimestamp", System.currentTimeMillis());

        if (controller != null)
        {
            Activity activity = ((AgitationBarController) controller).activity;
            PopupManager popupManager = FileHelpers.toMediaItem(activity);

            boolean enabled = MonetizationUtils.enabled;
            // The request code passed to the trial screen depends on the showInterstitialAdAppOpen
            // tag.
            int requestCode = TagManager.getBooleanOrDefault("showInterstitialAdAppOpen", false) ?
                    1030 :
                    1029;
            // Without a popup manager the trial screen starts directly; otherwise it is queued on
            // the manager as an ActivityPopup.
            if (popupManager == null)
            {
                GoPremiumFC.start(activity, "Auto prompt for trial", null, false,
                        requestCode, null, null);
            }
            else
            {
                popupManager.enqueue(new ActivityPopup(new TrialPromptListener(this, activity, requestCode), activity));
            }

            ((AgitationBarController) controller).dismiss();
        }
        // Clearing running makes isRunningNow and isValidForAgitationBar return false until init
        // runs again.
        running = false;
    }

    @Override
    public boolean isRunningNow()
    {
        return running;
    }

    @Override
    public String getActionButtonText()
    {
        return null;
    }

    @Override
    public void onBindView(@NonNull ViewGroup root)
    {

    }

    @Override
    public CharSequence getMessage()
    {
        return null;
    }

    @Override
    public void onClick()
    {
    }

    @Override
    public void onDismiss()
    {
    }

    @Override
    public boolean isValidForAgitationBar()
    {
        // The checks run in order: an upgrade is still possible, init set running, eligible is
        // set, then the activity checks. Any failure returns false before the timer is read.
        if (!LicenseManager.getInstance().getLicenseChecker().canUpgradeToPremium())
            return false;
        if (!running)
            return false;
        int dialogId = SubscriptionKeyDialog.dialogId;
        OverlayConfig.isSubscriptionActive();
        if (!eligible)
            return false;
        if (controller != null)
        {
            Activity activity = ((AgitationBarController) controller).activity;

            // An activity acting as a permission gate that reports allowed suppresses the prompt,
            // and so does an intent that carries data or has no action.
            if (activity instanceof PermissionUtils.PermissionGate && ((PermissionUtils.PermissionGate) activity).isAllowed())
            {
                return false;
            }
            if (activity != null)
            {
                Intent intent = activity.getIntent();
                if (intent.getData() != null || intent.getAction() == null)
                    return false;
            }
        }
        // A negative timer, including the -1 default, falls through to false. A timer of 0 passes
        // at once. A positive value needs that many days since launchedTimestamp; for example, 2
        // days is 2 × 86,400,000 = 172,800,000 ms. With no stored timestamp the default 0 makes
        // the elapsed time the whole current epoch time, so any positive timer passes.
        float timer = TagManager.getFloat("trialPopupWearOutTimer", -1f);
        if (timer >= 0)
        {
            if (timer == 0) return true;
            long launchedTimestamp = prefs.getLong("launchedTimestamp", 0);
            // timer is in days
            if ((System.currentTimeMillis() - launchedTimestamp) > (timer * 8.64E7F))
                return true;
        }

        return false;
    }

    @Override
    public void refresh()
    {
    }

    @Override
    public void setAgitationBarController(AgitationBar.Controller controller)
    {
        this.controller = controller;
    }

    @Override
    public void setOnConditionsReadyListener(ConditionsProvider.ConditionsReadyListener listener)
    {
        conditionsListener = listener;
        if (conditionsListener != null)
        {
            // The listener is notified immediately, even while conditionsReady is still false.
            conditionsListener.onConditionsReady(this);
        }
    }

    @Override
    public boolean areConditionsReady()
    {
        return conditionsReady;
    }
}
