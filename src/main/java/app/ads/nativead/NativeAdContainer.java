/*
 * Frame view that shows a native ad and reloads it on a timer while it is attached and enabled.
 * Its NativeAdListenerRefWrapper holds the current NativeAdListener, and each load creates an
 * AdContainerLoader that fills this frame when the ad arrives. Attaching marks a reload as pending
 * and posts reloadRunnable after the position's delay. A successful load reschedules it, while a
 * failure or detaching cancels it. The loading flag keeps reloads from overlapping.
 */
package app.ads.nativead;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenlerel.android.ads.AdLogic;

import app.anon.StateListener;
import app.core2.BaseApplication;
import app.ads.AdLoadListener;
import app.ads.AdUtils;
import app.ads.AdViewHost;
import app.share.picker.ViewUtils;
import app.util.DensityUtils;
import app.uri.ZipUris;

public class NativeAdContainer
        extends FrameLayout
        implements AdLoadListener, StateListener {
    public NativeAdListenerRefWrapper listenerRef;
    public NativeAdViewFactory viewFactory;
    public AdLogic.NativeAdPosition position;
    /**
     * Set on attach and cleared on detach; loadAd(true) does nothing while it is false.
     */
    public boolean reloadPending = false;
    /**
     * True from the start of a reload until a load callback or stopReload clears it.
     */
    public boolean loading;
    public Runnable reloadRunnable = new Runnable() {
        @Override
        public void run() {
            loadAd(true);
        }
    };
    public boolean paddingBottom = true;
    public boolean paddingTop = true;

    public NativeAdContainer(Context context, AdLogic.NativeAdHolder listener, NativeAdViewFactory factory, AdLogic.NativeAdPosition position) {
        super(context);
        // Any other holder type leaves listenerRef, viewFactory and position null and starts no
        // load.
        if (!(listener instanceof NativeAdListenerRefWrapper))
            return;
        this.listenerRef = (NativeAdListenerRefWrapper) listener;
        this.viewFactory = factory;
        this.position = position;
        loadAd(false);
    }

    @Override
    public void onStateChanged(boolean paddingTop, boolean paddingBottom) {
        this.paddingTop = paddingTop;
        this.paddingBottom = paddingBottom;
        // Padding and drawable insets change only when the background is an InsetColorDrawable;
        // the flags are stored either way for later updatePadding calls.
        Drawable background = getBackground();
        if (background instanceof AdUtils.InsetColorDrawable) {
            int dpToPx = DensityUtils.dpToPx(2.0F);
            setPadding(0, paddingTop ? dpToPx : 0, 0, paddingBottom ? dpToPx : 0);
            ((AdUtils.InsetColorDrawable) background).setInsets(paddingTop ? dpToPx : 0, !paddingBottom ? 0 : dpToPx);
        }
    }

    public void updatePadding() {
        int dpToPx = DensityUtils.dpToPx(2.0F);
        AdUtils.applyPadding(this, paddingTop ? dpToPx : 0, !paddingBottom ? 0 : dpToPx);
    }

    /**
     * AdContainerLoader's failure callback passes true and keeps reloadPending; detach passes
     * false and clears it.
     */
    public synchronized void stopReload(boolean withinListener) {
        if (!withinListener) {
            reloadPending = false;
        }
        // With no position or a zero delay, no reload is ever posted, so nothing is removed and
        // loading is left as it was.
        if (position != null && position._reloadDelay != 0L) {
            BaseApplication.mainHandler.removeCallbacks(reloadRunnable);
            loading = false;
        }
    }

    public final synchronized void loadAd(boolean reload) {
        // A reload runs only when no load is in flight, a reload is pending, the view is enabled
        // in its hierarchy and, if a content view is found, this view lies inside it.
        if (reload) {
            if (loading)
                return;
            if (!reloadPending)
                return;
            if (!ViewUtils.isEnabledInHierarchy(this))
                return;
            View maker = ViewUtils.getContentView(this);
            if (maker != null && !ViewUtils.isDescendantOf(this, maker))
                return;
            loading = true;
            BaseApplication.mainHandler.removeCallbacks(reloadRunnable);
            // Swap in a freshly requested ad listener for the reload
            NativeAdListenerRefWrapper list = (NativeAdListenerRefWrapper) ZipUris.createNativeAdHolder(listenerRef.adListener.adLogicListener, this);
            // The wrapper keeps its identity and only its listener is replaced; the cast assumes
            // createNativeAdHolder returns a NativeAdListenerRefWrapper.
            listenerRef.adListener = list.adListener;
        }
        // The first load reuses the constructor's listener; the loader attaches to it and replays
        // anything it has already received.
        new AdContainerLoader(this, listenerRef.adListener, viewFactory);
    }

    public void scheduleReload(boolean withinListener) {
        boolean isResumed = true;
        if (!withinListener) {
            reloadPending = true;
        }
        Context ctx = getContext();
        if (ctx instanceof AdViewHost) {
            AdViewHost host = (AdViewHost) ctx;
            isResumed = !host.isActivityPaused();
        }
        if (position != null && position._reloadDelay != 0L) {
            // Any earlier post is removed first, so at most one reload is queued; a paused
            // AdViewHost gets none until scheduleReload runs again.
            BaseApplication.mainHandler.removeCallbacks(reloadRunnable);
            if (isResumed) {
                BaseApplication.mainHandler.postDelayed(reloadRunnable, position._reloadDelay);
            }
        }
    }

    @Override
    public synchronized void onAdFailedToLoad(int errorCode) {
        // Clears loading before forwarding; exceptions thrown by the target are caught and
        // ignored, so the flag reset still holds.
        loading = false;
        try {
            listenerRef.adListener.target.onAdFailedToLoad(errorCode);
        } catch (Throwable e) {
        }
    }

    @Override
    public synchronized void onAdLoaded() {
        loading = false;
        try {
            listenerRef.adListener.target.onAdLoaded();
        } catch (Throwable e) {
        }
    }

    @Override
    public void onAttachedToWindow() {
        scheduleReload(false);
        super.onAttachedToWindow();
        updatePadding();
    }

    @Override
    public void onDetachedFromWindow() {
        stopReload(false);
        super.onDetachedFromWindow();
    }

    @Override
    public String toString() {
        return new StringBuilder("NativeAdContainer@").append(hashCode()).toString();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Stretch the third child of the ad view to full width
        try {
            // A missing first child, one that is not a ViewGroup, or a missing third child throws
            // inside the try; the exception is swallowed and layout proceeds unchanged.
            ViewGroup group = (ViewGroup) getChildAt(0);
            View view = group.getChildAt(2);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.width = -1;
        } catch (Throwable t2) {
        }
        super.onLayout(changed, l, t, r, b);
    }
}
