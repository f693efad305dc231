/*
 * Holds one storage-analyzer category card and the RecyclerView holder that shows it. A card
 * carries its title, icon, folder uri, optional root files, size totals and thumbnail list.
 * AnalyzerCardAdapter sets CardViewHolder.card on bind and paints the views. Tapping the card root
 * first checks the storage-info premium feature and ignores cards whose totalSize is still zero.
 * It then sends an analytics event and opens an AnalyzerCardFragment through the navigator,
 * passing the card's roots, folder uri, title and event label as arguments.
 */
package analyzer.cards;

import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.analyzer2.AnalyzerCardFragment;
import com.fenlerel.analyzer2.MediaLocation;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;
import com.fenlerel.registration2.types.PremiumFeatures;

import app.about.utils.ActivityUtils;
import app.analytics.events.Analytics;
import app.analytics.events.FirebaseEvent;
import net.ixrino.NetworkUtils;
import app.core2.BaseApplication;
import app.backup.ThemeHelper;
import e.k.navigation.open.FileBrowserHost;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AnalyzerCard {

    /**
     * The card field must be set before any tap, since onClick reads it without a null check.
     */
    public static class CardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public @NonNull ImageView iconView;
        public @NonNull TextView titleView;
        public @NonNull RecyclerView thumbnailsView;
        public @NonNull FileThumbnail.ThumbnailAdapter thumbnailsAdapter;

        public @NonNull TextView actionText;
        public @NonNull ImageView chevronView;

        public FileBrowserHost navigator = null;
        public AnalyzerCard card;

        /**
         * These colors are read from the application resources once, when the class loads, and
         * every holder shares them.
         */
        final public static int COLOR_SKELETON      = BaseApplication.get().getResources().getColor(R.color.skeleton_gray);
        final public static int COLOR_SKELETON_DARK = BaseApplication.get().getResources().getColor(R.color.skeleton_gray_dark_theme);

        final public static int COLOR_TITLE      = BaseApplication.get().getResources().getColor(R.color.go_premium_payment_method_title);
        final public static int COLOR_ACCENT     = BaseApplication.get().getResources().getColor(R.color.fab_yellow_default);

        public boolean isCompact;

        public CardViewHolder(View view, FileBrowserHost navigator) {
            super(view);
            this.navigator = navigator;

            iconView = view.findViewById(R.id.card_icon);
            titleView = view.findViewById(R.id.card_item_label);

            thumbnailsView = view.findViewById(R.id.analyzer_thumbnails_recycler_view);
            thumbnailsAdapter = new FileThumbnail.ThumbnailAdapter();
            thumbnailsView.setLayoutManager(new LinearLayoutManager(null, LinearLayoutManager.HORIZONTAL, false));
            thumbnailsView.setAdapter(thumbnailsAdapter);
            // Frozen so the thumbnail strip skips layout and scroll updates; the adapter unfreezes
            // it only while swapping in new thumbnails.
            thumbnailsView.setLayoutFrozen(true);

            actionText = view.findViewById(R.id.free_up);
            chevronView = view.findViewById(R.id.chevron);

            // True on a light theme; the adapter then uses the lighter skeleton and title colors
            // instead of the dark-theme and accent ones.
            isCompact = ThemeHelper.isLightTheme(view.getContext());

            View root = view.findViewById(R.id.card_root);
            root.setOnClickListener(this);

            // The borderless ripple attribute needs API 21, so older devices keep the background
            // from the layout.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                return;

            Resources.Theme theme = view.getContext().getTheme();
            int resId = NetworkUtils.getThemeResourceId(theme, android.R.attr.selectableItemBackgroundBorderless);
            root.setBackgroundResource(resId);
        }

        @Override
        public void onClick(View view) {
            // The view's context must be a FragmentActivity, or this cast throws.
            if (!PremiumFeatures.isAvailable((FragmentActivity) view.getContext(), PremiumFeatures.STORAGE_INFO))
                return;

            // A zero total means the card has no data yet and is drawn as a skeleton, so the tap
            // does nothing.
            if (card.isEmpty())
                return;

            final MediaLocation mediaLocation = card.location;
            // A card with no location reports the fixed label; a location whose origin is null is
            // reported through Debug and still sent as a null parameter.
            final String firebaseParamValue = mediaLocation == null ? "Largest files" : mediaLocation.firebaseEventOrigin;
            Debug.reportCondition(firebaseParamValue == null, "EVENT_ANALYZER_CARD_OPENED, empty PARAM_ANALYZER_CARD_OPENED : " + card.location);
            FirebaseEvent e = Analytics.newEvent("analyzer_card_opened");
            e.putParam("card_opened", firebaseParamValue);
            e.send();

            Fragment fragment = new AnalyzerCardFragment();
            Bundle args = new Bundle();

            // With null roots the arguments carry no roots key, only the uri, title and label.
            if (card.roots != null)
                ActivityUtils.putFileList(args, "roots", card.roots);
            args.putParcelable("folder_uri", card.folderUri);
            args.putString("title", card.title);
            args.putString("analyzer2_selected_card", firebaseParamValue);
            fragment.setArguments(args);

            navigator.showFragment(fragment);
        }
    }

    /**
     * The adapter hands this same list to the thumbnail adapter, so entries added here appear on
     * the next bind.
     */
    public @NonNull final List<FileThumbnail> items = new ArrayList<>();

    public @NonNull final String title;
    public final int iconResId;
    public final @NonNull Uri folderUri;
    public final @Nullable List<File> roots;
    /**
     * The size and counts are filled in after construction; while totalSize stays at 0, isEmpty
     * returns true.
     */
    public long totalSize;
    public int itemCount;
    public int fileCount;
    public final int countLimit;
    public @Nullable MediaLocation location;

    public AnalyzerCard(@NonNull String title, int iconResId, @NonNull Uri folderUri, @Nullable List<File> roots, int countLimit) {
        this.title = title;
        this.iconResId = iconResId;
        this.folderUri = folderUri;
        this.roots = roots;
        this.countLimit = countLimit;
        location = null;
    }

    public boolean isEmpty() {
        return totalSize == 0;
    }

    @Override
    public boolean equals(Object obj) {
        // Cards match when they share a class and the same location reference; title and sizes are
        // ignored, so two cards of one class with null location are equal.
        return obj != null && getClass() == obj.getClass() && location == ((AnalyzerCard) obj).location;
    }
}
