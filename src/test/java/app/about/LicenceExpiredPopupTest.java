/*
 * Sets up a free user who held a yearly premium, takes premium away, and starts the file browser.
 * It checks the popup's message and the one-time preference flag. It then checks that the positive
 * button starts an activity tagged with the Expired Premium source that is a GoPremiumActivity or
 * a subclass of it. Last, it checks that a logged analytics click names expired_premium.
 * FreeLicenseRule.idleSeconds is called between steps to let the app's pending work run.
 */
package app.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.billing.purchase.FreeLicenseRule;
import app.billing.purchase.LicenseManager;
import app.eula.EulaUtils;
import app.iap.web.GoPremiumActivity;
import app.prinevan.FileHelpers;
import prefs.sync.PrefsUtil;

/**
 * The licence-expired popup (money job "licence-expired popups"): when the store no longer finds
 * the subscription, the next start of the file browser tells the user once, and "renew" opens the
 * go-premium screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceExpiredPopupTest {

    @Rule
    public final FreeLicenseRule license = new FreeLicenseRule();

    @Test
    public void endedSubscriptionIsToldOnceAndRenewOpensGoPremium() throws Exception {
        // The agreement and the freemium choice are recorded before the licence changes and before
        // the browser is built.
        EulaUtils.setEulaShown(true);
        EulaUtils.accept();
        FileHelpers.setChosenFreemium(true);
        // Premium is granted first, so the unset that follows turns a premium user free rather
        // than leaving a free user free.
        FreeLicenseRule.grantYearlyPremium();
        // the store's restore finds no purchase any more
        LicenseManager.getInstance().unsetPremiumWithInApp(6, true);
        assertFalse(LicenseManager.getInstance().isPremium());

        NorveTroBrowserWithDrawer home = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class).setup().get();
        FreeLicenseRule.idleSeconds(3);
        // getLatestDialog returns the dialog created last, so a dialog shown after the popup would
        // make these checks read the wrong one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(home.getString(R.string.subscription_expired_message), message.getText().toString());
        // The default passed here is false, so this check passes whether the flag was cleared or
        // never written.
        assertFalse("told once", PrefsUtil.getPrefs("filebrowser_settings")
                .getBoolean("showPremiumSubscriptionExpiredDialog", false));

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FreeLicenseRule.idleSeconds(1);
        Intent next = shadowOf(home).getNextStartedActivity();
        // Earlier starts are skipped until one carries the PurchasedFrom value of the expired
        // popup; null means none did.
        while (next != null && !"Expired Premium".equals(next.getStringExtra("PurchasedFrom")))
            next = shadowOf(home).getNextStartedActivity();
        assertNotNull("the go-premium screen opens", next);
        // The class is loaded by the started component's name, and isAssignableFrom accepts
        // GoPremiumActivity or any subclass; the name is the failure message.
        assertTrue(next.getComponent().getClassName(),
                GoPremiumActivity.class.isAssignableFrom(Class.forName(next.getComponent().getClassName())));
        // the tap is counted: the premium analytics event of the go-premium click
        boolean clickSent = false;
        // Each logged event is a string that begins with the event name and a space. Matching that
        // prefix means other events whose names only begin with go_premium_click are not counted.
        for (String e : FirebaseAnalytics.getInstance(home).getLoggedEvents())
            clickSent |= e.startsWith("go_premium_click ") && e.contains("clicked_by=expired_premium");
        assertTrue(String.valueOf(FirebaseAnalytics.getInstance(home).getLoggedEvents()), clickSent);
    }
}
