/*
 * Fills a FrameLayout with a native ad for a list entry. It first makes sure a placeholder or
 * earlier view is present, then swaps in a view for the entry's primary or secondary ad when one
 * can be built.
 */
package e.k.p0.callbacks2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenlerel.android.ads.AdLogic;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.entry.NativeAdListEntry;

public class NativeAdRunnable implements Runnable {
    public final NativeAdListEntry entry;

    public NativeAdRunnable(NativeAdListEntry e, FrameLayout frameLayout, View view, AdLogic.NativeAdPosition position) {
        this.entry = e;
        this.layout = frameLayout;
        this.view = view;
        this.position = position;
    }

    public final FrameLayout layout;
    public final View view;
    public final AdLogic.NativeAdPosition position;

    @Override
    public void run() {
        if (!NativeAdListEntry.getAdHolder(entry).canShowAd(false))
            return;
        // Becomes true only when the layout holds just a view tagged as placeholder, whether it
        // was added now or left by an earlier run.
        boolean isPlaceholder = false;
        if (layout.getChildCount() < 1) {
            isPlaceholder = true;
            View v = NativeAdListEntry.getAdHolder(entry).getAdLogic().crateNativeAdViewPlaceholder(view.getContext(), position);
            v.setTag(R.id.ad_placeholder, Boolean.TRUE);
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
            layout.addView(v, new ViewGroup.LayoutParams(-1, -2));
        } else if (layout.getChildCount() == 1 && Boolean.TRUE.equals(layout.getChildAt(0).getTag(R.id.ad_placeholder))) {
            isPlaceholder = true;
        }

        AdLogic.NativeAdHolder nativeAdHolder;
        if (NativeAdListEntry.isUseSecondary(entry)) {
            nativeAdHolder = NativeAdListEntry.getAdHolder(entry).getSecondaryAd();
        } else {
            nativeAdHolder = NativeAdListEntry.getAdHolder(entry).getPrimaryAd();
        }

        // With no ad holder, the placeholder stays and the focus settings below are skipped.
        if (nativeAdHolder == null) {
            return;
        }

        View targetView = null;
        if (nativeAdHolder.isAvailable()) {
            targetView = NativeAdListEntry.getAdHolder(entry).getAdLogic().showNativeAdViewAdvanced(view.getContext(), nativeAdHolder, position);
        } else if (nativeAdHolder.isReady() && isPlaceholder) {
            targetView = NativeAdListEntry.getAdHolder(entry).createAdView(nativeAdHolder);
        }
        if (targetView != null) {
            layout.removeAllViews();
            layout.addView(targetView, new ViewGroup.LayoutParams(-1, -2));
        }

        // This local view is the layout's first child, not the view field; blocking descendant
        // focus keeps focus out of the ad's inner views.
        View view = layout.getChildAt(0);
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            vg.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            vg.setFocusable(false);
        }
    }
}
