/*
 * Builds the view that displays one loaded native ad in a given context.
 */
package app.ads.nativead;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public interface NativeAdViewFactory {
    View createView(Context context, UnifiedNativeAd ad);
}
