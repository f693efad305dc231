/*
 * Loads a native ad for the converter screen, but only when the screen is not paused, the user is
 * not premium and an ad unit id is configured. The activity handles content ads and, when the Play
 * Store is present, app-install ads. It also supplies the ad listener, so load results go back to
 * it.
 */
package app.billing.credit;

import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.fenlerel.converter.FcConverterActivity;

import app.logging.Logger2;
import com.fenlerel.office.util.DialogUtils;
import app.core2.BaseApplication;
import app.billing.purchase.LicenseManager;
import app.tags.TagManager;

public final class AdLoadRunnable implements Runnable {
    public final FcConverterActivity activity;

    public AdLoadRunnable(FcConverterActivity converterActivity) {
        activity = converterActivity;
    }

    @Override
    public final void run() {
        // Both checks are read when run() executes rather than at construction, so a screen paused
        // in between gets no ad.
        if (!activity.paused && !LicenseManager.getInstance().isPremium()) {
            String adMobId = TagManager.getString("adFileConversionGoogleId");

            Logger2.log(Log.DEBUG, "FcConverterActivity", "AdMobId = " + adMobId);

            // An empty or missing tag value turns off ads for this screen.
            if (!TextUtils.isEmpty(adMobId)) {
                NativeAdOptions videoOptions = new NativeAdOptions.Builder()
                        .build();

                AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(BaseApplication.get(), adMobId);
                adLoaderBuilder
                        .forContentAd(activity)
                        .withNativeAdOptions(videoOptions);

                // App install ads only make sense when the Play Store is available
                if (DialogUtils.isPackageInstalled("com.android.vending")) {
                    adLoaderBuilder.forAppInstallAd(activity);
                }

                adLoaderBuilder.withAdListener(activity.adListener)
                        .build()
                        .loadAd(new AdRequest.Builder().build());
            }
        }
    }
}
