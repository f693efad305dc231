package app.billing.purchase;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.fenlerel.connect.common.api.Payments;
import com.fenlerel.filemano.R;
import com.fenlerel.monetization.GoPremiumTracking;
import com.fenlerel.registration2.types.LicenseLevel;
import com.fenlerel.registration2.types.PremiumFeatures;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.logging.Logger2;
import app.overlay.api.OverlayConfig;
import premium.api.PremiumSupport;

/**
 * The app's premium rules, read from its LicenseManager: every premium feature but the vault itself
 * (a free user's holds maxFreeVaultFiles files, VaultUtils.canMoveFilesToVault) needs a licence
 * above free, premium is the top level, and the pro ("personal") level can still be upgraded.
 */
public class FileCommanderPremiumSupport implements PremiumSupport {

    private final LicenseManager manager;

    public FileCommanderPremiumSupport(@NonNull LicenseManager manager) {
        this.manager = manager;
    }

    private LicenseLevel level() {
        return manager.getPricingPlan().licenseLevel;
    }

    /** Free users and lower licences can buy more; premium is the top. */
    @Override
    public boolean canUpgradeToPremium() {
        return !manager.isPremium() || level().compareTo(LicenseLevel.premium) < 0;
    }

    @Override
    public boolean canProUpgradeToPremium() {
        return manager.isPremium() && level() == LicenseLevel.pro;
    }

    @Override
    public int getMaxTier() {
        return LicenseLevel.values().length - 1;
    }

    @Override
    public boolean canRunFeature(PremiumFeatures feature) {
        return feature == PremiumFeatures.VAULT || manager.isPremium() && premiumHasFeature(feature);
    }

    /** Whether the licence in force includes the feature: any level above free, for every feature this build offers. */
    @Override
    public boolean premiumHasFeature(PremiumFeatures feature) {
        return !isExcludedFeature(feature) && level().compareTo(LicenseLevel.pro) >= 0;
    }

    @Override
    public String getEventClickGoPremium() {
        return "go_premium_click";
    }

    @Override
    public String getEventBuyPremium(GoPremiumTracking.Source source) {
        return "buy_premium_" + (source == null ? "unknown" : source.name().toLowerCase(Locale.ENGLISH));
    }

    /** The licence's name for the About box and the drawer: the plan's name, or "free". */
    @Override
    public String getRegistrationString() {
        if (!manager.isPremium()) {
            return LicenseLevel.free.name();
        }
        String name = manager.getPlanName();
        return manager.isTrial2() ? name + " (trial)" : name;
    }

    @Override
    public String getUtmSourceString() {
        return OverlayConfig.getAppName();
    }

    /** Opens the go-premium screen with the feature's purchase source. */
    @Override
    public void startGoPremium(@NonNull Activity context, PremiumFeatures feature, boolean backFromPremium) {
        String source = feature != null ? feature.getPurchaseSource() : "premium_feature";
        try {
            Class.forName("com.fenlerel.files.GoPremium.GoPremiumFC")
                    .getMethod("start", Context.class, String.class)
                    .invoke(null, context, source);
        } catch (Throwable t) {
            Logger2.log(6, "Licenses", "cannot open the go-premium screen: " + t);
        }
    }

    /** This build offers every premium feature. */
    @Override
    public boolean isExcludedFeature(PremiumFeatures f) {
        return false;
    }

    @Override
    public List<String> getFamiliarPremiumFeatureNames() {
        List<String> names = new ArrayList<>();
        for (PremiumFeatures f : PremiumFeatures.values()) {
            if (!isExcludedFeature(f)) {
                names.add(f.name());
            }
        }
        return names;
    }

    /** Days left of a licence that ends; 0 once it has ended or when it does not end. */
    @Override
    public int getExpiredDays() {
        return Math.max(0, manager.getRemainingDaysChecked());
    }

    @Override
    public int getFinalBillingToastMessageId() {
        return R.string.premium_already_activated;
    }

    /** iWork files open only when the plan's features list them. */
    @Override
    public boolean supportIWorkFiles() {
        return manager.isFeatureEnabled("iwork");
    }

    /** A feature answer that opens conversion: its features name "convert", or give a premium level. */
    @Override
    public boolean hasConvertFeatureInResult(Map.Entry<String, Payments.FeaturesResult> resultEntry) {
        Payments.FeaturesResult r = resultEntry == null ? null : resultEntry.getValue();
        Map<String, String> features = r == null ? null : r.getFeatures();
        if (features == null) {
            return false;
        }
        for (Map.Entry<String, String> e : features.entrySet()) {
            if (e.getKey() != null && e.getKey().toLowerCase(Locale.ENGLISH).contains("convert")
                    && !"false".equalsIgnoreCase(e.getValue())) {
                return true;
            }
        }
        return LicenseLevel.premium == LicenseLevel.fromString(features.get("licenseLevel"));
    }
}
