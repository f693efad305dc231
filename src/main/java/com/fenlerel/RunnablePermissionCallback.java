/*
 * Adapts a Runnable to a permission callback: the runnable runs on grant, and a denial shows a
 * short toast with the permission-denied message instead.
 */
package com.fenlerel;

import app.about.BooleanCallback;
import android.content.Context;
import android.widget.Toast;

import com.fenlerel.office.resources.R;

@Deprecated
public final class RunnablePermissionCallback implements BooleanCallback
{
	private Runnable runnable;
	protected Context context;
	private boolean suppressToast;

	public RunnablePermissionCallback(Runnable permissionRunnable, Context context)
	{
		this.runnable = permissionRunnable;
		this.context = context;
		suppressToast = false;
	}

	public RunnablePermissionCallback(Runnable permissionRunnable, Context context, byte marker)
	{
		this.runnable = permissionRunnable;
		this.context = context;
		suppressToast = false;
	}

	@Override
	public final void onResult(boolean granted)
	{
		// Both constructors leave suppressToast false, so a denial shows the toast and skips the
		// runnable. The context must be non-null for getString.
		if (!granted && !suppressToast)
		{
			String message =  context.getString(R.string.permission_not_granted_msg);
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
		else
			runnable.run();
	}
}
