package com.fenlerel.libfilemng.fragment.dialog.installMD;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.fragment.AppCompatHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.dialogs.promo.PromoPrefs;

/** Companion-app promo: "don't show again" and close store the choice and end the display cycle. */
@RunWith(RobolectricTestRunner.class)
public class MdPromoDialogTest {
    @Test
    public void dontShowAndCloseStoreTheChoiceAndRestartTheCycle() {
        PromoPrefs prefs = new PromoPrefs();
        prefs.prefs.edit().putInt("positionInCycle", 2).commit();
        AppCompatHost host = Robolectric.buildActivity(AppCompatHost.class).setup().get();
        MdPromoDialog dialog = new MdPromoDialog(true, prefs);
        dialog.show(host.getSupportFragmentManager(), "PromoMdDialog");
        ShadowLooper.idleMainLooper();

        Dialog d = dialog.requireDialog();
        CheckBox dontShow = d.findViewById(R.id.dont_show_checkbox);
        assertEquals(View.VISIBLE, dontShow.getVisibility());
        dontShow.setChecked(true);
        d.findViewById(R.id.close_btn).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(d.isShowing());
        assertTrue(prefs.prefs.getBoolean("md_promo_do_not_show_checked", false));
        assertEquals(0, prefs.getPositionInCycle());
        assertTrue(prefs.prefs.getLong("lastCycleFinishTimestamp", 0) > 0);
    }
}
