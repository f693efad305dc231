package com.fenlerel.registration2.types;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import app.billing.purchase.LicenseManager;
import premium.api.PremiumSupport;

/**
 * Features that only a licence opens. Whether one may run is decided by the licence checker that
 * LicenseManager gives ({@link PremiumSupport#canRunFeature}); nothing here opens a feature by
 * itself.
 */
public enum PremiumFeatures {
    TRASH_BIN,
    TRASH,
    TRASH_RESTORE,
    RECYCLE_BIN,
    HIDDEN_FILES_FOLDERS,
    ANALYZER_SHOW_HIDDEN_FILES_ENTRY,
    SECURE_MODE,
    SECURE_MODE_FOLDER,
    STORAGE_INFO,
    CONVERT,
    CONVERT_FILES,
    AutoConvert,
    FAVORITES,
    BOOKMARKS,
    VAULT,
    VAULT_MOVE_FOLDERS,
    VAULT_MOVE_FILES,
    VAULT_MOVE_TO_FOLDER_IN_VAULT,
    MUSIC_PLAYER,
    VIDEO_BOOKMARKS,
    PF_SHORTCUTS;

    /** Other names some callers use for the same features. */
    public static final PremiumFeatures O = TRASH_BIN;
    public static final PremiumFeatures Q = CONVERT_FILES;
    public static final PremiumFeatures S = MUSIC_PLAYER;
    public static final PremiumFeatures X = BOOKMARKS;

    private static PremiumSupport checker() {
        return LicenseManager.getInstance().getLicenseChecker();
    }

    /**
     * True when the current licence lets this feature run.
     */
    public boolean isEnabled() {
        return checker().canRunFeature(this);
    }

    public boolean isAllowed() {
        return isEnabled();
    }

    public boolean isAvailable() {
        return isEnabled();
    }

    public boolean a() {
        return isEnabled();
    }

    /**
     * True when this build offers the feature at all, so its rows and upsells may be shown.
     */
    public boolean isVisible() {
        return !checker().isExcludedFeature(this);
    }

    /**
     * The source name the go-premium screens receive for this feature.
     */
    public String getPurchaseSource() {
        return name();
    }

    public String getFeatureName() {
        return name();
    }

    public String getFeatureId() {
        return name();
    }

    /**
     * True when the feature may run. Otherwise, when the context is an activity, the go-premium
     * screen for the feature opens, and false comes back.
     */
    public static boolean isAllowed(@Nullable Context context, PremiumFeatures feature) {
        if (feature.isEnabled()) {
            return true;
        }
        if (context instanceof Activity) {
            startPremiumScreen((Activity) context, feature);
        }
        return false;
    }

    public static boolean isAvailable(@Nullable Activity activity, PremiumFeatures feature) {
        return isAllowed(activity, feature);
    }

    public static boolean checkFeature(@Nullable Activity activity, PremiumFeatures feature) {
        return isAllowed(activity, feature);
    }

    public static boolean checkAvailability(@Nullable Activity activity, PremiumFeatures feature) {
        return isAllowed(activity, feature);
    }

    /**
     * Opens the go-premium screen for the feature when an upgrade can be bought and the build
     * offers the feature; otherwise does nothing.
     */
    public static void startPremiumScreen(@Nullable Activity activity, PremiumFeatures feature) {
        if (activity == null) {
            return;
        }
        PremiumSupport support = checker();
        if (support.canUpgradeToPremium() && !support.isExcludedFeature(feature)) {
            support.startGoPremium(activity, feature, false);
        }
    }
}
