/*
 * Builds the native ad views for the recent files and recent chats lists, choosing the layout by
 * the recentChats flag. createView inflates a UnifiedNativeAdView, registers its asset views and
 * fills text from the ad. It then chooses between a rating-and-price row and an advertiser line
 * before binding the ad. createPlaceholder inflates a matching animated frame whose
 * AdAnimationRunner starts the blink once attached. setAnimationIfAbsent is shared with that
 * runner.
 */
package app.ads.nativead.factory;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.fenlerel.android.ads.natives.view.FrameLayoutWithAnimation;
import com.fenlerel.filemano.R;

import app.ads.AdUtils;
import app.ads.nativead.NativeAdViewFactory;
import app.share.picker.ViewUtils;
import app.util.DensityUtils;

public class RecentAdViewFactory implements NativeAdViewFactory {
    /**
     * Created lazily by getFilesFactory; chatsInstance is not assigned in this class.
     */
    public static RecentAdViewFactory filesInstance;
    public static RecentAdViewFactory chatsInstance;
    public final boolean recentChats;

    public RecentAdViewFactory(boolean recentChats) {
        this.recentChats = recentChats;
    }

    public static NativeAdViewFactory getFilesFactory() {
        if (filesInstance == null) {
            filesInstance = new RecentAdViewFactory(false);
        }
        return filesInstance;
    }

    public static void setAnimationIfAbsent(View view, Animation animation) {
        // Null views are ignored, and an existing animation is never replaced.
        if ((view == null) || (!(view.getAnimation() == null))) {
            return;
        }
        view.setAnimation(animation);
    }

    @Override
    public View createView(Context context, UnifiedNativeAd ad) {
        UnifiedNativeAdView view = (UnifiedNativeAdView) View.inflate(context,
                this.recentChats ? R.layout.native_ad_recent_chats : R.layout.native_ad_recent_files, null);
        RatingBar ratingBar = (RatingBar) view.findViewById(R.id.ad_rating);
        TextView price = (TextView) view.findViewById(R.id.ad_text_price);
        // headline and cta are used without null checks, so both layouts need them; body and
        // advertiser are null-checked.
        TextView headline = (TextView) view.findViewById(R.id.ad_text_headline);
        TextView body = (TextView) view.findViewById(R.id.ad_text_body);
        TextView advertiser = (TextView) view.findViewById(R.id.ad_text_advertiser);
        TextView cta = (TextView) view.findViewById(R.id.ad_cta_button);
        View store = view.findViewById(R.id.ad_store_view);
        view.setHeadlineView(headline);
        view.setBodyView(body);
        view.setMediaView((MediaView) view.findViewById(R.id.ad_mediaview));
        view.setCallToActionView(cta);
        view.setStarRatingView(ratingBar);
        view.setPriceView(price);
        view.setStoreView(store);
        headline.setText(ad.getHeadline());
        if (body != null) {
            body.setText(ad.getBody());
        }
        cta.setText(ad.getCallToAction());
        // Without a usable rating the advertiser line takes the place of rating and price
        boolean showAdvertiser = false;
        // A rating counts only when it is present and above 0. Example: a rating of 4.5 with price
        // "" shows the tinted stars and the uppercased free string, while a rating of 0.0 or null
        // hides both and shows the advertiser line instead.
        if (ad.getStarRating() != null && ad.getStarRating() > 0.0) {
            try {
                ratingBar.setRating(ad.getStarRating().floatValue());
                Drawable drawable = ratingBar.getProgressDrawable();
                TypedValue typedValue = new TypedValue();
                context.getTheme().resolveAttribute(R.attr.native_ad_rating_color, typedValue, true);
                drawable.setColorFilter(typedValue.data, PorterDuff.Mode.SRC_IN);
                ratingBar.setProgressDrawable(drawable);
                view.setStarRatingView(ratingBar);
                String priceString = ad.getPrice();
                // A null price leaves the price view's layout text untouched, but the view is
                // still shown.
                if (priceString != null) {
                    if (priceString.length() > 0) {
                        price.setText(priceString);
                    } else {
                        price.setText(context.getString(R.string.free).toUpperCase());
                    }
                }
                ViewUtils.show(ratingBar);
                ViewUtils.show(price);
            } catch (Exception e) {
                // Any exception while filling the rating or price falls back to the advertiser
                // line, as if no rating existed.
                ViewUtils.hide(ratingBar);
                ViewUtils.hide(price);
                showAdvertiser = true;
            }
        } else {
            ViewUtils.hide(ratingBar);
            ViewUtils.hide(price);
            showAdvertiser = true;
        }
        if (showAdvertiser && advertiser != null) {
            ViewUtils.show(advertiser);
            // With no advertiser name, the same TextView is registered as the body view and shows
            // the body text, replacing the earlier body registration.
            if (!TextUtils.isEmpty(ad.getAdvertiser())) {
                view.setAdvertiserView(advertiser);
                advertiser.setText(ad.getAdvertiser());
            } else {
                view.setBodyView(advertiser);
                advertiser.setText(ad.getBody());
            }
        }
        // setNativeAd comes after every asset view is registered, including the advertiser or body
        // swap above.
        view.setNativeAd(ad);
        // Sizes are in dip: 16 for the headline, 12 for the rest; files views keep their
        // layout sizes.
        if (recentChats) {
            headline.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
            cta.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0F);
            if (body != null) {
                body.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0F);
            }
            if (advertiser != null) {
                advertiser.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0F);
            }
        }
        return view;
    }

    public View createPlaceholder(Context context) {
        // Uses the placeholder layout that matches recentChats; the inflated root has to be a
        // FrameLayoutWithAnimation.
        FrameLayoutWithAnimation animationView = (FrameLayoutWithAnimation) View.inflate(context,
                this.recentChats ? R.layout.native_ad_recent_chats_placeholder : R.layout.native_ad_recent_files_placeholder, null);
        AdAnimationRunner runner = new AdAnimationRunner(animationView);
        int padding = DensityUtils.dpToPx(2.0F);
        // Top and bottom padding of 2 dp apply only on the sides the frame marks as rounded, in
        // the same way as NativeAdContainer.updatePadding.
        AdUtils.applyPadding(animationView, animationView.roundTop ? padding : 0, !animationView.roundBottom ? 0 : padding);
        // The runner is handed over rather than run here, so the blink setup happens on attach.
        animationView.setAttachedToWindowRunnable(runner);
        return animationView;
    }
}
