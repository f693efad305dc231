/*
 * Wraps a deferred call that starts the premium flow of a given promotion from a given source,
 * with fixed false and true flags.
 */
package e.k.x0.notification;

import com.fenlerel.office.monetization.GoPremiumPromotion;

public final class GoPremiumStartTask implements Runnable {

	public final GoPremiumPromotion promotion;
	public final String source;

	public GoPremiumStartTask(GoPremiumPromotion promotion, String source) {
		this.promotion = promotion;
		this.source = source;
	}

	@Override
	public final void run() {
		promotion.handleStartGoPremiumActivity(source, false, true);
	}
}
