package com.fenlerel.monetization.tracking;

/**
 * Variants of a premium screen; toString gives the reported label.
 */
public enum PremiumTracking$ScreenVariant {
    POPUP_PERSONAL_PROMO_A("Popup: Personal Promo A"),
    POPUP_PERSONAL_PROMO_B("Popup: Personal Promo B"),
    EULA_GO_PREMIUM_REMOVE_ADS("EULA: Go Premium - Remove ads"),
    EULA_GO_PREMIUM_TRY_7_DAY_FREE("EULA: Go Premium - Try 7 day free"),
    GO_PREMIUM_YEARLY("Go Premium Yearly"),
    GO_PREMIUM_MONTHLY("Go Premium Monthly"),
    GO_PREMIUM_MONTHLY_AND_YEARLY("Go Premium Monthly and Yearly"),
    GO_PREMIUM_ONE_OFF("Go Premium OneOff"),
    VAULT_MOVE_FILES("Vault: Move files"),
    VAULT_MOVE_FOLDERS("Vault: Move folders"),
    VAULT_MOVE_TO_VAULT("Vault: Move to vault"),
    VAULT_GENERIC("Vault: Generic"),
    /**
     * The "N/A" fallback; unlike in Screen, it is listed in allValues.
     */
    NA("N/A");
    
    private final String valueAnalytics;

    private PremiumTracking$ScreenVariant(String screen) {
        valueAnalytics = screen;
    }

    public String toString() {
        return valueAnalytics;
    }

    /**
     * Returns all constants in declaration order.
     */
    public static final PremiumTracking$ScreenVariant[] allValues() {
        // New array per call, in declaration order, with the same contents as values(); a new
        // constant must be added here too.
        return new PremiumTracking$ScreenVariant[]{
                POPUP_PERSONAL_PROMO_A,
                POPUP_PERSONAL_PROMO_B,
                EULA_GO_PREMIUM_REMOVE_ADS,
                EULA_GO_PREMIUM_TRY_7_DAY_FREE,
                GO_PREMIUM_YEARLY,
                GO_PREMIUM_MONTHLY,
                GO_PREMIUM_MONTHLY_AND_YEARLY,
                GO_PREMIUM_ONE_OFF,
                VAULT_MOVE_FILES,
                VAULT_MOVE_FOLDERS,
                VAULT_MOVE_TO_VAULT,
                VAULT_GENERIC,
                NA,
        };
    }
}
