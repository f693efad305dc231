/*
 * Reports a one-time activation ping to the web server on a background thread. startIfNeeded
 * starts a new pinger only when the overlay asks for activation tracking, the EULA is accepted,
 * the "cc" flag in the "com.fenlerel.actcount" preferences is not set, and a strict network check
 * passes. run calls queryActivation and, if the server answers "0", sets that flag and sends a
 * "track_eula" analytics event. That stored flag is the only state linking the static check to the
 * thread, so a successful ping stops later starts.
 */
package app.billing.purchase;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.util.net.Tls12SocketFactory;

import app.actions.OverlayManager;
import app.analytics.events.Analytics;
import app.core2.BaseApplication;
import app.eula.EulaUtils;
import app.overlay.api.OverlayConfig;
import connect.login.RemoteConfig;
import com.fenlerel.util.IoUtils;
import app.about.utils.ActivityUtils;
import com.fenlerel.office.util.DialogUtils;
import app.about.utils.StringUtils;
import net.ixrino.NetworkUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class ActivationPinger extends Thread
{
	/**
	 * Seven positional placeholders, filled by String.format in queryActivation; the server base
	 * is read from RemoteConfig once, when the class loads.
	 */
	public static final String ACTIVATION_URL = RemoteConfig.getWebServerUrl() +
			"/mobile/activations.php?channel=%1$s&device=%2$s&lang=%3$s&pid=%4$d&hash=%5$s&version=%6$d&version_name=%7$s";

	public static void startIfNeeded()
	{
		boolean needToActivate = false;

		if(((OverlayManager) OverlayConfig.settings).getOverlay().shouldTrackActivation())
		{
			if(EulaUtils.isAccepted())
			{
				boolean alreadyReported = false;

				// A failure reading the preferences leaves alreadyReported false, so the ping is
				// still attempted.
				try
				{
					final SharedPreferences prefs = BaseApplication.get().getSharedPreferences("com.fenlerel.actcount", Context.MODE_PRIVATE);
					alreadyReported = prefs.getBoolean("cc", false);
				}
				catch (Throwable t)
				{
					t.printStackTrace();
				}

				if(!alreadyReported)
				{
					if(NetworkUtils.isStrictNetworkAvailable())
					{
						needToActivate = true;
					}
				}
			}
		}

		if(needToActivate)
		{
			Thread thread = new ActivationPinger();
			thread.start();
		}

	}

	public final boolean queryActivation() throws IOException
	{
		final String app = OverlayConfig.getAppName();
		final String appversion = VersionCompatibilityUtils.getInstance().getVersionName();
		final Resources res = BaseApplication.get().getResources();
		final String lang = res.getConfiguration().locale.getLanguage();
		final int pid = OverlayConfig.getIapRequestCode();
		final String forcedDeviceId = LicenseManager.getInstance().getForcedDeviceId();
		String deviceId = forcedDeviceId;
		InputStream is = null;

		String status;
		final int version = ActivityUtils.getVersionCode(null);
		final String channel = DialogUtils.getAppVersionName();

		// Values bind to the placeholders strictly by argument position, so any reordering here
		// changes which query parameter each value lands in.
		final String url = String.format(ACTIVATION_URL, app, URLEncoder.encode(appversion, "UTF-8"), lang, pid, URLEncoder.encode(deviceId, "UTF-8"), version, channel);

		final URL u = new URL(url);
		final URLConnection c = u.openConnection();

		if(c != null)
		{
			Tls12SocketFactory.forceTLSv12(c);

			try
			{
				c.setReadTimeout(10000);
				c.setConnectTimeout(15000);
				c.setDoInput(true);

				is = c.getInputStream();
				c.connect();

				// When closeIfBadResponse reports a bad response, the method returns false without
				// reading the body.
				if (MonetizationUtils.closeIfBadResponse(c, is))
					return false;

				try
				{
					status = StringUtils.readToString(is);
				}
				catch(IOException ioExc)
				{
					// A failed read becomes "-1", which is not "0", so it counts as not activated.
					status = "-1";
				}
			}
			catch (Throwable throwable)
			{
				// Failures inside the request are swallowed and give false; only exceptions raised
				// before this try, such as URL building, reach the caller.
				throwable.printStackTrace();
				return false;
			}
			finally
			{
				IoUtils.closeQuietly(is);
			}
		}
		else
		{
			// With no connection the status is empty, so the result is false.
			status = "";
		}

		// Only a body exactly equal to "0" counts as activated; every other reply, including "-1",
		// gives false.
		final boolean activated = status.equals("0");

		return activated;
	}

	@Override
	public void run()
	{
		boolean activated = false;

		try
		{
			activated = queryActivation();

			if(activated)
			{
				try
				{
					SharedPreferences.Editor prefs = BaseApplication.get().getSharedPreferences("com.fenlerel.actcount", Context.MODE_PRIVATE).edit();
					prefs.putBoolean("cc", true);
					prefs.apply();
				}
				catch (Throwable e)
				{
					// A failed write is swallowed and the event is still sent; the flag then stays
					// unset, so the next startIfNeeded pings again.
					e.printStackTrace();
				}

				Analytics.newEvent("track_eula").send();
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}
}
