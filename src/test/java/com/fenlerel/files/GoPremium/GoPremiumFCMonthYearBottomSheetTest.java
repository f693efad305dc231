package com.fenlerel.files.GoPremium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import account.settings.dialogs.SignInDialogsTest;
import app.billing.purchase.FreeLicenseRule;
import app.billing.purchase.LicenseManager;
import app.connect.api.ConnectServerRule;

/**
 * The month/year plan picker sheet for a free user, from the drawer's Go Premium row: it opens over the
 * launcher and asks the store for its prices; the store's answer (here: unavailable) replaces the blinking
 * placeholders with the offer, whose button asks the store to buy (here it cannot) and whose × closes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GoPremiumFCMonthYearBottomSheetTest {

    @Rule
    public final FreeLicenseRule license = new FreeLicenseRule();

    /** The drawer's "Go Premium" row: its label and icon, and the screen its tap starts. */
    static Intent tapGoPremiumRow(NorveTroBrowserWithDrawer a) {
        a.drawerController.drawerLayout.openDrawer(Gravity.START);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = a.findViewById(R.id.navigation_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        View row = null;
        for (int i = 0; i < a.drawerController.adapter.entries.size(); i++)
            if ("go_premium://".equals(a.drawerController.adapter.entries.get(i).getUri().toString()))
                row = list.findViewHolderForAdapterPosition(i).itemView;
        assertNotNull("no Go Premium row", row);
        assertEquals(a.getString(R.string.go_premium_popup_title), ((TextView) row.findViewById(R.id.list_item_label)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.list_item_icon)).getDrawable());
        while (shadowOf(a).getNextStartedActivity() != null) ; // what the launcher started on its own
        assertTrue(row.performClick());
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void goPremiumRowOpensTheSheetWithTheStoresAnswerAndItsCrossClosesIt() throws Exception {
        Intent open = tapGoPremiumRow(ConnectServerRule.launch());
        assertEquals(GoPremiumFCMonthYearBottomSheet.class.getName(), open.getComponent().getClassName());
        GoPremiumFCMonthYearBottomSheet sheet = Robolectric.buildActivity(GoPremiumFCMonthYearBottomSheet.class, open).setup().visible().get();
        FreeLicenseRule.idleSeconds(2);

        // the launcher stays in sight around the sheet, which paints its own background
        TypedArray theme = sheet.obtainStyledAttributes(sheet.getPackageManager().getActivityInfo(sheet.getComponentName(), 0).getThemeResource(),
                new int[]{android.R.attr.windowIsTranslucent});
        assertTrue(theme.getBoolean(0, false));
        theme.recycle();
        ViewGroup panel = sheet.findViewById(R.id.fab_bottom_popup_container);
        assertEquals(PixelFormat.OPAQUE, panel.getBackground().getOpacity());

        // the store's answer came: no placeholders, the offer's texts, each text shown has words
        assertFalse(sheet.findViewById(R.id.constraint_placeholders).isShown());
        SignInDialogsTest.assertShown(panel, R.id.close, R.id.go_premium_row1_title, R.id.go_premium_row2_title,
                R.id.go_premium_point2, R.id.go_premium_point3, R.id.go_premium_button_main);
        assertEquals(sheet.getString(R.string.premium), ((TextView) sheet.findViewById(R.id.go_premium_row2_title)).getText().toString());
        for (int i = 0; i < panel.getChildCount(); i++)
            if (panel.getChildAt(i) instanceof TextView && panel.getChildAt(i).isShown())
                assertTrue(sheet.getResources().getResourceEntryName(panel.getChildAt(i).getId()) + " is empty",
                        ((TextView) panel.getChildAt(i)).getText().length() > 0);

        // its button asks the store to buy, which cannot be done here: the store's error, nobody is premium
        TextView buy = sheet.findViewById(R.id.go_premium_button_main);
        assertEquals(sheet.getString(R.string.continue_btn), buy.getText().toString());
        ShadowToast.reset();
        assertTrue(buy.performClick());
        FreeLicenseRule.idleSeconds(3);
        assertEquals(sheet.getString(R.string.go_premium_error), ShadowToast.getTextOfLatestToast());
        assertFalse(LicenseManager.getInstance().isPremium());
        assertFalse(sheet.isFinishing());

        assertTrue(sheet.findViewById(R.id.close).performClick());
        FreeLicenseRule.idleSeconds(1);
        assertTrue(sheet.isFinishing());
    }
}
