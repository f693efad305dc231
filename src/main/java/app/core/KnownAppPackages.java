/*
 * Groups package-name lists for related apps and chooses between alternative lists at run time.
 * The two getters return the single-entry jp-prefixed list when VersionCompatibilityUtils reports
 * either of its two checked variants, and the default list otherwise. isKnownAppPackage
 * prefix-matches a name against the chosen office list, the chosen file-manager list and the
 * mobidrive list, in that order.
 */
package app.core;

import android.text.TextUtils;

import com.fenlerel.android.ui.VersionCompatibilityUtils;

public class KnownAppPackages {

    public static final String[] MOBISCANNER_PACKAGES = {
            "com.fenlerel.mobiscannerpro",
            "com.fenlerel.mobiscanner",
            "com.fenlerel.mobiscannerpro_maxwell",
    };
    public static final String[] UBREADER_PACKAGES = {
            "com.fenlerel.ubreader_east",
            "com.fenlerel.ubreader_west",
            "com.fenlerel.ubreader_samsung",
            "com.fenlerel.ubreader_ciela",
            "com.fenlerel.ubreader_viva",
            "com.fenlerel.ubreader_mobilis",
            "com.fenlerel.ubreader",
    };
    public static final String[] MSGS_PACKAGES = {
            "com.fenlerel.msgs",
            "com.fenlerel.msgsreg",
            "com.fenlerel.msgsmaxwell",
    };
    public static final String[] OFFICE_PACKAGES = {
            "com.mobiroo.n.fenlerel.editor.office_registered",
            "com.fenlerel.editor.office_registered",
            "com.fenlerel.office",
            "com.fenlerel.editor.office_with_reg",
    };
    public static final String[] OFFICE_UPSWELL_PACKAGES = {
            "jp.upswell.ausp.officesuite",
    };
    public static final String[] FILEMAN_PACKAGES = {
            "com.mobiroo.n.fenlerel.fileman",
            "com.fenlerel.fileman",
            "com.fenlerel.fileman.mobiron",
            "com.fenlerel.fileman.sonychina",
            "com.fenlerel.fileman.maxwell",
            "com.fenlerel.fileman_premium",
    };
    public static final String[] FILECOMMANDER_UPSWELL_PACKAGES = {
            "jp.upswell.ausp.filecommander",
    };
    public static final String[] AQUAMAIL_PACKAGES = {
            "org.kman.AquaMail",
    };
    public static final String[] MOBIDRIVE_PACKAGES = {
            "com.fenlerel.mobidrive"
    };

    /**
     * Returns one of the shared static arrays itself, so any write into the result changes the
     * list for every caller.
     */
    public static String[] getFileManagerPackages() {
        boolean isKddi = VersionCompatibilityUtils.isKddiPro() ||
                VersionCompatibilityUtils.isKddiPremium();

        return isKddi ? FILECOMMANDER_UPSWELL_PACKAGES : FILEMAN_PACKAGES;
    }

    public static String[] getOfficePackages() {
        boolean isKddi = VersionCompatibilityUtils.isKddiPremium() ||
                VersionCompatibilityUtils.isKddiPro();

        return isKddi ? OFFICE_UPSWELL_PACKAGES : OFFICE_PACKAGES;
    }

    public static boolean isKnownAppPackage(String pkg) {
        // A null or empty name is never known.
        if (TextUtils.isEmpty(pkg))
            return false;

        for (String pk : getOfficePackages()) {
            // startsWith treats each entry as a prefix, so com.fenlerel.fileman.sonychina would
            // match through com.fenlerel.fileman alone. A longer name such as
            // com.fenlerel.office_beta also matches through com.fenlerel.office.
            if (pkg.startsWith(pk))
                return true;
        }
        // Under the alternative variant only the jp-prefixed entry is tried here, so
        // com.fenlerel.fileman.maxwell fails this loop in that case.
        for (String pk : getFileManagerPackages()) {
            if (pkg.startsWith(pk))
                return true;
        }
        for (String pk : MOBIDRIVE_PACKAGES) {
            if (pkg.startsWith(pk))
                return true;
        }
        // The reader, messaging and mail lists are not consulted, so their packages give false
        // unless they also start with an entry from one of the checked lists.
        return false;
    }
}
