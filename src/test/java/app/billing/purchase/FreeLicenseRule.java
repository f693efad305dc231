package app.billing.purchase;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.fenlerel.connect.common.api.Payments;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import app.eula.EulaUtils;
import prefs.sync.PrefsUtil;

/**
 * The money tests' licence state: each test starts as a fresh free install (no stored licence, no
 * LicenseManager instance, no debug payments) and leaves no LicenseManager instance behind.
 * Nothing here makes the user premium on its own: only a test's own call to
 * {@link #grantYearlyPremium()} does.
 * <p>Use: {@code @Rule public final FreeLicenseRule license = new FreeLicenseRule();}
 */
public class FreeLicenseRule extends ExternalResource {

    @Override
    public void before() {
        PrefsUtil.getPrefs(LicenseManager.PREFS_NAME).edit().clear().commit();
        LicenseManager.instance = null;
        LicenseManager.debugPayments = false;
    }

    @Override
    protected void after() {
        LicenseManager.instance = null;
    }

    /** Runs the main looper for the given seconds, a second at a time. */
    public static void idleSeconds(int seconds) {
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        }
    }

    /** A go-premium screen's start intent, as opened from {@code from}. */
    public static Intent screenIntent(Class<? extends Activity> screen, String from) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("PurchasedFrom", from);
    }

    /** Accepts the EULA, opens the go-premium screen as from "test" and lets it work for 20 s. */
    public static <T extends Activity> T openScreenAfterEula(Class<T> screen) {
        EulaUtils.accept();
        T activity = Robolectric.buildActivity(screen, screenIntent(screen, "test")).setup().get();
        idleSeconds(20);
        return activity;
    }

    /** Makes the user premium: a yearly store payment valid for 30 more days. */
    public static void grantYearlyPremium() {
        Payments.PaymentIn p = new Payments.PaymentIn();
        p.setId("GPA.1");
        p.setInAppItemId("com.fenlerel.office.premium.yearly");
        p.setValidFrom(new Date(System.currentTimeMillis() - 1000));
        p.setValidTo(new Date(System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000));
        p.setPayload(new HashMap<>());
        LicenseManager.getInstance().setPremiumWithInAppSync(6, Collections.singletonList(p));
    }
}
