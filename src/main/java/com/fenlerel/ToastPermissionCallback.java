/*
 * Base permission callback that, when its flag allows, toasts the denied message from the
 * application context on denial. It then always forwards the result to onResult2.
 */
package com.fenlerel;

import app.about.BooleanCallback;
import android.widget.Toast;

import app.core2.BaseApplication;
import com.fenlerel.office.resources.R;

public abstract class ToastPermissionCallback implements BooleanCallback
{
	protected boolean showToastOnDenied = true;

	public ToastPermissionCallback()
	{
		this(true);
	}
	public ToastPermissionCallback(boolean showToast)
	{
		showToastOnDenied = showToast;
	}

	@Override
	public final void onResult(boolean granted)
	{
		if (!granted && showToastOnDenied)
		{
			String message =  BaseApplication.get().getString(R.string.permission_not_granted_msg);
			Toast.makeText(BaseApplication.get(), message, Toast.LENGTH_SHORT).show();
		}

		// onResult2 is called for both outcomes, so subclasses must check granted themselves.
		onResult2(granted);
	}

	public abstract void onResult2(boolean granted);
}
