/*
 * Agitation card that never qualifies for the bar. Its display methods return null or false or do
 * nothing, and it only stores the controller and the listener it is given.
 */
package agitation;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import e.k.x0.notification.ConditionsProvider;

/**
 * Agitation card that shows nothing
 */
public class NullAgitationCard implements AgitationBarView
{
	public ConditionsProvider.ConditionsReadyListener conditionsListener = null;
	public Boolean conditionsReady = null;
	public AgitationBar.Controller controller = null;

	public String getActionButtonText()
	{
		return null;
	}
	public void onDismiss(){}
	public boolean isValidForAgitationBar() {return false;}
	public CharSequence getMessage(){return null;}
	public void onShow(){}
	public boolean isRunningNow(){return false;}
	public void refresh(){}
	public void onClick(){}
	public void onBindView(@NonNull ViewGroup v){}
	public void init() {}

	@Override
	public void setAgitationBarController(AgitationBar.Controller controller)
	{
		this.controller = controller;
	}

	/**
	 * A non-null listener is called back at once, inside this call, with this card as the
	 * argument.
	 */
	public void setOnConditionsReadyListener(ConditionsProvider.ConditionsReadyListener listener)
	{
		this.conditionsListener = listener;
		if (listener != null)
			listener.onConditionsReady(this);
	}

	public boolean areConditionsReady()
	{
		return Boolean.FALSE.equals(conditionsReady);
	}
}
