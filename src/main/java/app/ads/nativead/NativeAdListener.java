/*
 * Receives the ad SDK's load and interaction callbacks for one native ad request and buffers them
 * until a delegate, such as an AdContainerLoader, is attached. Each callback becomes a
 * PendingEvent in a FIFO queue, and dispatchPendingEvents drains that queue into delegateListener
 * in arrival order. Load success and failure are also reported straight to target. A 3000 ms
 * timeout reports failure code 4 if neither flag is set by then. The loaded and failed flags back
 * isAvailable and isReady.
 */
package app.ads.nativead;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.fenlerel.android.ads.AdLogic;

import app.core2.BaseApplication;
import app.ads.AdLoadListener;

import java.util.ArrayDeque;
import java.util.Queue;

public class NativeAdListener
        extends AdListener
        implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener, AdLogic.NativeAdHolder {
    public final AdLogic.AdSpec adLogicListener;
    public final AdLoadListener target;
    public UnifiedNativeAd.OnUnifiedNativeAdLoadedListener delegateListener = null;
    public boolean loaded;
    public UnifiedNativeAd nativeAd = null;
    public boolean failed = false;
    // Reports a failure if the ad neither loaded nor failed in time
    public Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (!loaded && !failed) {
                onAdFailedToLoad(4);
            }
        }
    };
    /**
     * Event type codes: 1 closed, 2 opened, 3 left application, 4 loaded, 5 failed with errorCode,
     * 6 unified ad carrying the ad.
     */
    public Queue<PendingEvent> pendingEvents = new ArrayDeque<>();

    public NativeAdListener(AdLogic.AdSpec adLogicListener, AdLoadListener target) {
        this.target = target;
        this.adLogicListener = adLogicListener;
        // The timeout is posted once and never removed; when it runs it only checks the flags.
        BaseApplication.mainHandler.postDelayed(timeoutRunnable, 3000L);
    }

    @Override
    public boolean isAvailable() {
        return loaded;
    }

    @Override
    public boolean isReady() {
        return failed;
    }

    // Replays queued callbacks to the attached delegate
    public final void dispatchPendingEvents() {
        if (this.delegateListener != null) {
            // An empty queue with a stored ad means earlier events were already drained to some
            // delegate, so a newly attached delegate gets the ad replayed as onAdLoaded plus
            // onUnifiedNativeAdLoaded. Example: loaded and unified events arrive with no delegate,
            // so the queue holds 4 then 6; attaching an AdContainerLoader skips this branch and
            // drains 4 (schedule reload) and then 6 (build view).
            if ((this.pendingEvents.isEmpty()) && (this.nativeAd != null)) {
                ((AdListener) this.delegateListener).onAdLoaded();
                this.delegateListener.onUnifiedNativeAdLoaded(this.nativeAd);
            }

            while (!this.pendingEvents.isEmpty()) {
                PendingEvent event2 = this.pendingEvents.poll();
                switch (event2.type) {
                    case 1:
                        ((AdListener) this.delegateListener).onAdClosed();
                        break;
                    case 2:
                        ((AdListener) this.delegateListener).onAdOpened();
                        break;
                    case 3:
                        ((AdListener) this.delegateListener).onAdLeftApplication();
                        break;
                    case 4:
                        ((AdListener) this.delegateListener).onAdLoaded();
                        break;
                    case 5:
                        ((AdListener) this.delegateListener).onAdFailedToLoad(event2.errorCode);
                        break;
                    case 6:
                        this.delegateListener.onUnifiedNativeAdLoaded(event2.ad);
                        break;
                    default:
                }

            }

        }
    }

    @Override
    public void onAdClosed() {
        this.pendingEvents.add(new PendingEvent(1));
        dispatchPendingEvents();
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        loaded = false;
        // Setting failed keeps the timeout from reporting a second failure.
        failed = true;
        this.pendingEvents.add(new PendingEvent(5, errorCode));
        dispatchPendingEvents();
        if (this.target != null) {
            this.target.onAdFailedToLoad(errorCode);
        }
    }

    @Override
    public void onAdLeftApplication() {
        this.pendingEvents.add(new PendingEvent(3));
        dispatchPendingEvents();
    }

    @Override
    public void onAdLoaded() {
        // Only this callback sets loaded; onUnifiedNativeAdLoaded stores the ad but leaves both
        // flags alone.
        loaded = true;
        failed = false;
        this.pendingEvents.add(new PendingEvent(4));
        dispatchPendingEvents();
    }

    @Override
    public void onAdOpened() {
        this.pendingEvents.add(new PendingEvent(2));
        dispatchPendingEvents();
    }

    @Override
    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
        // The ad is stored before it is queued so that later delegates can receive it through the
        // replay branch; target hears of it only after the queue is drained.
        this.nativeAd = unifiedNativeAd;
        this.pendingEvents.add(new PendingEvent(6, this.nativeAd));
        dispatchPendingEvents();
        if (target != null) {
            target.onAdLoaded();
        }
    }

    public static class PendingEvent {
        public int type;
        public int errorCode;
        public UnifiedNativeAd ad;

        public PendingEvent(int type) {
            this.type = type;
            this.errorCode = 0;
            this.ad = null;
        }

        public PendingEvent(int type, int errorCode) {
            this.type = type;
            this.errorCode = errorCode;
            this.ad = null;
        }

        public PendingEvent(int type, UnifiedNativeAd ad) {
            this.type = type;
            // errorCode keeps its default of 0 here.
            this.ad = ad;
        }
    }
}
