/*
 * Shows the promoted-apps list as cards in a RecyclerView. Binding sets spacing by position, shows
 * a placeholder that PromoImageCallback swaps for the loaded bitmap, and labels the action by
 * whether the package can be launched. Tapping a card opens the installed app, a dictionary search
 * for one package, or the store page, and sends an analytics event when OurAppsManager tracking is
 * on.
 */
package app.anon;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.analytics.events.Analytics;
import app.analytics.events.FirebaseEvent;
import app.core2.BaseApplication;
import com.fenlerel.connect.client.utils.DelegatingDrawable;
import com.fenlerel.connect.client.utils.ImageLoader;
import app.about.utils.ActivityUtils;
import com.fenlerel.office.util.DialogUtils;

import com.fenlerel.filemano.R;
import com.fenlerel.monetization.OurAppsItem;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;

import java.util.List;

public class OurAppsAdapter extends RecyclerView.Adapter {
    public List<OurAppsItem> items;
    public Drawable placeholder;
    public int padding;

    /**
     * Holds the item bound to its card; onBindViewHolder sets item before any click can read it.
     */
    public static class PromoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View itemView;
        public OurAppsItem item;

        public PromoViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }

        @Override
        public void onClick(View v) {
            FirebaseEvent trackingEvent = null;
            // The branches are tried in order: a launchable app first, then the installed
            // dictionary package, then the market link for everything else, which is logged as a
            // "get" rather than an "open" event.
            if (DialogUtils.isAppLaunchable(this.item.getPackageName())) {
                ActivityUtils.launchApp(this.item.getPackageName());
                if (OurAppsManager.isTrackingEnabled()) {
                    trackingEvent = Analytics.newEvent("our_apps_open_button_pressed");
                    trackingEvent.putParam("app_name", this.item.getTitle());
                }
            } else if (DialogUtils.isPackageInstalled("com.fenlerel.msdict.embedded.wireless.oxford.dictionaryofenglish.office") && "com.fenlerel.msdict.embedded.wireless.oxford.dictionaryofenglish.office".equalsIgnoreCase(this.item.getPackageName())) {
                Intent intent = new Intent();
                // FLAG_ACTIVITY_NEW_TASK is needed because the start uses the
                // application context rather than an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("com.fenlerel.msdict.intent.action.DICTIONARY_SEARCH");
                intent.setComponent(new ComponentName(this.item.getPackageName(), "com.fenlerel.msdict.viewer.ArticleActivity"));
                CommonUtils.startActivitySafely(BaseApplication.get(), intent);
                if (OurAppsManager.isTrackingEnabled()) {
                    trackingEvent = Analytics.newEvent("our_apps_open_button_pressed");
                    trackingEvent.putParam("app_name", this.item.getTitle());
                }
            } else {
                Intent marketIntent = ActivityUtils.createViewIntent(Uri.parse(this.item.getMarketUrl()));
                // The new-task flag is needed here too, since this start also uses the application
                // context.
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                CommonUtils.startActivitySafely(BaseApplication.get(), marketIntent);
                if (OurAppsManager.isTrackingEnabled()) {
                    trackingEvent = Analytics.newEvent("our_apps_get_button_pressed");
                    trackingEvent.putParam("app_name", this.item.getTitle());
                }
            }
            if (trackingEvent != null) {
                trackingEvent.send();
            }
        }
    }

    public OurAppsAdapter(List<OurAppsItem> items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_promo_card, parent, false);
        PromoViewHolder viewHolder = new PromoViewHolder(contentView);
        // Only the card_view child is clickable, not the whole item view.
        viewHolder.itemView.findViewById(R.id.card_view).setOnClickListener(viewHolder);
        // 8dp becomes pixels; for example, density 2.0 gives 16px.
        // The value is recomputed for each new holder.
        this.padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0f, BaseApplication.get().getResources().getDisplayMetrics()));
        // Also replaced for each new holder, so every bind uses whichever placeholder was loaded
        // last.
        this.placeholder = DialogUtils.getDrawable(R.drawable.ic_app_placeholder);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        if (this.items == null) {
            return 0;
        }
        List<OurAppsItem> list = this.items;
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int adapterPosition) {
        PromoViewHolder holder = (PromoViewHolder) viewHolder;
        holder.item = this.items.get(adapterPosition);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
        int textMargin = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15.0f, BaseApplication.get().getResources().getDisplayMetrics()));
        int marginTop = 0;
        // With 3 items and 15dp at density 2.0 (30px), position 0 gets a 30px top margin, position
        // 2 a 30px bottom margin and position 1 neither; a single item gets both.
        int marginBottom = adapterPosition == getItemCount() + -1 ? textMargin : 0;
        if (adapterPosition == 0) {
            marginTop = textMargin;
        }
        if (params != null) {
            params.setMargins(0, marginTop, 0, marginBottom);
        }
        // Margins changed through getLayoutParams() take effect only after a layout request, which
        // a recycled view would not otherwise get.
        holder.itemView.requestLayout();
        // Every card but the last gets the 8dp bottom padding as a gap before the next card.
        int padding = adapterPosition == getItemCount() + -1 ? 0 : this.padding;
        holder.itemView.setPadding(0, 0, 0, padding);
        ImageView image = (ImageView) holder.itemView.findViewById(R.id.app_promo_image);
        // A fresh DelegatingDrawable for each bind means a load that finishes after the holder is
        // rebound changes only its own drawable, which the ImageView no longer shows.
        DelegatingDrawable target = new DelegatingDrawable(this.placeholder);
        image.setImageDrawable(target);
        ImageLoader.loadBitmap(holder.item.getImageSrc(), new PromoImageCallback(this, target, image, holder));
        ((TextView) holder.itemView.findViewById(R.id.app_promo_title)).setText(holder.item.getTitle());
        ((TextView) holder.itemView.findViewById(R.id.app_promo_body)).setText(holder.item.getDescription());
        TextView action = (TextView) holder.itemView.findViewById(R.id.app_promo_action);
        // Shows "get" for a missing or empty package name or for an app that cannot be launched,
        // and "open" otherwise.
        if (holder.item.getPackageName() == null || holder.item.getPackageName().isEmpty() || !DialogUtils.isAppLaunchable(holder.item.getPackageName())) {
            action.setText(BaseApplication.get().getString(R.string.get));
        } else {
            action.setText(BaseApplication.get().getString(R.string.open));
        }
    }
}
