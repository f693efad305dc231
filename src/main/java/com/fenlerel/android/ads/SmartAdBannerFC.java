/*
 * Builds a fallback upgrade view from a layout: the whole view and its button each get their own
 * go-premium click listener, and the view is returned hidden. The class also reports its own ad
 * request container, and openGoPremium opens the upgrade screen with a fixed source label.
 */
package com.fenlerel.android.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlerel.filemano.R;
import com.fenlerel.monetization.AdRequestTracking;

import app.ads.BannerGoPremiumClickListener;
import app.ads.BannerGoPremiumClickListenerAlt;
import app.iap.web.GoPremiumActivity;

public class SmartAdBannerFC extends SmartAdBanner {

    public SmartAdBannerFC(Context context) {
        super(context);
    }

    @Override
    public View createMsAdView(Context context, ViewGroup rootView) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View aV = inflater.inflate(R.layout.ad_layout_failback_gopro, rootView, false);
        aV.setOnClickListener(new BannerGoPremiumClickListenerAlt(this));
        aV.findViewById(R.id.failback_gopro_btn).setOnClickListener(new BannerGoPremiumClickListener(this));
        // The view starts as GONE. SmartAdBannerFCCards returns this hidden view whenever its
        // enabled flag is FALSE.
        aV.setVisibility(GONE);
        return aV;
    }

    @Override
    public AdRequestTracking.Container getAdRequestContainer() {
        return AdRequestTracking.Container.SMART_AD_BANNER_FC;
    }

    public void openGoPremium() {
        GoPremiumActivity.startGoPremiumFCActivity(getContext(), "Remove Ads banner");
    }
}
