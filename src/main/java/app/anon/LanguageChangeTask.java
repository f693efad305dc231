/*
 * Background task that compares the UI language with the one saved in monetization preferences,
 * but only when the EULA is accepted, a strict network is available and Connect is enabled. On a
 * change it saves the new language and defers the token report and resubscription to
 * ReloadRunnable until the user is logged in. Otherwise it reports the push token and resubscribes
 * at once.
 */
package app.anon;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fenlerel.office.util.DialogUtils;
import app.core2.BaseApplication;
import app.eula.EulaUtils;
import app.tasks.VoidTask;
import net.ixrino.NetworkUtils;
import connect.login.ConnectClientManager;

import com.fenlerel.login.ILogin;

public final class LanguageChangeTask extends VoidTask
{
    @Override
    public void doInBackground()
    {
        final ILogin login = BaseApplication.getLoginService();
        if (!EulaUtils.isAccepted() ||
                !NetworkUtils.isStrictNetworkAvailable() ||
                !login.isConnectEnabled()
                )
            return;

        final SharedPreferences prefs = PushNotificationManager.monetizationPrefs;
        String lang = prefs.getString("language", null);

        String currentLang = DialogUtils.getLanguage();
        boolean languageChanged = false;
        // A missing saved language counts as a change, because equals returns false for null.
        if (!currentLang.equals(lang))
        {
            languageChanged = true;
            prefs.edit().putString("language", currentLang).apply();
        }

        if (languageChanged)
        {
            login.runWhenLoggedIn(new ReloadRunnable(this, login));
        }
        else
        {
            ILogin.ActionMarker loginInfo = login.getLoginInfo();
            String instanceId = AnonUtils.getSavedFcmToken();
            String huaweiToken = AnonUtils.getHuaweiToken();
            ((ConnectClientManager.NotificationListener) loginInfo).onToken(TextUtils.isEmpty(huaweiToken) ? instanceId : huaweiToken);

            PushNotificationManager.resubscribe();
        }
    }
}
