/*
 * Sets its own flag after the base onDestroy returns and reports that flag from isDestroyed;
 * assertSubclass throws AssertionError for any other activity type.
 */
package com.fenlerel.android;

import android.app.Activity;
import androidx.appcompat.app.AppCompatActivity;

public class DestroyableActivity extends AppCompatActivity
{
	private boolean rip;

	public static void assertSubclass(Activity c)
	{
		if (!(c instanceof DestroyableActivity))
			throw new AssertionError();
	}

	@Override
	public boolean isDestroyed()
	{
            return rip;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		rip = true;
	}
}
