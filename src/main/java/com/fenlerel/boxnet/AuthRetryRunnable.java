/*
 * Runnable that reopens the sign-in dialog by calling BoxNetClient.authenticate with the stored
 * activity and listener and a fixed request code.
 */
package com.fenlerel.boxnet;

import android.app.Activity;

public final class AuthRetryRunnable implements Runnable
{
	final BoxNetClient client;
	final Activity hostActivity;
	final BoxNetClient.AuthListener listener;
	
	public AuthRetryRunnable(final BoxNetClient netClient, final Activity activity, final BoxNetClient.AuthListener authListener)
	{
		super();
		this.client = netClient;
		this.hostActivity = activity;
		this.listener = authListener;
	}

	@Override
	public void run()
	{
		final Activity act = hostActivity;
		BoxNetClient.authenticate(act, listener, 302);
	}
}
