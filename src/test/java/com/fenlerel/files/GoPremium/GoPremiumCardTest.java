package com.fenlerel.files.GoPremium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.files.home.MelveTorFragment;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import agitation.GoPremiumShuffleAgitation;
import androidx.fragment.app.Fragment;
import app.backup.BrowserTestSupport;
import app.billing.purchase.FreeLicenseRule;
import app.core2.BaseApplication;
import app.iap.web.GoPremiumActivity;
import app.melvetor.home.PremiumHomeEntry;
import app.tags.TagManager;
import prefs.sync.PrefsUtil;

/**
 * The go-premium card on the home screen (money job 23): once the agitation bar has chosen its
 * premium item for a free user, the next start's home list begins with the card, the card shows
 * that item, and a tap on it opens the go-premium screen.
 */
@RunWith(RobolectricTestRunner.class)
public class GoPremiumCardTest {
    @Rule
    public final FreeLicenseRule license = new FreeLicenseRule();

    @After
    public void agitationOff() {
        TagManager.pushBoolean("agitateEnabled", null);
        TagManager.pushString("agitateWearOutPremium", null);
    }

    /** The launcher started, its first frame drawn (the screen counts as displayed) and left to work. */
    public static ActivityController<NorveTroBrowserWithDrawer> start() {
        ActivityController<NorveTroBrowserWithDrawer> c = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class,
                BrowserTestSupport.launchIntent()).setup().visible();
        View window = c.get().getWindow().getDecorView();
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        FreeLicenseRule.idleSeconds(10);
        return c;
    }

    @Test
    public void freeUserHomeShowsTheCardThatOpensGoPremium() throws Exception {
        TagManager.pushBoolean("agitateEnabled", true);
        TagManager.pushString("agitateWearOutPremium", "0");
        BrowserTestSupport.finishOnboarding();
        // the vault tile's hint, which Home's bar shows a free user first, was shown on an earlier start
        PrefsUtil.getPrefs("showcase_internal").edit().putBoolean("hasShot3", true).commit();
        // accounts are off on this device: no sign-in item comes ahead of the premium card
        BaseApplication.getLoginService().setEnabled(false);

        ActivityController<NorveTroBrowserWithDrawer> first = start();
        assertTrue(first.get().browserController.currentItem instanceof GoPremiumShuffleAgitation);
        first.pause().stop().destroy();

        NorveTroBrowserWithDrawer home = start().get();
        MelveTorFragment homeList = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            if (f instanceof MelveTorFragment) homeList = (MelveTorFragment) f;
        assertNotNull(homeList);
        assertTrue(String.valueOf(homeList.items), homeList.items.get(0) instanceof PremiumHomeEntry);
        GoPremiumCardLayout card = find(homeList.recyclerView, GoPremiumCardLayout.class);
        assertNotNull("the home list holds the card", card);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertNotNull("the card holds the bar's premium item", card.container);
        assertEquals(home.getString(R.string.fc_agitation_card_description),
                ((TextView) card.container.findViewById(R.id.go_premium_text)).getText().toString());

        while (shadowOf(home).getNextStartedActivity() != null) { }
        card.container.findViewById(R.id.go_premium_btn).performClick();
        FreeLicenseRule.idleSeconds(2);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertNotNull("a tap opens the go-premium screen", started);
        assertTrue(started.getComponent().getClassName(),
                GoPremiumActivity.class.isAssignableFrom(Class.forName(started.getComponent().getClassName())));
    }

    public static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T t = find(g.getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }
}
