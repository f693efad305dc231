/*
 * Shows a rate dialog through the agitation bar when its nullable enabled flag is true. The flag
 * has three states: null means conditions are not ready yet, true makes the entry both running and
 * valid, and false makes it neither. On show it opens the dialog over the controller's activity
 * and dismisses the bar; the other lifecycle hooks do nothing.
 */
package agitation;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.ui.compat.dialog.RateDialog;
import e.k.x0.notification.ConditionsProvider;
import com.fenlerel.office.util.DialogUtils;

public class ConditionalAgitation implements AgitationBarView
{
    public ConditionsProvider.ConditionsReadyListener conditionsListener = null;
    /**
     * areConditionsReady reports true as soon as this holds any value, even false.
     */
    public Boolean enabled = null;
    public AgitationBar.Controller controller = null;

    public interface Listener
    {
    }

    @Override
    public void init()
    {
    }

    @Override
    public boolean isRunningNow()
    {
        return Boolean.TRUE.equals(enabled);
    }

    @Override
    public void onShow()
    {
        // Nothing happens without a controller, and the casts mean any controller set here must be
        // an AgitationBarController.
        if (controller != null)
        {
            RateDialog rateDialog = new RateDialog(
                    ((AgitationBarController) controller).activity, null);
            DialogUtils.showSafely(rateDialog);
            ((AgitationBarController) controller).dismiss();
        }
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
        return Boolean.TRUE.equals(enabled);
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
        // The listener is called back at once, even while enabled is still null.
        if(conditionsListener != null)
        {
            conditionsListener.onConditionsReady(this);
        }
    }

    @Override
    public boolean areConditionsReady()
    {
        return enabled != null;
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
