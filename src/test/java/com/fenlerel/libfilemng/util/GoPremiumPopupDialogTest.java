/*
 * Launches the main browser activity after onboarding and drains the activities it started at
 * launch. It then hands openUri a go_premium_notification link whose query parameters carry the
 * popup's title, description and button text. The popup is looked up by its fragment tag and its
 * views are compared with those parameters. Clicking its button must start an activity from the
 * GoPremium package whose extras mention the promo named by the link's host. The second test
 * checks that a link carrying only a title still shows the popup.
 */
package com.fenlerel.libfilemng.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.fenlerel.files.NorveTroBrowserWithDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.backup.BrowserTestSupport;

/** Go-premium promo popup: the notification link opens it over the browser with the link's texts; its button starts the purchase screen for that promo. */
@RunWith(RobolectricTestRunner.class)
public class GoPremiumPopupDialogTest {

    @Test
    public void theNotificationLinkShowsThePopupAndItsButtonOpensThePurchaseScreen() {
        BrowserTestSupport.finishOnboarding();
        NorveTroBrowserWithDrawer a = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class, BrowserTestSupport.launchIntent()).setup().get();
        // Lets the launch-time work run so that what the activity starts at launch is already
        // queued.
        shadowOf(Looper.getMainLooper()).idle();
        // Each call removes one queued intent. Draining them makes the read after the button click
        // return only what the click started.
        while (shadowOf(a).getNextStartedActivity() != null) {
        }

        // the promo notification's link carries the popup's texts
        Uri link = Uri.parse("go_premium_notification://promo_popup_unused_files").buildUpon()
                .appendQueryParameter("titleFirst", "Free up space")
                .appendQueryParameter("description", "Find <b>unused</b> files")
                .appendQueryParameter("button", "Upgrade").build();
        // The link's host, promo_popup_unused_files, is the promo the purchase screen must receive
        // later.
        a.openUri(link, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The popup is found by the fragment tag "premiumPopupTag", so this cast fails if another
        // fragment holds that tag.
        GoPremiumPopupDialog popup = (GoPremiumPopupDialog) a.getSupportFragmentManager().findFragmentByTag("premiumPopupTag");
        assertNotNull(popup);
        assertTrue(popup.getDialog().isShowing());
        assertEquals("Free up space", popup.titleFirstView.getText().toString());
        // The description parameter holds bold tags, but the text read back has none. The markup
        // is therefore applied as styling, not shown as literal characters.
        assertEquals("Find unused files", popup.descriptionView.getText().toString());
        assertEquals("Upgrade", popup.actionButton.getText().toString());

        popup.actionButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertNotNull("no purchase screen", started);
        // The class name doubles as the failure message, so a failure shows which activity did
        // start.
        assertTrue(started.getComponent().getClassName(), started.getComponent().getClassName().startsWith("com.fenlerel.files.GoPremium."));
        // The extras' string must contain the link's host, which ties the purchase screen to this
        // promo.
        assertTrue(started.getExtras().toString(), started.getExtras().toString().contains("promo_popup_unused_files"));
    }

    /** A link with a title and no description still shows the popup. */
    @Test
    public void aLinkWithoutADescriptionShowsThePopup() {
        BrowserTestSupport.finishOnboarding();
        NorveTroBrowserWithDrawer a = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class, BrowserTestSupport.launchIntent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The title is percent-encoded in the query and must appear decoded, with spaces, in the
        // popup.
        a.openUri(Uri.parse("go_premium_notification://promo_popup_unused_files?titleFirst=Free%20up%20space"), null, null);
        shadowOf(Looper.getMainLooper()).idle();
        GoPremiumPopupDialog popup = (GoPremiumPopupDialog) a.getSupportFragmentManager().findFragmentByTag("premiumPopupTag");
        // There is no description parameter, and nothing checks the description view; only showing
        // and the title matter.
        assertTrue(popup.getDialog().isShowing());
        assertEquals("Free up space", popup.titleFirstView.getText().toString());
    }
}
