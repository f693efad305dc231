package app.dialogs.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.fragment.StorageTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import app.accounts.files.FileEntry;
import account.settings.dialogs.SignInDialogsTest;
import app.activation.GoPremiumDialog2;
import app.backup.BrowserTestSupport;
import app.eula.EulaUtils;
import app.navdrawer.DrawerController;
import app.prinevan.FileHelpers;
import app.tags.TagManager;
import prefs.sync.PrefsUtil;

/**
 * The drive app promo of the launcher (job 31): opening the home location from the drawer shows
 * the promo only once the remote config gives a first-show delay that has passed and a number of
 * displays; each display moves the cycle on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DrivePromoDialogTest {

    @After
    public void scheduleOff() {
        TagManager.pushString("md_promo_days_to_show_first", null);
        TagManager.pushString("md_promo_num_seq_display", null);
        TagManager.pushString("md_promo_do_not_show_check_display", null);
    }

    private static void tapHome(NorveTroBrowserWithDrawer a) {
        DrawerController drawer = a.drawerController;
        drawer.drawerLayout.openDrawer(Gravity.START);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = a.findViewById(R.id.navigation_list);
        int home = -1;
        for (int i = 0; i < drawer.adapter.entries.size(); i++)
            if (FileEntry.rootUri.equals(drawer.adapter.entries.get(i).getUri()))
                home = i;
        assertTrue("no home entry in the drawer", home >= 0);
        list.scrollToPosition(home);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(home);
        assertNotNull("no home row in the drawer", holder);
        assertTrue(holder.itemView.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static NorveTroBrowserWithDrawer launch() {
        // a fresh install's trial offer and promo cycle (the test run keeps stored preferences)
        PrefsUtil.getPrefs("prefsTrialVersionFC").edit().clear().commit();
        new PromoPrefs().prefs.edit().clear().commit();
        EulaUtils.accept();
        EulaUtils.setEulaShown(true);
        FileHelpers.setChosenFreemium(true);
        StorageTestSupport.grantStorage();
        StorageTestSupport.mountPrimaryVolume();
        NorveTroBrowserWithDrawer a = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class,
                BrowserTestSupport.launchIntent()).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** First show on the day of the EULA, three displays in a row; home from the drawer shows the promo. */
    private static Dialog scheduleAndTapHome(NorveTroBrowserWithDrawer a) {
        TagManager.pushString("md_promo_days_to_show_first", "0");
        TagManager.pushString("md_promo_num_seq_display", "3");
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        tapHome(a);
        // queued behind the trial offer that the launcher shows first to a free user
        Dialog trial = ShadowDialog.getLatestDialog();
        assertTrue(trial instanceof GoPremiumDialog2);
        trial.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment promo = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("PromoMdDialog");
        assertNotNull("the promo was not shown", promo);
        assertTrue(promo.requireDialog().isShowing());
        SignInDialogsTest.assertShown(promo.requireDialog().getWindow().getDecorView(), R.id.description, R.id.install_btn, R.id.close_btn);
        return promo.requireDialog();
    }

    @Test
    public void homeFromTheDrawerShowsThePromoOnlyWhenTheConfigSchedulesIt() {
        NorveTroBrowserWithDrawer a = launch();
        PromoPrefs prefs = new PromoPrefs();

        // no schedule in the remote config: no promo, the cycle stays
        tapHome(a);
        assertNull(a.getSupportFragmentManager().findFragmentByTag("PromoMdDialog"));
        assertEquals(0, prefs.getPositionInCycle());

        Dialog promo = scheduleAndTapHome(a);
        assertEquals(1, prefs.getPositionInCycle());
        assertTrue(promo.findViewById(R.id.install_btn).performClick());
        assertTrue(shadowOf(a).getNextStartedActivity().getDataString().startsWith("market://details?id=com.fenlerel.mobidrive"));
    }

    /** From the display the config names on, the promo offers "don't show again": ticked, close stores it and ends the cycle. */
    @Test
    public void dontShowAndCloseStoreTheChoiceAndRestartTheCycle() {
        TagManager.pushString("md_promo_do_not_show_check_display", "1");
        Dialog promo = scheduleAndTapHome(launch());
        CheckBox dontShow = promo.findViewById(R.id.dont_show_checkbox);
        SignInDialogsTest.assertShown(promo.getWindow().getDecorView(), R.id.dont_show_checkbox);
        dontShow.performClick();
        assertTrue(dontShow.isChecked());
        assertTrue(promo.findViewById(R.id.close_btn).performClick());
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(promo.isShowing());
        PromoPrefs prefs = new PromoPrefs();
        assertTrue(prefs.prefs.getBoolean("md_promo_do_not_show_checked", false));
        assertEquals(0, prefs.getPositionInCycle());
        assertTrue(prefs.prefs.getLong("lastCycleFinishTimestamp", 0) > 0);
    }
}
