/*
 * Extends the banner container with a tag manager switch, "admobFBUseNativeAdvanced". When it is
 * true, the native config is used and a native advanced view is built in the BANNER position; when
 * it is false, the forced config is used with the base banner loading. getAdProviderResult sets
 * useNativeAdvanced as a side effect, so the branch taken in loadAdView follows whichever config
 * was read most recently. The base refreshAd and reloadAd both read the config before loading. A
 * page name set through setPage is attached to configs of type 6.
 */
package com.fenlerel.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.fenlerel.settings.flags.FeatureFlags;
import com.fenlerel.tagmanager.TagManagerProxy;

public class AdContainerFB extends AdContainer {
    private String pageName;
    /**
     * Rewritten on every getAdProviderResult call; loadAdView branches on it.
     */
    boolean useNativeAdvanced;

    public AdContainerFB(Context context) {
        super(context);
        this.useNativeAdvanced = false;
        this.pageName = null;
    }

    public AdContainerFB(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.useNativeAdvanced = false;
        this.pageName = null;
    }

    public AdContainerFB(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.useNativeAdvanced = false;
        this.pageName = null;
    }

    @Override // com.fenlerel.android.ads.AdContainer
    protected final synchronized void loadAdView(AdLogic.AdResult adResult) {
        // Type 6 results are rebuilt with the page name, which stays null until setPage is called.
        if (adResult.getType() == 6) {
            adResult = new AdHelper.AdConfigImpl(adResult.getType(), adResult.getAdUnitId(), this.pageName);
        }
        if (this.useNativeAdvanced) {
            if (this.adLogic != null) {
                if (adResult.isSuccessful()) {
                    // Unlike the base path, this branch does not check the network before creating
                    // the view.
                    if (this.adView == null) {
                        this.adListener = new AdContainer.AdLoadListener();
                        this.adView = this.adLogic.createNativeAdViewAdvanced(getContext(), adResult, this.adListener, AdLogic.NativeAdPosition.BANNER);
                        if (this.adView != null) {
                            if (AdHelper.isLoggingEnabled) {
                                String unused = AdHelper.adLogTag;
                            }
                            addView(this.adView, 0, new FrameLayout.LayoutParams(-1, -2, 17));
                        } else if (AdHelper.isLoggingEnabled) {
                            String unused2 = AdHelper.adLogTag;
                        }
                    }
                } else if (AdHelper.isLoggingEnabled) {
                    String unused3 = AdHelper.adLogTag;
                }
            } else if (AdHelper.isLoggingEnabled) {
                String unused4 = AdHelper.adLogTag;
            }
        } else {
            super.loadAdView(adResult);
        }
    }

    @Override // com.fenlerel.android.ads.AdContainer
    protected AdLogic.AdResult getAdProviderResult() {
        // The flag defaults to false, so without a tag manager value the forced banner path is
        // used.
        this.useNativeAdvanced = TagManagerProxy.getBooleanOrDefault("admobFBUseNativeAdvanced", false);
        return this.useNativeAdvanced ? AdHelper.getNativeAdConfig() : AdHelper.getForcedAdConfig();
    }

    @Override // com.fenlerel.android.ads.AdContainer
    protected String getBannerPlace() {
        // Distinct placement name for the ad dialog opened from this variant.
        return "ad_banner_fb";
    }

    /**
     * Affects only configs built after the call; an ad already loaded keeps the earlier page name.
     */
    public void setPage(String str) {
        this.pageName = str;
        FeatureFlags.isDebugEnabled();
    }
}
