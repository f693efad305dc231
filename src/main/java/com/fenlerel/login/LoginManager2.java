package com.fenlerel.login;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import app.core2.BaseApplication;
import com.fenlerel.office.logging.DebugLog;
import com.fenlerel.prefs.PreferenceStore;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

/**
 * This class is used to create ILogin or get the current object
 */
public class LoginManager2 {

    /**
     * A Context implementing LoginProvider supplies its own login. Any other context, including
     * null, falls back to the application's login.
     */
    public static ILogin getLogin(Context context) {
        return
            context instanceof LoginProvider
                ? ((LoginProvider)context).getLogin()
                : BaseApplication.get().getLogin();
    }

    /**
     * Never returns null. A disabled login, or any failure while loading the class, yields a
     * StubLogin.
     */
    public static ILogin createLogin(boolean isLoginEnabled, Application baseApplication, ConfigProvider configProvider) {
        ILogin login;

        if (!isLoginEnabled)
            login = new StubLogin(baseApplication);
        else {
            try {
                // The class is loaded by name. It must implement LoginFactory and have a public
                // no-arg constructor, or the catch below falls back.
                Class<?> gClass = Class.forName("com.fenlerel.connect.client.common.g");
                LoginFactory loginFactory = (LoginFactory) gClass.newInstance();
                login = loginFactory.createLogin(configProvider);
            }
            catch (Throwable e) {
                Log.e(LoginManager2.class.getName(), "error initializing ILogin interface");
                login = new StubLogin(baseApplication);
            }
        }

        return login;
    }

    public static void pingDevice() {
        BaseApplication bs = BaseApplication.get();
        ILogin login = getLogin(bs);
        ILogin.DeviceProfileHandler handler = login.getDeviceProfileHandler();
        if (handler != null) {
            PreferenceStore ps = PreferenceStore.get("DeviceProfilePreferences");
            // 0 when no ping time is stored; the device is then pinged at once.
            long profPing = ps.getLong("DeviceProfilePing", 0L);

            DebugLog.log(3, "AnonUtils", "pingDevice " + profPing);

            if (profPing != 0) { //we have ever sent server ping
                //now ping only if is day change
                GregorianCalendar now = new GregorianCalendar();
                int dayOfYear = now.get(Calendar.DAY_OF_YEAR);

                Date d1 = new Date(profPing);
                GregorianCalendar cal = new GregorianCalendar();
                cal.setTime(d1);
                int dayOfYear2 = cal.get(Calendar.DAY_OF_YEAR);

                // Pings only when today is later than the stored day: a later year, or the same
                // year with a later day of the year. Example: in the same year, with a stored day
                // of 40, day 41 pings and day 40 does not.
                int year = now.get(Calendar.YEAR);
                int year2 = cal.get(Calendar.YEAR);
                if (year > year2 || (year == year2 && !(dayOfYear <= dayOfYear2))) {
                    handler.pingDevice2(bs);
                } else
                    DebugLog.log(3, "AnonUtils", "pingDevice still same");
            }
            else {
                handler.pingDevice2(bs);
            }
        }
    }

    /**
     * field is a Calendar field constant such as Calendar.DAY_OF_YEAR, or -1 to send
     * unconditionally.
     */
    public static void sendDeviceData(int field, HashMap<String, String> data) {
        // send unless the field has not advanced or the device data is the same as last time
        BaseApplication bs = BaseApplication.get();
        ILogin login = getLogin(bs);

        ILogin.DeviceProfileHandler handler = login.getDeviceProfileHandler();
        if (handler != null) {
            long lastProfUpdate = handler.getLastUpdate(bs);
            PreferenceStore ps = PreferenceStore.get("DeviceProfilePreferences");
            DebugLog.log(3, "AnonUtils", "device data:" + field + "," + lastProfUpdate);
            // Sends at once when field is -1 or no update was ever recorded (0).
            if (field != -1 && lastProfUpdate != 0L) {
                //check if same device info
                String lastDevInfo = ps.getString("DeviceProfileInfo", "");
                String sourceInfo = data.toString();
                //if not check the field
                GregorianCalendar now = new GregorianCalendar();
                int sentDate = now.get(field);

                Date d1 = new Date(lastProfUpdate);
                GregorianCalendar cal = new GregorianCalendar();
                cal.setTime(d1);
                // True when the current time has not moved past the last update's value of field,
                // taking the year into account, for example when both have DAY_OF_YEAR 40 in the same year.
                int nowYear = now.get(Calendar.YEAR);
                int calYear = cal.get(Calendar.YEAR);
                boolean res = nowYear == calYear ? sentDate <= cal.get(field) : nowYear < calYear;
                // Sending needs both a newer field value and changed data. The data is compared
                // through the HashMap toString.
                if (!res && !lastDevInfo.equals(sourceInfo)) {
                    //send
                    handler.sendDeviceData(bs, data);
                    ps.edit().putString(("DeviceProfileInfo"), (data.toString())).apply();
                }
                else
                    DebugLog.log(3, "AnonUtils", "device data still same");
            } else {
                handler.sendDeviceData(bs, data);
                // update info
                ps.edit().putString(("DeviceProfileInfo"), (data.toString())).apply();
            }
        }
    }

    public static String getLoginStateChangeAction() {
        return "com.fenlerel.login.state.change";
    }
}
