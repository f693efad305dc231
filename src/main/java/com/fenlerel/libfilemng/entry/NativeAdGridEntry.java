/*
 * Grid-mode native ad cell whose item view is a FrameLayout holding either a placeholder or a real
 * ad view. On binding, it adds a placeholder to an empty container, then asks the AdViewHost for
 * an ad holder. An available ad is always shown, while a merely ready one replaces only a
 * placeholder. Finally it stops focus from entering the ad views.
 */
package com.fenlerel.libfilemng.entry;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenlerel.android.ads.AdLogic;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.fragment.base.DirViewMode;

import app.ads.AdUtils;
import app.ads.AdViewHost;
import app.ribbon.viewoptions.EntryViewHolder;
import app.util.DensityUtils;

public class NativeAdGridEntry extends SubheaderListGridEntry
{
    private final AdViewHost _adHolder;
    private final AdLogic.NativeAdPosition _adPositionListView;
    private final AdLogic.NativeAdPosition _adPositionGridView;
    private final boolean _useSecondary;

    public NativeAdGridEntry(AdLogic.NativeAdPosition adPositionListView, AdLogic.NativeAdPosition adPositionGridView, AdViewHost holder, boolean useSecondary)
    {
        super((String) null, R.layout.ad_native_list);
        _adHolder = holder;
        _adPositionListView = adPositionListView;
        _adPositionGridView = adPositionGridView;
        _useSecondary = useSecondary;

        setGridLayoutResId(R.layout.ad_native_list);
    }

    @Override
    public void bindViews(EntryViewHolder d)
    {
        // Binding is abandoned with a failed Debug check unless the owner is in grid mode.
        if (!Debug.check(d.owner.viewMode == DirViewMode.Grid))
            return;

        View v = d.itemView;
        // Grid binding always uses the grid position.
        AdLogic.NativeAdPosition adPosition = _adPositionGridView;

        if (!Debug.check(v instanceof FrameLayout))
            return;

        FrameLayout adContainer = (FrameLayout) v;
        if (_adHolder != null && _adHolder.shouldShowAds(false))
        {
            // The container counts as new when it has no child. Only then is a placeholder added
            // and tagged, so later binds can recognise it.
            boolean createView = adContainer.getChildCount() < 1;

            // The spacing is 6 dp. The left margin gets that spacing only for the secondary
            // variant.
            final int four = DensityUtils.dpToPx(6);
            final int left = (_useSecondary ? four : 0);
            if (createView)
            {
                View adViewPlaceholder = _adHolder.getAdLogic().crateNativeAdViewPlaceholder(v.getContext(), adPosition);
                adViewPlaceholder.setTag(R.id.ad_placeholder, Boolean.TRUE);
                adContainer.addView(adViewPlaceholder, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                AdUtils.applyBannerMargins(adViewPlaceholder, adContainer, false, left, four);
            }
            else if (adContainer.getChildCount() == 1)
            {//recycler
                View child = adContainer.getChildAt(0);
                // On a reused view with a single child, createView stays true only if that child
                // is the tagged placeholder. That way a ready ad replaces the placeholder but not
                // an ad already shown. With more children it stays false.
                createView = Boolean.TRUE.equals(child.getTag(R.id.ad_placeholder));
            }
            // The secondary variant draws from the banner type, and the other draws from the
            // pending type.
            final AdLogic.NativeAdHolder ah = _useSecondary ? _adHolder.getBannerType() : _adHolder.getPendingType();
            if (ah != null)
            {
                View adv = null;

                if (ah.isAvailable())
                {
                    adv = _adHolder.getAdLogic().showNativeAdViewAdvanced(v.getContext(), ah, adPosition);
                }
                else if (ah.isReady() && createView)
                {
                    adv = _adHolder.createAdView(ah);
                }

                // A new ad view replaces whatever the container held, placeholder included, and
                // gets the same margins.
                if (adv != null)
                {
                    adContainer.removeAllViews();
                    adContainer.addView(adv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    AdUtils.applyBannerMargins(adv, adContainer, false, left, four);
                }

                // Blocking focus on the ad's descendants keeps keyboard or D-pad focus from moving
                // into the ad.
                View adParent = adContainer.getChildAt(0);
                if( adParent instanceof ViewGroup )
                {
                    ViewGroup adGroup = (ViewGroup) adParent;
                    adGroup.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    adGroup.setFocusable(false);
                }
            }
        }
    }
}
