package com.fenlerel.monetization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenlerel.files.GoPremium.GoPremiumCardTest;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.anon.PersonalGoPremiumPromotion;
import app.backup.BrowserTestSupport;
import app.billing.purchase.FreeLicenseRule;
import app.core2.BaseApplication;
import app.tags.TagManager;

/**
 * The promotion of the remote config (job 38): with the home bar on, a free user's bar takes the
 * promotion, with its configured message and button text.
 */
@RunWith(RobolectricTestRunner.class)
public class GoPremiumPromotionCardTest {
    private static final String[] TAGS = {"agitateEnabled", "go_premium_promotion_enabled",
            "go_premium_promotion_message", "banderolActionButtonText"};

    @Rule
    public final FreeLicenseRule license = new FreeLicenseRule();

    @After
    public void promotionOff() {
        for (String tag : TAGS)
            TagManager.pushString(tag, null);
    }

    @Test
    public void freeUserBarChoosesTheConfiguredPromotion() {
        TagManager.pushString("agitateEnabled", "true");
        TagManager.pushString("go_premium_promotion_enabled", "true");
        TagManager.pushString("go_premium_promotion_message", "Premium for less this week");
        TagManager.pushString("banderolActionButtonText", "Get it");
        BrowserTestSupport.finishOnboarding();
        // accounts are off on this device: no sign-in item comes ahead of the promotion
        BaseApplication.getLoginService().setEnabled(false);

        Object chosen = GoPremiumCardTest.start().get().browserController.currentItem;
        assertTrue(String.valueOf(chosen), chosen instanceof GoPremiumPromotionFileCommander
                && !(chosen instanceof PersonalGoPremiumPromotion));
        GoPremiumPromotionFileCommander promotion = (GoPremiumPromotionFileCommander) chosen;
        assertEquals("Premium for less this week", String.valueOf(promotion.getMessage()));
        assertEquals("Get it", promotion.getActionButtonText());
    }
}
