/*
 * Checks the object VersionCompatibilityUtils.get() returns and the two device-model checks, under
 * Robolectric. get() keeps its pick in the static field instance, so the @After hook clears that
 * field and the next test starts with none. The model checks read Build.MODEL, which the second
 * test changes by reflection and puts back in a finally block.
 */
package com.fenlerel.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VersionCompatibilityUtilsTest {

    @After
    public void reset() {
        VersionCompatibilityUtils.instance = null;
    }

    @Test
    public void instanceComesFromTheHighestLevelClassOfTheChain() {
        // Cleared again at the start so get() makes a fresh pick here instead of returning one
        // stored earlier in the run.
        VersionCompatibilityUtils.instance = null;
        // no class for 35..25 exists, so the API 24 one is picked; it inherits down to the base
        assertEquals(VersionCompatibilityUtils24.class, VersionCompatibilityUtils.get().getClass());
        // These checks show that the API 24 class extends the lower-level classes down to
        // VersionCompatibilityUtils5.
        assertTrue(VersionCompatibilityUtils.get() instanceof VersionCompatibilityUtils13);
        assertTrue(VersionCompatibilityUtils.get() instanceof VersionCompatibilityUtils9);
        assertTrue(VersionCompatibilityUtils.get() instanceof VersionCompatibilityUtils5);
    }

    @Test
    public void fixedDensityOnlyForTheListedModels() {
        // Saved so the finally block can restore it, because Build.MODEL is a static field that
        // later tests also read.
        String model = Build.MODEL;
        try {
            // The default Robolectric model is not one of the fixed-density models.
            assertFalse(VersionCompatibilityUtils.isFixedDensityDevice());
            ReflectionHelpers.setStaticField(Build.class, "MODEL", "KYV39");
            assertTrue(VersionCompatibilityUtils.isFixedDensityDevice());
            // TM800A620M passes isSupportedDevice but fails isFixedDensityDevice, which shows the
            // two checks use different model lists.
            ReflectionHelpers.setStaticField(Build.class, "MODEL", "TM800A620M");
            assertTrue(VersionCompatibilityUtils.isSupportedDevice());
            assertFalse(VersionCompatibilityUtils.isFixedDensityDevice());
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "MODEL", model);
        }
    }
}
