package com.fenlerel.registration2.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Collections;

/**
 * The plan rules the licence decisions rest on: the default plan is free, only a level above free
 * counts as premium, unknown level names give no level, and a plan's fingerprint tells plans apart.
 */
public class PricingPlanTest {

    @Test
    public void defaultPlanIsFree() {
        PricingPlan plan = new PricingPlan();
        assertEquals(LicenseLevel.free, plan.licenseLevel);
        assertFalse(plan.isPremium());
        assertTrue(plan.features.isEmpty());
    }

    @Test
    public void purchasedPlanIsPremiumFromItsOrigin() {
        PricingPlan plan = PricingPlan.forOrigin(PricingPlan.Origin.iap);
        assertTrue(plan.isPremium());
        assertEquals(LicenseLevel.premium, plan.level);
        assertEquals(PricingPlan.Origin.iap, plan.licenseOrigin);
    }

    @Test
    public void levelNamesAreReadStrictly() {
        assertEquals(LicenseLevel.pro, LicenseLevel.fromString(" PRO "));
        assertNull(LicenseLevel.fromString("gold"));
        assertNull(LicenseLevel.fromString(null));
        assertEquals(LicenseLevel.free, LicenseLevel.from(7));
        assertEquals(LicenseLevel.free, LicenseLevel.from(-1));
        assertTrue(LicenseLevel.premium.compareTo(LicenseLevel.pro) > 0);
    }

    @Test
    public void fingerprintFollowsLevelAndFeatures() {
        PricingPlan pro = new PricingPlan(LicenseLevel.pro, "pro", PricingPlan.Origin.packageName, null, 0, 0L, 0L, 0L, 0L);
        PricingPlan premium = new PricingPlan(LicenseLevel.premium, "pro", PricingPlan.Origin.packageName, null, 0, 0L, 0L, 0L, 0L);
        PricingPlan proWithFeature = new PricingPlan(LicenseLevel.pro, "pro", PricingPlan.Origin.packageName,
                Collections.singletonMap("FCP-A", "true"), 0, 0L, 0L, 0L, 0L);
        assertNotEquals(pro.fingerprint(), premium.fingerprint());
        assertNotEquals(pro.fingerprint(), proWithFeature.fingerprint());
        assertEquals(pro.fingerprint(), new PricingPlan(LicenseLevel.pro, "pro", PricingPlan.Origin.packageName, null, 0, 0L, 0L, 0L, 0L).fingerprint());
    }
}
