package agitation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fenlerel.files.NorveTroBrowserWithDrawer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.billing.purchase.FreeLicenseRule;
import app.billing.purchase.LicenseManager;

/**
 * The home agitation bar for a free user: the launcher builds the controller, the controller
 * builds its prioritised items, and the choice is made (the trial bar that the launcher readies
 * is the one in the list, so it does not block every later item).
 */
@RunWith(RobolectricTestRunner.class)
public class AgitationBarControllerTest {

    @Rule
    public final FreeLicenseRule license = new FreeLicenseRule();

    @Test
    public void freeUserBarChoosesAnItem() {
        NorveTroBrowserWithDrawer home = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class).setup().get();
        FreeLicenseRule.idleSeconds(10);
        assertFalse(LicenseManager.getInstance().isPremium());

        AgitationBarController bar = home.browserController;
        assertNotNull("the launcher builds the bar", bar);
        assertFalse(bar.items.isEmpty());
        assertTrue(bar.items.contains(bar.promptItem));
        assertTrue("the bar decides", bar.hasDisplayed);
        if (bar.currentItem != null) {
            assertTrue(bar.currentItem.isValidForAgitationBar());
            // nothing ahead of the chosen item is still undecided
            for (AgitationBarView item : bar.items) {
                if (item == bar.currentItem) break;
                assertTrue(item + " ready", item.areConditionsReady());
                assertFalse(item + " valid ahead of the choice", item.isValidForAgitationBar());
            }
        }
    }
}
