/*
 * Supplies a config variant with a fixed overlay name, default URL and ads on, plus a static test
 * for this free build. The test checks, in order, the app identity, a system marker file, a marker
 * in the app's files directory, and the feature-flag endpoint.
 */
package com.fenlerel;

import app.core2.BaseApplication;
import com.fenlerel.files.DefaultConfig;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.settings.flags.FeatureFlags;

import java.io.File;

public final class AlcatelOverlayFeature extends DefaultConfig
{
	@Override
	public String getOverlayName()
	{
		return "AlcatelOverlay";
	}

	@Override
	public String getDefaultUrl()
	{
		return "fileman_alcatel_free";
	}

	@Override
	public boolean isAdsEnabled()
	{
		return true;
	}

	public static boolean isAlcatelFree()
	{
		if(MonetizationUtils.isOurApp("fileman_alcatel_free"))
			return true;

		if(new File("/system/etc/FileCommanderAlcatel.txt").exists())
			return true;

		File sdcard = BaseApplication.get().getFilesDir();
		File mark = new File(sdcard, "FileCommanderAlcatel.txt");
		if (mark.exists())
			return true;

		String endpoint = FeatureFlags.getEndpoint();
		// A matching endpoint writes the marker file, so later calls return true at the file check
		// even if the endpoint changes. A failed create is ignored and the method still returns
		// true.
		if("fileman_alcatel_free".equalsIgnoreCase(endpoint))
		{
			if (!mark.exists())
			{
				try
				{
					mark.createNewFile();
				}
				catch (Exception e)
				{
				}
			}

			return true;
		}

		return false;
	}
}
