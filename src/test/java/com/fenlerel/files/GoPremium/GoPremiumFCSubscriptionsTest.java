package com.fenlerel.files.GoPremium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.files.home.MelveTorFragmentTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import account.settings.dialogs.SignInDialogsTest;
import app.billing.purchase.FreeLicenseRule;
import app.connect.api.ConnectServerRule;
import app.iap.web.PurchaseHelper;

/**
 * The subscriptions plan list, as the analyzer's "See all" opens it once the subscription has ended: it opens in its loading
 * state (blinking placeholders) and, with no store price to be had, ends in its error state with the
 * reason; "Try again" asks for the prices again, and the error state's close control closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GoPremiumFCSubscriptionsTest {

    @Rule
    public final FreeLicenseRule license = new FreeLicenseRule();

    @Test
    public void freeUserSeesTheErrorStateWhenNoPriceLoadsAndTryAgainLoadsAgain() throws Exception {
        ConnectServerRule.online(RuntimeEnvironment.getApplication());
        FreeLicenseRule.grantYearlyPremium(); // a subscriber's storage tile opens the analyzer
        NorveTroBrowserWithDrawer a = ConnectServerRule.launch();
        View categories = MelveTorFragmentTest.analyzerCards(a).findViewHolderForAdapterPosition(0).itemView;
        while (shadowOf(a).getNextStartedActivity() != null) ; // what the launcher started on its own
        // the subscription ends while the analyzer is open (its payment gone), and the now free user taps "See all"
        license.before();
        MelveTorFragmentTest.tap(MelveTorFragmentTest.text(categories, R.id.more));
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(PurchaseHelper.subscriptionsComponent, open.getComponent());
        GoPremiumFCSubscriptions screen = Robolectric.buildActivity(GoPremiumFCSubscriptions.class, open).setup().visible().get();
        View shown = screen.getWindow().getDecorView();

        // the store cannot be reached here: the reason and "Try again" on the sheet's own background
        FreeLicenseRule.idleSeconds(1);
        assertEquals(PixelFormat.OPAQUE, screen.findViewById(R.id.fab_bottom_popup_container).getBackground().getOpacity());
        SignInDialogsTest.assertShown(shown, R.id.err_close, R.id.error_msg, R.id.error_btn_try_again);
        assertEquals(View.GONE, screen.findViewById(R.id.fc_subscriptions).getVisibility());
        assertEquals(screen.getString(R.string.cannot_access_account), ((TextView) screen.findViewById(R.id.error_msg)).getText().toString());
        Button retry = screen.findViewById(R.id.error_btn_try_again);
        assertEquals(screen.getString(R.string.try_again_label), retry.getText().toString());

        // off line, "Try again" shows the loading state's placeholders while the prices are asked for again
        ConnectivityManager cm = a.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        retry.performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.fc_error).getVisibility());
        // the stand-in store answers at once: the loading state is laid out before its answer is taken
        shown.measure(View.MeasureSpec.makeMeasureSpec(shown.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(shown.getHeight(), View.MeasureSpec.EXACTLY));
        shown.layout(0, 0, shown.getWidth(), shown.getHeight());
        SignInDialogsTest.assertShown(shown, R.id.load_close, R.id.constraint_placeholders);
        FreeLicenseRule.idleSeconds(20);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fc_error).getVisibility());
        assertEquals(screen.getString(R.string.check_internet_connectivity), ((TextView) screen.findViewById(R.id.error_msg)).getText().toString());

        screen.findViewById(R.id.err_close).performClick();
        FreeLicenseRule.idleSeconds(1);
        assertTrue(screen.isFinishing());
    }
}
