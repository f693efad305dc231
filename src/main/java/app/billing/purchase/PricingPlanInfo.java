/*
 * Pairs a product id with its pricing plan; both fields are final and set only in the constructor.
 */
package app.billing.purchase;

import com.fenlerel.registration2.types.PricingPlan;

public class PricingPlanInfo
{
	public final String productId;
	public final PricingPlan pricingPlan;

	public PricingPlanInfo(String productId, PricingPlan pricingPlan)
	{
		this.productId = productId;
		this.pricingPlan = pricingPlan;
	}
}
