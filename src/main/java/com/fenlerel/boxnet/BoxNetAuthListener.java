/*
 * Delivers the outcome of BoxNetClient.authenticate to a thread blocked in waitForAuth. Each
 * callback records its result on the client while holding the client's monitor, as a cancel flag,
 * a token or error text, then calls notifyAll and finishes the host activity.
 */
package com.fenlerel.boxnet;

import android.app.Activity;

import com.box.boxjavalibv2.BoxClient;
import com.box.boxjavalibv2.dao.BoxOAuthToken;
import com.box.boxjavalibv2.exceptions.AuthFatalFailureException;

public final class BoxNetAuthListener implements BoxNetClient.AuthListener
{
	final BoxNetClient netClient;
	final Activity hostActivity;

	public BoxNetAuthListener(final BoxNetClient client, final Activity activity)
 {
		super();
		netClient = client;
		hostActivity = activity;
	}

	@Override
	public void onAuthCancelled(final Activity act)
 {
		synchronized (netClient)
 {
			netClient.authState.value = true;
			netClient.notifyAll();
			hostActivity.finish();
		}
		
	}

	@Override
	public void onAuthSuccess(BoxClient boxclient, final String acctName,
			final int requestCode, final Activity act)
 {
		synchronized (netClient)
 {
			// Only an exact match with the account name stores the token. Another login, or a null
			// one after a failed user lookup, stores nothing but still wakes the waiter.
			final String name = netClient.account.getName();
			//Ensure that the new account is valid:
			if (name.equals(acctName))
			{
				BoxOAuthToken tempToken;
				try
				{
					tempToken = boxclient.getAuthData();
				}
				catch (AuthFatalFailureException e)
				{
					tempToken = null;
					e.printStackTrace();
				}
				netClient.authToken = tempToken;
				netClient.account.saveToken(netClient.authToken);
			}
			netClient.notifyAll();
			hostActivity.finish();
		}
	}

	@Override
	public void onAuthError(final String error, final Activity act)
 {
		synchronized (netClient)
 {
			netClient.errors.append(error);
			netClient.notifyAll();
			hostActivity.finish();
		}
	}
}
