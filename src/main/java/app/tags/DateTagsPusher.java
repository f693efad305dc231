/*
 * Pushes date, language, trial and install-age tags to one tag target when run, then reports the
 * A/B test group to analytics. The target, a string pushed under the "country" key and a
 * first-start timestamp are fixed at construction. run() reads the clock and the install and
 * update times itself, so each run reflects the moment it executes.
 */
package app.tags;

import app.billing.purchase.LicenseManager;
import app.analytics.events.Analytics;
import app.config2.ConfigManager;
import app.config2.ConfigManager.TagSink;
import app.share.picker.DateTimeUtils;
import app.about.utils.ActivityUtils;

import java.util.Calendar;
import java.util.Locale;

public final class DateTagsPusher implements Runnable
{
    public final TagTarget target;
    public final String country;
    public final long firstStartMillis;

    public DateTagsPusher(final TagTarget target, final String country, final long firstStartMillis)
    {
        this.target = target;
        this.country = country;
        this.firstStartMillis = firstStartMillis;
    }

    @Override
    public final void run()
    {
        // The target must also be a TagSink; any other TagTarget throws ClassCastException here,
        // before anything is pushed.
        final TagSink target = (TagSink) this.target;
        final String country = this.country;
        final long firstStartMillis = this.firstStartMillis;
        // This is an identity check, so the language tag goes only to the debug logger target.
        if (target == ConfigManager.debugLogger)
        {
            final String lang = ActivityUtils.getLanguage();
            target.push("language", lang);
        }

        // Locale.ENGLISH keeps the calendar and the uppercased day name independent of the device
        // locale.
        final Locale locale = Locale.ENGLISH;
        final Calendar cal = Calendar.getInstance(locale);
        final String isoDate = DateTimeUtils.dateFormat.get().format(cal.getTime());
        target.push("deviceDate", isoDate);
        final Calendar dayCal = Calendar.getInstance(locale);
        final String dayOfTheWeek = DateTimeUtils.dayFormat.get().format(dayCal.getTime()).toUpperCase(locale);
        target.push("deviceDayOfTheWeek", dayOfTheWeek);

        if (country != null)
            target.push("country", country);

        if (LicenseManager.getInstance().isTrial2())
        {
            //push remaining days for trial
            target.push("trialDaysLeft", LicenseManager.getInstance().getRemainingDaysChecked());
        }

        //push installation ages (86400000 ms per day)
        long now = System.currentTimeMillis();
        long firstInstall = ActivityUtils.getFirstInstallTime();
        long lastUpdate = ActivityUtils.getLastUpdateTime();
        long firstStart = firstStartMillis;
        // Integer division truncates, so 36 hours (129600000 ms) gives 1 day, not 2. The long
        // result is then narrowed to int.
        int daysSinceFirstInstall = (int)((now - firstInstall) / 86400000L);
        int daysSinceFirstStart = (int)((now - firstStart) / 86400000L);
        int daysSinceLastUpdate = (int)((now - lastUpdate) / 86400000L);
        target.push("daysSinceFirstInstall", daysSinceFirstInstall);
        target.push("daysSinceFirstStart", daysSinceFirstStart);
        target.push("daysSinceLastUpdate", daysSinceLastUpdate);

        // Besides the whole-day counts, the raw timestamps are pushed formatted, so the exact
        // times are kept as well.
        target.push("firstInstallDateTime", DateTimeUtils.timestampFormat.get().format(firstInstall));
        target.push("firstStartDateTime", DateTimeUtils.timestampFormat.get().format(firstStart));
        target.push("lastUpdateDateTime", DateTimeUtils.timestampFormat.get().format(lastUpdate));

        Analytics.sendAbTestGroup();
    }
}
