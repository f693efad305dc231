/*
 * Starts the placeholder blink effect: it gives the shared MonetizationUtils.blinkAnimation to the
 * asset views of one placeholder frame and restarts it. RecentAdViewFactory.createPlaceholder
 * installs it as the frame's attached-to-window runnable.
 */
package app.ads.nativead.factory;

import com.fenlerel.android.ads.natives.view.FrameLayoutWithAnimation;
import com.fenlerel.filemano.R;
import com.fenlerel.monetization.MonetizationUtils;

public final class AdAnimationRunner
        implements Runnable {
    public final FrameLayoutWithAnimation animationView;

    public AdAnimationRunner(FrameLayoutWithAnimation animationView) {
        this.animationView = animationView;
    }

    @Override
    public final void run() {
        FrameLayoutWithAnimation animationView;
        animationView = this.animationView;
        // Views absent from the layout or already animated are skipped, so a repeated run does not
        // replace an existing animation.
        RecentAdViewFactory.setAnimationIfAbsent(animationView.findViewById(R.id.ad_text_price), MonetizationUtils.blinkAnimation);
        RecentAdViewFactory.setAnimationIfAbsent(animationView.findViewById(R.id.ad_mediaview), MonetizationUtils.blinkAnimation);
        RecentAdViewFactory.setAnimationIfAbsent(animationView.findViewById(R.id.ad_text_headline), MonetizationUtils.blinkAnimation);
        RecentAdViewFactory.setAnimationIfAbsent(animationView.findViewById(R.id.ad_content_image_ad_badge), MonetizationUtils.blinkAnimation);
        RecentAdViewFactory.setAnimationIfAbsent(animationView.findViewById(R.id.ad_text_advertiser), MonetizationUtils.blinkAnimation);
        RecentAdViewFactory.setAnimationIfAbsent(animationView.findViewById(R.id.ad_text_body), MonetizationUtils.blinkAnimation);
        RecentAdViewFactory.setAnimationIfAbsent(animationView.findViewById(R.id.ad_cta_button), MonetizationUtils.blinkAnimation);
        // The animation object is shared, so resetting and starting it restarts the blink on every
        // view that holds it.
        MonetizationUtils.blinkAnimation.reset();
        MonetizationUtils.blinkAnimation.start();
    }
}
