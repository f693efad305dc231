package app.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.widget.FrameLayout;

import com.fenlerel.filemano.R;
import com.fenlerel.files.GoPremium.GoPremiumCardLayout;
import com.fenlerel.files.NorveTroBrowserWithDrawer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.backup.BrowserTestSupport;
import app.billing.purchase.FreeLicenseRule;

/**
 * Theme attribute holder (tools job 29): the go-premium card of the home list reads its
 * fixed-width flag through ConverterTheme.themeAttrs; the app's layout sets none, so the flag
 * keeps its default and a configuration change gives the card the fixed home-content width.
 */
@RunWith(RobolectricTestRunner.class)
public class ConverterThemeTest {
    @Rule
    public final FreeLicenseRule license = new FreeLicenseRule();

    @Test
    public void homeCardTakesTheFixedWidthOnAConfigurationChange() {
        BrowserTestSupport.finishOnboarding();
        NorveTroBrowserWithDrawer home = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class,
                BrowserTestSupport.launchIntent()).setup().visible().get();
        FrameLayout root = (FrameLayout) home.getLayoutInflater().inflate(R.layout.fb_go_premium_item, null);
        GoPremiumCardLayout card = root.findViewById(R.id.go_premium_card_layout_fc);
        assertTrue("no attribute in the layout: the default holds", card.fixedWidth);

        card.dispatchConfigurationChanged(new Configuration(home.getResources().getConfiguration()));

        assertEquals((int) home.getResources().getDimension(R.dimen.fb_home_content_width),
                card.getLayoutParams().width);
    }
}
