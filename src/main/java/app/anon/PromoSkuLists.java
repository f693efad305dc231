/*
 * Holds two fixed lists of SKU names as public static arrays: file manager distribution SKUs and
 * promotion SKUs.
 */
package app.anon;

public class PromoSkuLists
{
    /**
     * Entries keep the order written here; the blank lines only group entries and have no effect
     * at runtime.
     */
    public static final String[] fileManagerSkus = new String[]{
            "fileman_generic",
            "fileman_prestigio_free",
            "fileman_alcatel_free",
            "ms_fujitsu_free",
            "tecsync_free_fc",
            "fileman_cafebazaar",
            "ms_filecat_free",

            "fileman_AndroidTV",
            "fileman_FireTV",
            "fileman_kyocera_featured",
            "fileman_kyocera",

            "ms_utoo_free",
            "fileman_archos_free",
            "fileman_sony_uc",
            "fileman_amazon",
            "fileman_samsung",
            "fileman_china_cat",
            "fileman_powermall_free"
    };

    public static final String[] promoSkus = new String[] {
            "",
            "go_personal_50_off",
            "go_premium_50_off",
            "go_premium_promo_fake"
    };
}
