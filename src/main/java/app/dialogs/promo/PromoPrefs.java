/*
 * Holds the promo dialog's timing state. The "promo_md_dialog" preferences file stores the cycle
 * position, and a remote tag gives the delay before the first show. Building an instance pushes
 * the stored do-not-show flag into TagManager.
 */
package app.dialogs.promo;

import android.content.SharedPreferences;
import android.text.TextUtils;

import app.eula.EulaUtils;
import app.tags.TagManager;
import prefs.sync.PrefsUtil;

import java.util.concurrent.TimeUnit;

public final class PromoPrefs {
    public final SharedPreferences prefs = PrefsUtil.getPrefs("promo_md_dialog");

    public PromoPrefs() {
        TagManager.pushBoolean("md_promo_do_not_show_checked", this.prefs.getBoolean("md_promo_do_not_show_checked", false));
    }

    public final long getFirstShowTimeMillis() {
        String daysString = TagManager.getString("md_promo_days_to_show_first");
        long days = -1L;

        // A missing, empty or non-numeric tag leaves days at -1, and a negative count is returned
        // unchanged, so callers read 0 or below as unset.
        if (!TextUtils.isEmpty(daysString)) {
            try {
                days = Long.parseLong(daysString);
            } catch (NumberFormatException ex) {
                days = -1L;
            }
        }

        long result = days;
        if (days >= 0L) {
            long agreeTime = EulaUtils.getAgreeTimeMsc();
            // With a tag of "2" and an agree time T, the result is T + 172,800,000 ms.
            result = TimeUnit.DAYS.toMillis(days) + agreeTime;
        }

        return result;
    }

    public final int getPositionInCycle() {
        return this.prefs.getInt("positionInCycle", 0);
    }
}
