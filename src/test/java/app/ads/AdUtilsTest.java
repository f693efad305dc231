package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenlerel.android.ads.AdLogic;
import com.fenlerel.android.ads.AdvertisingApi;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.billing.purchase.FreeLicenseRule;

/**
 * Ads: a free user gets the ad logic, the ad stand-ins load nothing, each load ends with one
 * failure report to the app (the interstitial after its retries) and nothing is left to show;
 * a premium user gets no ads.
 */
@RunWith(RobolectricTestRunner.class)
public class AdUtilsTest {

    private final List<String> events = new ArrayList<>();

    @Rule
    public final FreeLicenseRule license = new FreeLicenseRule();

    private AdEventListener listener() {
        return new AdEventListener() {
            @Override public void onAdLoaded() { events.add("loaded"); }
            @Override public void onAdFailedToLoad(int errorCode) { events.add("failed " + errorCode); }
            @Override public void onAdClosed() { events.add("closed"); }
            @Override public void onAdOpened() { events.add("opened"); }
            @Override public void onAdLeftApplication() { events.add("left"); }
        };
    }

    @Test
    public void freeUserAdsLoadNothingAndTheAppCarriesOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(AdUtils.isAdsEnabled());
        AdLogic banner = AdUtils.createAdLogic(AdvertisingApi.AdType.BANNER);
        AdLogic interstitial = AdUtils.createAdLogic(AdvertisingApi.AdType.INTERSTITIAL);
        assertNotNull(banner);
        assertNotNull(interstitial);

        assertNotNull(banner.createAdView(activity, new AdUtils.AdResult(1, "banner-unit", null), listener()));
        interstitial.createInterstitialAd(activity, new AdUtils.AdResult(1, "interstitial-unit", null), listener());
        FreeLicenseRule.idleSeconds(10);

        // one no-fill answer per ad: the interstitial's retries end and are reported once
        assertEquals(events.toString(), 2, events.size());
        assertEquals("failed 3", events.get(0));
        assertEquals("failed 3", events.get(1));
        assertFalse(interstitial.showInterstitialAd());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void premiumUserGetsNoAds() {
        FreeLicenseRule.grantYearlyPremium();

        assertFalse(AdUtils.isAdsEnabled());
        assertFalse(((AdUtils.AdResult) AdUtils.getInterstitialResult()).isValid());
        assertFalse(AdUtils.hasAnyAd());
    }
}
