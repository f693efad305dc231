/*
 * Picks one OverlayContract from a fixed list and keeps it as the active overlay, which it serves
 * to the global hooks it registers with. initialize() creates the single instance under LOCK,
 * plugs it into DrmState, OverlayConfig and FileManagerUtils, selects an overlay and starts
 * TagManager if access allows. reset() repeats the selection. Selection tries a remote-config
 * override first, then build flags, then each overlay's own availability. License changes push
 * tags again.
 */
package app.actions;

import android.util.Log;

import com.fenlerel.android.ui.Debug;

import app.overlay.AndroidTvOverlay;
import app.overlay.CafeBazaarOverlay;
import app.overlay.CafeBazaarPremiumOverlay;
import app.overlay.FujitsuOverlay;
import app.overlay.DefaultOverlay;
import app.overlay.UTooFeaturedDeviceOverlay;
import app.overlay.ArchosOverlay;
import app.overlay.PowerMallOverlay;
import app.overlay.OverlayContract;
import app.overlay.AlcatelOverlay;
import app.overlay.KyoceraFeaturedOverlay;
import app.overlay.KyoceraOverlay;
import app.overlay.CatOverlay;
import app.overlay.HiteVisionOverlay;
import app.overlay.FireTvOverlay;
import app.overlay.TecSyncOverlay;
import app.overlay.PrestigioOverlay;
import app.overlay.CTouchOverlay;
import app.overlay.SonyUpdateCenterOverlay;
import app.backup.FileManagerUtils;
import e.k.p0.hooks.Listener;
import e.k.p0.hooks.Marker;
import app.core2.BaseApplication;
import app.billing.purchase.LicenseChangeReceiver;
import app.about.Restrictions;
import app.eula.EulaUtils;
import app.logging.Logger2;
import com.fenlerel.office.util.DialogUtils;
import connect.login.RemoteConfig;
import app.drm.DrmState;
import app.overlay.api.OverlayConfig;
import app.overlay.api.OverlayTag;
import app.tags.TagManager;

import java.util.Arrays;
import java.util.List;

public class OverlayManager implements OverlayTag, Listener, LicenseChangeReceiver.LicenseChangeListener {

    /**
     * Stays null until initialize() runs; while it is null, reset() does nothing.
     */
    public static OverlayManager INSTANCE;

    /**
     * Set by checkAccess(true); while set, checkAccess(false) returns true without the EULA check.
     */
    public static boolean forced;

    /**
     * Guards creation of the instance, the re-selection in reset() and reads in getOverlay().
     */
    public static final Object LOCK = new Object();

    /**
     * DefaultOverlay stays active if no selection step activates any overlay.
     */
    public OverlayContract currentOverlay = new DefaultOverlay();

    /**
     * Starts as a new Marker for each instance.
     */
    public Marker overlayHelper = new Marker();

    public OverlayManager() {
        // Registers this manager with a new LicenseChangeReceiver, which is where onLicenseChanged
        // calls come from.
        new LicenseChangeReceiver(this).register();
    }

    /**
     * Creates the single instance once, hands it to the global hooks and activates the fitting overlay.
     * Tags are only initialized when {@link #checkAccess(boolean)} allows it.
     */
    public static void initialize() {
        synchronized (OverlayManager.LOCK) {
            // Second and later calls return here, so the hooks below are assigned only once.
            if (OverlayManager.INSTANCE != null) {
                return;
            }
            OverlayManager manager = INSTANCE = new OverlayManager();

            // Checks that no other handler has claimed DrmState before this instance takes it.
            Debug.assertTrue(DrmState.handler == null);
            DrmState.handler = manager;
            OverlayConfig.settings = INSTANCE;

            Restrictions.applyDeviceRestrictions();
            List<String> buildFlags = BaseApplication.buildFlags;
            DialogUtils.putValue("build flags", String.valueOf(buildFlags));
            FileManagerUtils.featureConfig = INSTANCE;

            boolean tagsInitialized = TagManager.initialized;
            INSTANCE.selectOverlay();

            // Returns true when checkAccess(true) was called earlier or the EULA is accepted;
            // otherwise tags wait for a later call.
            if (INSTANCE.checkAccess(false)) {
                TagManager.initialize();
            }
        }
    }

    public boolean checkAccess(final boolean checkForced) {
        boolean enabled;
        // Every true call initialises TagManager again and leaves forced set; no shown code clears
        // it.
        if (checkForced) {
            forced = true;
            enabled = true;
            TagManager.initialize();
        } else if (forced) {
            enabled = true;
        } else {
            enabled = EulaUtils.isAccepted();
        }
        return enabled;
    }

    /**
     * Reading under LOCK pairs with the assignments made under the same lock in initialize() and
     * reset().
     */
    public OverlayContract getOverlay() {
        synchronized (OverlayManager.LOCK) {
            return currentOverlay;
        }

    }

    /** The build's feature flags; push topics are derived from them. */
    public List<String> getFeatureFlags() {
        return BaseApplication.getFeatures();
    }

    /** The active overlay (the name OverlayConfig's callers use). */
    public OverlayContract getConfig() {
        return getOverlay();
    }

    /**
     * Called on a fresh start of the browser: picks the overlay again, so a config override or
     * referrer that arrived since the application started takes effect.
     */
    public static void reset() {
        synchronized (OverlayManager.LOCK) {
            if (INSTANCE != null) {
                INSTANCE.selectOverlay();
            }
        }
    }

    /**
     * onStart runs before the overlay becomes current and onStop after. Each activation also logs
     * and pushes the app name as the "channel" tag, so the third selection step can push it
     * several times.
     */
    public final void activateOverlay(final OverlayContract expectedOverlay) {
        expectedOverlay.onStart();
        currentOverlay = expectedOverlay;
        expectedOverlay.onStop();
        Logger2.log(Log.DEBUG, "Overlay info:", expectedOverlay.getFeatureKey() + " activated");

        TagManager.pushString("channel", OverlayConfig.getAppName());
    }

    /**
     * A fresh list of overlays is built on each call, and list order decides ties in every step.
     */
    public final void selectOverlay() {
        final List<OverlayContract> overlays = Arrays.asList(
                new PrestigioOverlay(),
                new AlcatelOverlay(),
                new TecSyncOverlay(),
                new CatOverlay(),
                new CafeBazaarOverlay(),
                new CafeBazaarPremiumOverlay(),
                new UTooFeaturedDeviceOverlay(),
                new KyoceraOverlay(),
                new KyoceraFeaturedOverlay(),
                new AndroidTvOverlay(),
                new FireTvOverlay(),
                new FujitsuOverlay(),
                new HiteVisionOverlay(),
                new ArchosOverlay(),
                new SonyUpdateCenterOverlay(),
                new CTouchOverlay(),
                new PowerMallOverlay()
        );

        // The forceOverlay lookup is the fallback argument of the fc-forceOverlay lookup.
        final String targetOverlay = RemoteConfig.getProperty("fc-forceOverlay", RemoteConfig.getProperty("forceOverlay", null));
        if (targetOverlay != null) {
            for (final OverlayContract o : overlays) {
                // Keys are compared ignoring letter case, and the first match in list order is
                // activated, ending the selection.
                if (o.getAnalyticsKey().equalsIgnoreCase(targetOverlay)) {
                    activateOverlay(o);
                    return;
                }
            }

            // An unknown override is reported, then selection falls through to the build-flag and
            // availability steps.
            Debug.assertFailed("MsConfig overrides unknown Target Overlay: " + targetOverlay);
        }

        // Runs only with a non-empty feature list; the first overlay whose analytics key is an
        // enabled build flag wins.
        if (!BaseApplication.getFeatures().isEmpty()) {
            for (final OverlayContract o : overlays) {
                if (!BaseApplication.isBuildFlagEnabled(o.getAnalyticsKey())) {
                    continue;
                }
                activateOverlay(o);
                return;
            }
        }

        // every available overlay is activated in turn, so the last one wins
        for (final OverlayContract o : overlays) {
            try {
                // Features are refreshed before the checks; an overlay that throws is logged and
                // skipped. Example: if both PrestigioOverlay and CTouchOverlay pass, both are
                // activated and CTouchOverlay stays current.
                o.refreshFeatures();

                if (!o.isAvailable()) continue;
                if (o.isChannelDisabled()) continue;
            } catch (final Throwable t) {
                Debug.logException(t);
                continue;
            }
            activateOverlay(o);
        }
    }

    @Override
    public void onLicenseChanged(boolean orPro, int platform2) {
        // Both arguments are ignored; tags are pushed again with false.
        TagManager.pushTags(false);
    }

}
