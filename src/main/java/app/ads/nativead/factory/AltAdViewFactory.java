/*
 * NativeAdViewFactory implementation with a static instance field; its createView uses neither the
 * context nor the ad.
 */
package app.ads.nativead.factory;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import app.ads.nativead.NativeAdViewFactory;

public class AltAdViewFactory implements NativeAdViewFactory {
    public static AltAdViewFactory instance;

    @Override
    public View createView(Context context, UnifiedNativeAd unifiedAd) {

        return null;
    }
}
