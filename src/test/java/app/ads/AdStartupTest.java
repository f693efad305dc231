/*
 * Starts the drawer browser as a free user with remote tags that turn on mediation, the reporting
 * of ad requests to analytics and one interstitial unit per network. It then reads the analytics
 * events logged during start-up. Every tag the test pushes is reset after it, and the window is
 * drawn and timed work is run before the events are read.
 */
package app.ads;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.backup.BrowserTestSupport;
import app.billing.purchase.FreeLicenseRule;
import app.connect.api.ConnectServerRule;
import app.tags.TagManager;

/**
 * Ad SDK start-up (money job 28): with ad mediation on, a free user's browser starts the ad SDKs
 * for its interstitial: AdMob first, then Audience Network when AdMob has none. Neither network can
 * start here, and each ad request report carries that network's start state.
 */
@RunWith(RobolectricTestRunner.class)
public class AdStartupTest {
    /**
     * Every tag the test pushes is listed here so that noAds can set each one back to null and
     * later tests start with no ads configured.
     */
    private static final String[] TAGS = {"enableAdMediation2", "adRequestsTrackingInFirebase",
            "admobIdFullScreen", "adMediation2InterstitialFacebookId"};

    @Rule
    public final FreeLicenseRule license = new FreeLicenseRule();

    @After
    public void noAds() {
        for (String tag : TAGS)
            TagManager.pushString(tag, null);
    }

    @Test
    public void interstitialStartsEachNetworkAndReportsItsState() {
        Application app = RuntimeEnvironment.getApplication();
        TagManager.pushBoolean("enableAdMediation2", true);
        TagManager.pushBoolean("adRequestsTrackingInFirebase", true);
        TagManager.pushString("admobIdFullScreen", "interstitial-unit");
        TagManager.pushString("adMediation2InterstitialFacebookId", "fb-unit");
        BrowserTestSupport.finishOnboarding();
        ConnectServerRule.online(app);
        NorveTroBrowserWithDrawer home = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class,
                BrowserTestSupport.launchIntent()).setup().visible().get();
        View window = home.getWindow().getDecorView();
        // Drawing the decor view once onto a bitmap the size of the window gives the screen a
        // drawn first frame; the ten idle seconds after it let delayed ad work run.
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        FreeLicenseRule.idleSeconds(10);

        String admob = null, facebook = null;
        // Each logged event is one string made of its name and its parameters. A later match
        // overwrites an earlier one, so only the last interstitial request for each unit is
        // checked.
        for (String e : FirebaseAnalytics.getInstance(app).getLoggedEvents()) {
            if (e.startsWith("ad_request ") && e.contains("format=INTERSTITIAL")) {
                if (e.contains("adUnitId=interstitial-unit")) admob = e;
                if (e.contains("adUnitId=fb-unit")) facebook = e;
            }
        }
        // Only the text up to the arrow is checked, so any state that AdMob moves to from
        // NOT_READY passes.
        assertTrue("AdMob was started and its adapters' state sent: " + admob, admob != null
                && admob.contains("com_google_android_gms_ads_MobileAds=NOT_READY -> "));
        // The Audience Network event must carry both the failed flag and the start error message.
        assertTrue("Audience Network's failed start is sent: " + facebook, facebook != null
                && facebook.contains("AudienceNetworkAds_isSuccess=false")
                && facebook.contains("AudienceNetworkAds_getMessage=Audience Network is not available"));
    }
}
