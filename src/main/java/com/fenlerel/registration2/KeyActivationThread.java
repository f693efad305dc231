/*
 * Sends a product key to the activation server on a separate thread and reports the outcome to an
 * ActivationCallback. run() builds a GET URL from the key, the build number, an optional imei and
 * hash, a check flag, the key type and the registration parameters, opens it over TLS 1.2, and
 * reads two lines: a result code and a day count. A code from 0 to 9 goes to onResult. A null
 * connection, an error response or any other code goes to onError with a generic
 * NetworkErrorException. An exception goes to onCancelled if cancelled was set, and otherwise to
 * onError with that exception.
 */
package com.fenlerel.registration2;

import android.accounts.NetworkErrorException;

import app.core2.BaseApplication;
import connect.login.ConnectConfig;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.office.exceptions.ErrorDialogs;
import app.activation.RegistrationDialog;
import com.fenlerel.settings.flags.FeatureFlags;
import com.fenlerel.util.IoUtils;
import com.fenlerel.util.net.Tls12SocketFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public final class KeyActivationThread extends Thread
{
  /**
   * %1$s takes the URL-encoded key and %2$d takes the build number.
   */
  private static final String keyUrlFormat = ConnectConfig.getApiUrl() + "/officesuitepro_keys2.php?key=%1$s&pid=%2$d&platform=16";
  /**
   * Takes the same parameters as keyUrlFormat; it is used in its place when onlyCheck is set.
   */
  private static final String tmpKeyUrlFormat = ConnectConfig.getApiUrl() + "/officesuitepro_keys2_tmp.php?key=%1$s&pid=%2$d&platform=16";
  private boolean activationFailed;
  private boolean check;
  /**
   * Volatile so another thread can set it while run is in progress.
   */
  public volatile boolean cancelled;
  private String hash;
  private String imei;
  /**
   * 0, 1 and 2 map to keyType pro, premium and pp; any other value adds no keyType parameter.
   */
  private int keyType;
  private ActivationCallback listener;
  private boolean onlyCheck;
  private String productKey;

  public KeyActivationThread(ActivationCallback listener, String productKey, String imei, String hash, boolean check, int keyType)
  {
    this.listener = listener;
    this.productKey = productKey;
    this.imei = imei;
    this.hash = hash;
    this.check = check;
    this.onlyCheck = false;
    this.keyType = keyType;
  }

  @Override
  public final void run()
  {
    int days = -1;
    String secondLine = null;
    // Reset on each run, so only a cancel set after this point changes how the outcome is
    // reported.
    this.cancelled = false;
    this.activationFailed = false;
    Throwable error;
    // break request skips parsing and leads to the generic "Activation failed." report; break
    // failed skips that and leads to the cancel-or-error dispatch with the caught error.
    failed:
    {
      request:
      {
        InputStream inputStream;
        try
        {
          String url;
          if (this.onlyCheck)
            url = String.format(tmpKeyUrlFormat, URLEncoder.encode(this.productKey, "UTF-8"), Integer.valueOf(FeatureFlags.getBuildNumber()));
          else
            url = String.format(keyUrlFormat, URLEncoder.encode(this.productKey, "UTF-8"), Integer.valueOf(FeatureFlags.getBuildNumber()));
          // imei and hash are optional; when null, the parameter is left out of the URL.
          if (this.imei != null)
            url = url + "&imei=" + URLEncoder.encode(this.imei, "UTF-8");
          if (this.hash != null)
          {
            url = url + "&hash=" + URLEncoder.encode(this.hash, "UTF-8");
            new StringBuilder("hash=").append(URLEncoder.encode(this.hash, "UTF-8"));
          }
          // onlyCheck takes precedence, so at most one of the two flags is appended.
          if (this.onlyCheck)
            url = url + "&onlyCheck=true";
          else if (this.check)
            url = url + "&check=true";
          if (this.keyType == 0)
            url = url + "&keyType=pro";
          else if (this.keyType == 1)
            url = url + "&keyType=premium";
          else if (this.keyType == 2)
            url = url + "&keyType=pp";
          // Example: key "AB 12", build 500, no imei or hash, check false and keyType 1 give
          // ".../officesuitepro_keys2.php?key=AB+12&pid=500&platform=16&keyType=premium&" followed
          // by the registration parameters.
          String fullUrl = url + "&" + RegistrationDialog.getRegistrationUrl("lang=%1$s&country=%2$s&device=%3$s&manufacturer=%4$s&version=%5$d&version_name=%7$s&channel=%8$s&operator=%9$s&hasRegistration=%10$s&registered=%11$s&expiredDays=%12$d", "");
          URLConnection connection = new URL(fullUrl).openConnection();
          Tls12SocketFactory.forceTLSv12(connection);
          // Marked as failed before the request; only a parsed result code from 0 to 9 clears it,
          // so every other path ends in the generic onError.
          this.activationFailed = true;
          if (connection == null)
            break request;
          try
          {
            inputStream = connection.getInputStream();
          }
          catch (Throwable connectError)
          {
            // Wraps any connect failure in an IOException whose message comes from
            // ErrorDialogs.getErrorMessage; the outer catch passes it on to the dispatch below.
            throw new IOException(ErrorDialogs.getErrorMessage(BaseApplication.get(), connectError, null, null));
          }
          // On an error response the request ends here without parsing, and activationFailed stays
          // true.
          if (MonetizationUtils.closeIfErrorResponse(connection, inputStream))
            break request;
        }
        catch (Throwable requestError)
        {
          error = requestError;
          break failed;
        }
        // the response holds the result code and the number of days, one per line
        BufferedReader reader = null;
        String firstLine = null;
        try
        {
          // A read failure is swallowed; lines that were not read stay null.
          try
          {
            reader = new BufferedReader(new InputStreamReader(inputStream));
            firstLine = reader.readLine();
            secondLine = reader.readLine();
          }
          catch (IOException ignored)
          {
          }
          finally
          {
            IoUtils.closeStream(reader);
            IoUtils.closeStream(inputStream);
          }
          int resultCode;
          if (firstLine != null)
          {
            try
            {
              resultCode = Integer.parseInt(firstLine);
            }
            catch (Throwable parseError)
            {
              parseError.printStackTrace();
              // A missing or unparseable first line becomes -1, which falls outside 0 to 9 and
              // ends as the generic error.
              resultCode = -1;
            }
          }
          else
            resultCode = -1;
          if (secondLine != null)
          {
            try
            {
              // days stays -1 when the second line is missing or not a number; for example
              // "7\nabc" gives onResult(7, -1).
              days = Integer.parseInt(secondLine);
            }
            catch (Throwable parseError)
            {
              parseError.printStackTrace();
            }
          }
          // Only codes 0 through 9 count as an answer; a first line of "12" leaves
          // activationFailed true.
          if ((resultCode >= 0) && (resultCode <= 9))
          {
            this.activationFailed = false;
            // When cancelled, a valid answer still clears activationFailed, so no callback is made
            // at all.
            if ((!this.cancelled) && (this.listener != null))
              this.listener.onResult(resultCode, days);
          }
        }
        catch (Throwable readError)
        {
          // This also catches an exception thrown by the listener's onResult, which then reaches
          // onError or onCancelled below.
          error = readError;
          break failed;
        }
      }
      try
      {
        if ((this.activationFailed) && (!this.cancelled) && (this.listener != null))
          this.listener.onError(new NetworkErrorException("Activation failed."));
        return;
      }
      catch (Throwable notifyError)
      {
        // An exception thrown by onError here is passed to the dispatch below.
        error = notifyError;
      }
    }
    // When cancelled, onCancelled is called in place of the error report and the error is dropped.
    if (this.cancelled)
    {
      if (this.listener != null)
        this.listener.onCancelled();
    }
    else if (this.listener != null)
      this.listener.onError(error);
  }
}
