/*
 * Candidate card that offers an app update once an update check has returned a URL. init runs
 * UpdateCardRunnable through the tag manager. That runnable either starts a check, whose
 * onCheckFinished marks the card ready, or marks it ready at once. onUrlReceived and
 * onNoUrlReceived set pendingIntentKey, and validity requires it together with a non-negative
 * wear-out setting and enough time since the last close or click. ready is guarded by the object
 * lock, and a listener set after the card became ready is notified at once.
 */
package agitation;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.SharedPreferences;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.fenlerel.filemano.R;
import com.fenlerel.monetization.MonetizationUtils;

import app.actions.OverlayManager;
import app.core2.BaseApplication;
import e.k.x0.notification.ConditionsProvider;
import app.updates.UpdateChecker;
import app.updates.UpdateListener;
import app.util.DensityUtils;
import app.overlay.api.OverlayConfig;
import prefs.sync.PrefsUtil;
import app.tags.TagManager;

import java.util.Objects;

public class UpdateCardItem implements AgitationBar, AgitationBarView, UpdateListener {
    public final SharedPreferences prefs;
    public boolean ready = false;

    public ConditionsProvider.ConditionsReadyListener conditionsListener;
    /**
     * The update URL from the last check, or null when no URL came back.
     */
    public String pendingIntentKey;

    public UpdateCardItem(SharedPreferences sharedPreferences) {
        this.prefs = sharedPreferences;
    }

    @Override
    public void onCheckFinished() {
        // The lock is released before notifying, so the listener runs without holding this
        // object's lock.
        synchronized (this) {
            this.ready = true;
        }
        notifyConditionsReady();
    }

    @Override
    public synchronized boolean areConditionsReady() {
        // When agitation is off or the wait period is zero or less, no check is waited for.
        if (!OverlayConfig.isAgitateEnabled() || OverlayConfig.getCheckForUpdateWaitPeriod() <= 0) {
            return true;
        }
        return this.ready;
    }

    @Override
    public String getActionButtonText() {
        return BaseApplication.get().getString(R.string.fc_update_card_action_v2);
    }

    @Override
    @SuppressLint({"StringFormatInvalid"})
    public CharSequence getMessage() {
        return MonetizationUtils.buildTitledMessage(BaseApplication.get().getString(R.string.fc_update_card_title), BaseApplication.get().getString(R.string.fc_update_card_message), false);
    }

    @Override
    public void init() {
        TagManager.runWhenReady(new UpdateCardRunnable(this), (Context) null);
    }

    @Override
    public boolean isRunningNow() {
        return this.pendingIntentKey != null;
    }

    @Override
    public boolean isValidForAgitationBar() {
        Objects.requireNonNull((OverlayManager) OverlayConfig.settings);
        // The wear-out setting defaults to -1 when unset, and any negative value turns the card
        // off.
        if (TagManager.getFloat("agitateWearOutUpdate", -1.0f) < 0.0f || !OverlayConfig.isAgitateEnabled() || !isRunningNow()) {
            return false;
        }
        // A missing key reads as 0, so a card that was never closed passes. Example: with a
        // wear-out of 2, a close blocks the card for 2 × 86,400,000 = 172,800,000 ms.
        long lastCloseTime = this.prefs.getLong("lastCloseUpgrateTime", 0);
        Objects.requireNonNull((OverlayManager) OverlayConfig.settings);
        // Wear-out period is configured in days
        if (System.currentTimeMillis() - lastCloseTime < TagManager.getFloat("agitateWearOutUpdate", -1.0f) * 8.64E7f) {
            return false;
        }
        return true;
    }

    @Override
    public void onBindView(@NonNull ViewGroup viewGroup) {
        // Styles the card yellow, inflates the refresh image into the image container and adds a
        // 10 dp top margin to the text.
        viewGroup.setBackgroundColor(ContextCompat.getColor(BaseApplication.get(), R.color.fb_go_premium_card_yellow));
        ViewGroup viewGroup2 = (ViewGroup) viewGroup.findViewById(R.id.go_premium_image_container);
        LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fb_go_premium_shuffle_card_image, viewGroup2);
        ((ImageView) viewGroup2.findViewById(R.id.go_premium_image)).setImageResource(R.drawable.ic_refresh);
        int color = ContextCompat.getColor(BaseApplication.get(), R.color.fb_go_premium_card_yellow_text);
        ((TextView) viewGroup.findViewById(R.id.go_premium_text)).setTextColor(color);
        ((TextView) viewGroup.findViewById(R.id.go_premium_action)).setTextColor(color);
        ((ViewGroup.MarginLayoutParams) viewGroup.findViewById(R.id.go_premium_text_container).getLayoutParams()).setMargins(0, DensityUtils.dpToPx(10.0f), 0, 0);
    }

    public final void notifyConditionsReady() {
        ConditionsProvider.ConditionsReadyListener conditionsReadyListener = this.conditionsListener;
        if (conditionsReadyListener != null) {
            conditionsReadyListener.onConditionsReady(this);
        }
    }

    @Override
    public void onClick() {
        // A null intent is skipped and a cancelled one is ignored. Either way the close time is
        // recorded, so a click starts the same wear-out period as a dismiss.
        PendingIntent updateIntent = UpdateChecker.createUpdatePendingIntent(this.pendingIntentKey);
        if (updateIntent != null) {
            try {
                updateIntent.send();
            } catch (PendingIntent.CanceledException unused) {
            }
        }
        PrefsUtil.putLong3(this.prefs, "lastCloseUpgrateTime", System.currentTimeMillis());
    }

    @Override
    public void onDismiss() {
        PrefsUtil.putLong3(this.prefs, "lastCloseUpgrateTime", System.currentTimeMillis());
    }

    @Override
    public void onNoUrlReceived() {
        // Clears the URL, which makes the card invalid until a new URL arrives.
        this.pendingIntentKey = null;
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onUrlReceived(String updateUrl) {
        this.pendingIntentKey = updateUrl;
    }

    @Override
    public void refresh() {
    }

    @Override
    public void setAgitationBarController(AgitationBar.Controller controller) {
    }

    @Override
    public synchronized void setOnConditionsReadyListener(ConditionsProvider.ConditionsReadyListener conditionsReadyListener) {
        this.conditionsListener = conditionsReadyListener;
        // A listener set after the card is ready is told at once, so it does not miss the earlier
        // callback.
        if (this.ready) {
            notifyConditionsReady();
        }
    }
}
