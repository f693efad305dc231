/*
 * Launches onboarding from the agitation bar. init marks the entry running and reports conditions
 * ready. onShow starts OnBoardingActivity only when the host activity is a
 * NorveTroBrowserWithDrawer, then dismisses the bar and clears running. Validity depends on sync
 * being off, the permission gate and MonetizationUtils.checkInitialSplashPopup(false).
 */
package agitation;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.files.onboarding.OnBoardingActivity;
import com.fenlerel.monetization.MonetizationUtils;

import app.files.PermissionUtils;
import e.k.x0.notification.ConditionsProvider;
import app.overlay.api.OverlayConfig;

public class OnBoardingAgitation implements AgitationBarView
{
    public ConditionsProvider.ConditionsReadyListener conditionsListener = null;
    public AgitationBar.Controller controller = null;
    public boolean running = false;

    @Override
    public void init()
    {
        // running is set before the callback, so the listener already sees isRunningNow as true.
        running = true;
        if(conditionsListener != null)
        {
            conditionsListener.onConditionsReady(this);
        }
    }

    @Override
    public void onShow()
    {
        if (controller != null)
        {
            Activity activity = ((AgitationBarController) controller).activity;
            if(activity instanceof NorveTroBrowserWithDrawer)
            {
                Intent intent = new Intent(activity.getBaseContext(), OnBoardingActivity.class);
                // The onboarding screen receives the host intent's action and a fixed started-from
                // value, and is started with request code 4.
                intent.putExtra("EXTRA_RESULT_ACTION", activity.getIntent().getAction());
                intent.putExtra("EXTRA_STARTED_FROM", "InitialSplashFeature");
                PermissionUtils.startActivityForResultSafe(activity,
                        intent, 4, null);
            }

            ((AgitationBarController) controller).dismiss();
        }
        // running is cleared whether or not an activity was launched, so isRunningNow stays false
        // until init runs again.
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
    public void onDismiss()
    {
    }

    @Override
    public boolean isValidForAgitationBar()
    {
        // Enabled sync or an allowed permission gate rules onboarding out.
        // setAgitationBarController must have been called first, because the activity is read
        // through the controller.
        if (OverlayConfig.isSyncEnabled())
            return false;
        if (((AgitationBarController)controller).activity instanceof PermissionUtils.PermissionGate && ((PermissionUtils.PermissionGate)((AgitationBarController)controller).activity).isAllowed())
            return false;

        return MonetizationUtils.checkInitialSplashPopup(false);
    }

    @Override
    public void refresh()
    {
    }

    @Override
    public CharSequence getMessage()
    {
        return null;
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
        // Notifies at once, since conditions are always ready for this entry.
        if(conditionsListener != null)
        {
            conditionsListener.onConditionsReady(this);
        }
    }

    @Override
    public boolean areConditionsReady()
    {
        return true;
    }

    @Override
    public void onBindView(@NonNull ViewGroup root)
    {

    }

    @Override
    public void onClick()
    {

    }
}
