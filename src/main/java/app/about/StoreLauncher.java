/*
 * Builds an intent that opens an installed app store by trying a fixed list of store packages, and
 * falls back to an empty Intent, so the result is never null. getLaunchIntent calls getStore first
 * so that MarketStore is created once and its installed flag is set.
 */
package app.about;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import app.about.utils.ActivityUtils;
import com.fenlerel.office.util.DialogUtils;
import app.core2.BaseApplication;

public class StoreLauncher {
    public static Store store;

    public static Intent getLaunchIntent() {
        getStore();
        String[] storePackages = MarketStore.storePackages;
        Intent intent = null;
        if (storePackages.length > 0) {
            for (String storePackage : storePackages) {
                if (!TextUtils.isEmpty(storePackage)) {
                    if (DialogUtils.isAppInstalled(storePackage)) {
                        // On API 21 and up, each installed package reassigns the intent, trying
                        // the leanback launch intent first and then the regular one, so the last
                        // installed package in the array decides. Below 21 the leanback call is
                        // skipped, and once an intent is non-null the null check keeps it.
                        if (Build.VERSION.SDK_INT >= 21)
                            intent = BaseApplication.get().getPackageManager().getLeanbackLaunchIntentForPackage(storePackage);
                        if (intent == null)
                            intent = BaseApplication.get().getPackageManager().getLaunchIntentForPackage(storePackage);
                    }
                }
            }
        }
        if (intent == null)
            intent = new Intent();
        return intent;
    }

    public static Store getStore() {
        if (store != null)
            return store;
        return store = new MarketStore();
    }

    public static class MarketStore implements Store {
        public static boolean installed;
        public static final String[] storePackages = {"com.android.vending", "com.google.market"};

        public MarketStore() {
            // Records whether any listed store package is installed. The field is static, so each
            // new MarketStore overwrites it.
            installed = ActivityUtils.findInstalledPackage(storePackages, -1) != null;
        }

        @Override
        public String name() {
            return "Market";
        }
    }

    public interface Store {
        String name();
    }
}
