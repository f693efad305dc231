/*
 * Runs the Huawei bulletin setup and update check at most once per process, only on Huawei builds
 * after the EULA is accepted. Both steps are found by name through reflection on HuaweiUtilsImpl,
 * so this class has no compile-time reference to it. Each step has its own try block, so a failure
 * in the first is reported and the second still runs.
 */
package app.anon;

import android.app.Activity;

import app.eula.EulaUtils;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.monetization.HuaweiNotificationUtils;

public class HuaweiBulletinInitializer
{
    public static boolean initialized;

    public static void initHuaweiBulletin(Activity activity)
    {
        if (!HuaweiNotificationUtils.HUAWEI_BUILD)
            return;

        if (!EulaUtils.isAccepted())
            return;

        if (initialized)
            return;

        // The flag is set before either call, so a failing reflective call is not retried on a
        // later invocation.
        initialized = true;

        // call HuaweiUtilsImpl.initBulletin() via reflection
        if (HuaweiNotificationUtils.HUAWEI_BUILD)
        {
            try
            {
                Class.forName("com.fenlerel.monetization.HuaweiUtilsImpl")
                        .getMethod("initBulletin", Activity.class)
                        .invoke(null, activity);
            }
            catch (Throwable e)
            {
                Debug.reportException(e);
            }
        }

        // call HuaweiUtilsImpl.checkUpdate() via reflection
        if (HuaweiNotificationUtils.HUAWEI_BUILD)
        {
            try
            {
                Class.forName("com.fenlerel.monetization.HuaweiUtilsImpl")
                        .getMethod("checkUpdate", Activity.class)
                        .invoke(null, activity);
            }
            catch (Throwable e)
            {
                Debug.reportException(e);
            }
        }
    }
}
