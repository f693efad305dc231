package premium.api;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.fenlerel.connect.common.api.Payments;
import com.fenlerel.monetization.GoPremiumTracking;
import com.fenlerel.registration2.types.PremiumFeatures;

import java.util.List;
import java.util.Map;

/**
 * Contract for premium checks and the go-premium purchase flow; each implementation decides tiers,
 * feature access and the tracking strings it reports.
 */
public interface PremiumSupport {

	boolean canUpgradeToPremium();
	
	boolean canProUpgradeToPremium();
	
	int getMaxTier();

	/**
	 * @return true if the feature can be executed
	 */
	boolean canRunFeature(PremiumFeatures feature);
	
	boolean premiumHasFeature(PremiumFeatures feature);
	
	/**
	 * @return the event string that triggers when the user is clicking to go to
	 *         premium
	 */
	String getEventClickGoPremium();
	
	/**
	 * The equivalent of {@link #getEventClickGoPremium()} but with the origin information.
	 * @param source particular source for purchase.
	 */
	String getEventBuyPremium(GoPremiumTracking.Source source);


	String getRegistrationString();

	String getUtmSourceString();

	/**
	 * Opens the go-premium screen from the given activity, which must not be null; feature names
	 * what prompted the upgrade.
	 */
	void startGoPremium(
		@NonNull
		Activity context,
		PremiumFeatures feature,
		boolean backFromPremium);

	boolean isExcludedFeature(PremiumFeatures f);

	List<String> getFamiliarPremiumFeatureNames();

	int getExpiredDays();

	int getFinalBillingToastMessageId();

	boolean supportIWorkFiles();

	/**
	 * @return true if the given payment result holds a feature that has to be converted
	 */
	boolean hasConvertFeatureInResult(Map.Entry<String, Payments.FeaturesResult> resultEntry);
}
