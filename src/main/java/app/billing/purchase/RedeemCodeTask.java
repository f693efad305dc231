/*
 * Redeems a license key against the web server on its own thread and reports to an
 * ActivationListener. sendRedeemRequest builds a GET URL from the key, product id, optional imei
 * and hash, check flag, key type and registration fields, then reads two lines: a response code
 * and a valid period. A code from 0 to 9 goes to onLicenseResult; any other outcome goes to
 * onError unless canceled is set. Exceptions thrown out of the request reach run, which sends them
 * to onError, or to onCancel2 if canceled was set meanwhile. All listener callbacks run on this
 * worker thread.
 */
package app.billing.purchase;

import android.accounts.NetworkErrorException;

import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.util.net.Tls12SocketFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import app.activation.RegistrationDialog;
import app.errors.ErrorUtils;
import app.logging.Logger2;
import app.overlay.api.OverlayConfig;
import connect.login.RemoteConfig;
import com.fenlerel.util.IoUtils;

public class RedeemCodeTask extends Thread
{
	public ActivationListener listener;
	public String key;
	public String imei;
	public String hash;
	public boolean check;
	public int keyType;
	/**
	 * Volatile so another thread can set it; it is checked before every listener callback. run
	 * resets it to false at start, so setting it before start has no effect.
	 */
	public volatile boolean canceled;
	/**
	 * Set true before the request is sent and cleared only when a code from 0 to 9 arrives.
	 */
	public boolean hasError;

	/**
	 * The key and pid are substituted by position; the key is URL-encoded first.
	 */
	public static final String REDEEM_URL = RemoteConfig.getWebServerUrl() + "/officesuitepro_keys2.php?key=%1$s&pid=%2$d&platform=16";
	public static final String REDEEM_TMP_URL = RemoteConfig.getWebServerUrl() + "/officesuitepro_keys2_tmp.php?key=%1$s&pid=%2$d&platform=16";

	public RedeemCodeTask(ActivationListener listener, String key, String imei, String hash, boolean check, int keyType)
	{
		this.listener = listener;
		this.key = key;
		this.imei = imei;
		this.hash = hash;
		this.check = check;
		this.keyType = keyType;
	}

	public final void sendRedeemRequest() throws IOException
	{
		String encodedKey = URLEncoder.encode(key, "UTF-8");
		int pid = OverlayConfig.getIapRequestCode();
		String urlString = String.format(REDEEM_URL, encodedKey, pid);

		// Optional parameters are appended only when non-null.
		if(imei != null)
		{
			String encodedImei = URLEncoder.encode(imei, "UTF-8");
			urlString = urlString + "&imei=" + encodedImei;
		}
		
		if(hash != null)
		{
			String encodedHash = URLEncoder.encode(hash, "UTF-8");
			urlString = urlString + "&hash=" + encodedHash;

			String encodedHash2 = URLEncoder.encode(hash, "UTF-8");
		}
		
		if(check)
		{
			urlString = urlString + "&check=true";
		}

		// Key types 0, 1 and 2 map to pro, premium and pp; any other value adds no keyType
		// parameter.
		if(keyType == 0)
		{
			urlString = urlString + "&keyType=pro";
		}
		else if(keyType == 1)
		{
			urlString = urlString + "&keyType=premium";
		}
		else if(keyType == 2)
		{
			urlString = urlString + "&keyType=pp";
		}
		// Appends device and registration fields that buildRegistrationUrl fills into this
		// template.
		urlString = urlString + "&" + RegistrationDialog.buildRegistrationUrl(
				"lang=%1$s&country=%2$s&device=%3$s&manufacturer=%4$s&version=%5$d&version_name=%7$s&channel=%8$s&operator=%9$s&hasRegistration=%10$s&registered=%11$s&expiredDays=%12$d",
				"");

		URL url = new URL(urlString);
		// Only the path is logged, so the query string carrying the key, imei and hash is left out
		// of the log.
		Logger2.log(3, "Redeem code:", "url: " + url.getPath());

		URLConnection urlConnection = url.openConnection();
		Tls12SocketFactory.forceTLSv12(urlConnection);

		// Assumed failed until a valid code is parsed, so any path that never reaches one ends in
		// onError below.
		hasError = true;
		if (urlConnection != null)
		{
			String strValidPeriod = null;
			BufferedReader bufferedReader = null;
			InputStream is;
			try
			{
				is = urlConnection.getInputStream();
			}
			catch (Throwable e)
			{
				// Connection failures are rethrown as an IOException carrying the ErrorUtils
				// message; run then routes it to onError or onCancel2.
				String errFromServer = ErrorUtils.getErrorMessage(e, null, null);
				throw new IOException(errFromServer);
			}

			// On a bad response nothing is read, and hasError stays true.
			if (!MonetizationUtils.closeIfBadResponse(urlConnection, is))
			{
				String strResponseCode = null;

				try
				{
					// If reading fails after the first line, the code is kept and validPeriod
					// stays -1.
					bufferedReader = new BufferedReader(new InputStreamReader(is));
					strResponseCode = bufferedReader.readLine();
					strValidPeriod = bufferedReader.readLine();
				}
				catch(IOException e)
				{
					// keep whatever lines were read
				}
				finally
				{
					IoUtils.closeQuietly(bufferedReader);
					IoUtils.closeQuietly(is);
				}

				// -1 marks a missing or unparsable line; a code of -1 falls outside 0 to 9 and
				// becomes an error.
				int responseCode = -1;
				int validPeriod = -1;

				if(strResponseCode != null)
				{
					try
					{
						responseCode = Integer.parseInt(strResponseCode);
					}
					catch(Throwable e)
					{
						e.printStackTrace();
						responseCode = -1;
					}
				}

				if(strValidPeriod != null)
				{
					try
					{
						validPeriod = Integer.parseInt(strValidPeriod);
					}
					catch(Throwable e)
					{
						e.printStackTrace();
						validPeriod = -1;
					}
				}

				// For example, a body "2\n30" gives onLicenseResult(2, 30), while "12", "-1" or
				// "abc" ends in onError.
				if(	   0 <= responseCode 
					&& responseCode <= 9)
				{
					hasError = false;

					// When canceled, neither a result nor an error is reported.
					if(!canceled)
					{
						Logger2.log(3, "Redeem code:",
							"onResult: licenseType: " + responseCode + " validPeriod:" + validPeriod);

						if(listener != null)
						{
							listener.onLicenseResult(responseCode, validPeriod);
						}
					}
				}
			}
		}

		if(hasError && !canceled)
		{
			Logger2.log(3, "Redeem code:",
				"onError: _error:" + hasError + " _canceled:" + canceled);
			if(listener != null)
			{
				listener.onError(new NetworkErrorException("Activation failed."));
			}
		}
	}

	@Override
	public void run()
	{
		canceled = false;
		hasError = false;

		try
		{
			sendRedeemRequest();
		}
		catch (Throwable e)
		{
			// This also catches exceptions thrown by the listener's own callbacks inside
			// sendRedeemRequest, so such a failure is reported again through onError.
			if(canceled)
			{
				if(listener != null)
				{
					listener.onCancel2();
				}
			}
			else
			{
				if(listener != null)
				{
					listener.onError(e);
				}
			}
		}
	}
}
