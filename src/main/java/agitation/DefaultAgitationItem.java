/*
 * Last-resort candidate card that is always ready and has no text or click behaviour. It is valid
 * only when ads are enabled and the cards banner mode is on. When shown, it marks the controller's
 * skeletonFlag TRUE and dismisses the bar at once. It reports readiness twice, once when its
 * listener is set and again from init.
 */
package agitation;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.ads.AdUtils;
import app.ads.SmartAdFactory;
import e.k.x0.notification.ConditionsProvider;

public class DefaultAgitationItem implements AgitationBarView {
    public ConditionsProvider.ConditionsReadyListener conditionsListener = null;
    public AgitationBar.Controller agitationController = null;

    @Override
    public boolean areConditionsReady() {
        return true;
    }

    @Override
    public String getActionButtonText() {
        return null;
    }

    @Override
    public CharSequence getMessage() {
        return null;
    }

    @Override
    public void init() {
        ConditionsProvider.ConditionsReadyListener conditionsReadyListener = this.conditionsListener;
        if (conditionsReadyListener != null) {
            conditionsReadyListener.onConditionsReady(this);
        }
    }

    /**
     * Depends on the ads flag alone, unlike isValidForAgitationBar.
     */
    @Override
    public boolean isRunningNow() {
        return AdUtils.isAdsEnabled();
    }

    @Override
    public boolean isValidForAgitationBar() {
        return SmartAdFactory.isCardsBanner() && AdUtils.isAdsEnabled();
    }

    @Override
    public void onBindView(@NonNull ViewGroup viewGroup) {
    }

    @Override
    public void onClick() {
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void onShow() {
        AgitationBar.Controller controller = this.agitationController;
        if (controller != null) {
            if (controller instanceof AgitationBarController) {
                ((AgitationBarController) controller).skeletonFlag = Boolean.TRUE;
            }
            ((AgitationBarController) controller).dismiss();
        }
    }

    @Override
    public void refresh() {
    }

    @Override
    public void setAgitationBarController(AgitationBar.Controller controller) {
        this.agitationController = controller;
        // Without cards banner mode, skeletonFlag is set to FALSE as soon as the card is wired,
        // before any selection.
        if (!SmartAdFactory.isCardsBanner()) {
            AgitationBar.Controller controller2 = this.agitationController;
            if (controller2 instanceof AgitationBarController) {
                ((AgitationBarController) controller2).skeletonFlag = Boolean.FALSE;
            }
        }
    }

    @Override
    public void setOnConditionsReadyListener(ConditionsProvider.ConditionsReadyListener conditionsReadyListener) {
        this.conditionsListener = conditionsReadyListener;
        if (conditionsReadyListener != null) {
            conditionsReadyListener.onConditionsReady(this);
        }
    }
}
