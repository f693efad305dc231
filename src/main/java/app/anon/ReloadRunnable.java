/*
 * Runnable handed to ILogin.runWhenLoggedIn after a language change. When run, it moves the work
 * onto ActivityUtils.executor, reports the push token to the login info and calls
 * PushNotificationManager.resubscribe.
 */
package app.anon;

import android.text.TextUtils;

import app.about.utils.ActivityUtils;
import app.tasks.VoidTask;
import connect.login.ConnectClientManager;

import com.fenlerel.login.ILogin;

public  class ReloadRunnable implements Runnable
{
    public final ILogin login;

    /**
     * The task argument is not stored; only the login service is kept.
     */
    public ReloadRunnable(final LanguageChangeTask task, final ILogin login)
    {
        this.login = login;
    }

    @Override
    public void run()
    {
        new VoidTask()
        {
            @Override
            public void doInBackground()
            {
                ILogin.ActionMarker loginInfo = login.getLoginInfo();
                String instanceId = AnonUtils.getSavedFcmToken();
                String huaweiToken = AnonUtils.getHuaweiToken();
                ((ConnectClientManager.NotificationListener) loginInfo).onToken(TextUtils.isEmpty(huaweiToken) ? instanceId : huaweiToken);

                PushNotificationManager.resubscribe();
            }
        }.executeOnExecutor(ActivityUtils.executor);
    }
}
