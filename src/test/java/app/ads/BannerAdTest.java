package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.backup.BrowserTestSupport;
import app.billing.purchase.FreeLicenseRule;
import app.eula.EulaUtils;
import app.prinevan.FileHelpers;
import app.tags.TagManager;

/**
 * Banner ads (money job 24): a free user's browser asks for the configured banner; the ad network
 * has none to give, so the in-house fallback banner shows in its place, and a tap on it opens the
 * in-house offer; when the user goes premium with the browser open, the banner goes away.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {
    @Rule
    public final FreeLicenseRule license = new FreeLicenseRule();

    @After
    public void noBanner() {
        TagManager.pushString("admobId", null);
    }

    @Test
    public void unfilledBannerShowsTheFallbackThatOpensTheOffer() {
        TagManager.pushString("admobId", "banner-unit");
        // the user accepted the EULA (which starts the remote config) and chose the free version
        EulaUtils.accept();
        EulaUtils.setEulaShown(true);
        FileHelpers.setChosenFreemium(true);
        NorveTroBrowserWithDrawer home = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class,
                BrowserTestSupport.launchIntent()).setup().get();
        // the first frame is drawn: the screen counts as displayed
        View window = home.getWindow().getDecorView();
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        FreeLicenseRule.idleSeconds(10);

        SmartAdBannerLayout banner = home.findViewById(R.id.ad_layout);
        assertNotNull("the banner's ad logic", banner.adLogic);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertNotNull("the fallback banner is set up", banner.msImageView);
        assertEquals(View.VISIBLE, banner.msImageView.getVisibility());
        assertNull("no network ad stays in the layout", banner.adView);

        while (shadowOf(home).getNextStartedActivity() != null) { }
        banner.msImageView.performClick();
        Intent offer = shadowOf(home).getNextStartedActivity();
        assertNotNull("the in-house offer opens", offer);
        assertEquals(Intent.ACTION_VIEW, offer.getAction());
        assertTrue(String.valueOf(offer.getData()), offer.getData().toString().contains("ad_banner"));

        // the user goes premium with the browser open: the banner goes away
        FreeLicenseRule.grantYearlyPremium();
        FreeLicenseRule.idleSeconds(2);
        assertFalse(home.isFinishing());
        assertEquals("no banner for a premium user", View.GONE, banner.getVisibility());
    }
}
