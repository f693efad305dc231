/*
 * Feeds the analyzer list from a CategoriesModel: position 0 is the categories header and position
 * n shows model.items.get(n - 1). View types are layout resource ids, so onCreateViewHolder
 * inflates the type directly and picks the matching holder. A null item gets type 0 and a bare
 * placeholder view. Binding fills either the largest-folders card or a regular card with its
 * thumbnails and formatted total, drawn with a skeleton look while its size is still zero.
 */
package analyzer.cards;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;

import app.core2.BaseApplication;
import e.k.navigation.open.FileBrowserHost;
import app.files.FileUtils2;

public class AnalyzerCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public CategoriesModel model;
    public FileBrowserHost navigator = null;

    public AnalyzerCardAdapter(CategoriesModel model, FileBrowserHost navigator) {
        this.model = model;
        this.navigator = navigator;
        // Stable ids come from getItemId: 0 for the header, the icon resource for each card and -1
        // for a null item, so each card in the model needs its own icon resource for ids to stay
        // distinct.
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        // A null model shows nothing, not even the header.
        if (model == null) {
            return 0;
        } else {
            // The extra row is the header; three cards give four rows, and row 3 binds
            // items.get(2).
            return 1 + model.items.size();
        }
    }

    @Override
    public long getItemId(int position) {
        if (position == 0) {
            return 0L;
        }

        AnalyzerCard item = model.items.get(position - 1);
        return item == null ? -1 : item.iconResId;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return R.layout.analyzer2_card_item_categories;
        }

        AnalyzerCard item = model.items.get(position - 1);
        if (item == null) {
            return 0;
        } else {
            // Largest-folders cards get their own layout and holder; every other non-null card
            // uses the regular card layout.
            if (item instanceof LargestFoldersItem)
                return R.layout.analyzer2_advanced_card_item;
            else
                return R.layout.analyzer2_card_item;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder h, int position) {
        if (position == 0) {
            final CategoriesHolder holder = (CategoriesHolder) h;
            final CategoriesModel model = this.model;
            // Header binding failures are reported and swallowed so the card rows still bind.
            try {
                holder.bind(model);
            } catch (Throwable e) {
                Debug.reportException(e);
            }
            return;
        }

        final AnalyzerCard card = model.items.get(position - 1);
        // instanceof is false for null, so a null card skips both branches and its placeholder
        // view stays blank.
        if (card instanceof LargestFoldersItem) {
            LargestFoldersItem.LargestFoldersHolder holder = (LargestFoldersItem.LargestFoldersHolder) h;
            holder.item = card;
            int textColor = holder.isLightTheme ? LargestFoldersItem.LargestFoldersHolder.titleColor : LargestFoldersItem.LargestFoldersHolder.accentColor;

            holder.labelText.setText(card.title);
            holder.valueText.setTextColor(textColor);
            holder.chevron.setBackgroundColor(Color.TRANSPARENT);
            holder.chevron.setColorFilter(textColor);
            holder.thumbImage.setImageResource(R.drawable.ic_largest_folders_illustration);
        } else if (card != null) {
            AnalyzerCard.CardViewHolder holder = (AnalyzerCard.CardViewHolder) h;
            holder.card = card;

            // A zero totalSize is taken as still loading.
            final boolean needsData = card.isEmpty();

            final int skeletonColor = holder.isCompact ? AnalyzerCard.CardViewHolder.COLOR_SKELETON : AnalyzerCard.CardViewHolder.COLOR_SKELETON_DARK;
            final int actionTextColor = holder.isCompact ? AnalyzerCard.CardViewHolder.COLOR_TITLE : AnalyzerCard.CardViewHolder.COLOR_ACCENT;

            holder.iconView.setImageResource(holder.card.iconResId);
            holder.titleView.setText(holder.card.title);

            // The strip is unfrozen only while its adapter is told the data changed, then frozen
            // again.
            holder.thumbnailsView.setLayoutFrozen(false);
            FileThumbnail.ThumbnailAdapter thumbnailsAdapter = holder.thumbnailsAdapter;
            // The card's list is shared, not copied.
            thumbnailsAdapter.items = holder.card.items;
            int previousSize = thumbnailsAdapter.thumbSize;
            // the card's countLimit is its cell size (the loader's iconSize), not expected to change once set
            Debug.assertTrue(previousSize == 0 || previousSize == holder.card.countLimit);
            thumbnailsAdapter.thumbSize = holder.card.countLimit;
            thumbnailsAdapter.notifyDataSetChanged();
            holder.thumbnailsView.setLayoutFrozen(true);

            // Unknown sizes show a fixed placeholder inside the action text, which the skeleton
            // color below hides anyway.
            String value = holder.card.totalSize > 0 ? FileUtils2.formatFileSize(holder.card.totalSize) : "?????";

            // While loading, the chevron loses its icon and becomes a skeleton block; once loaded
            // it shows the tinted chevron on a transparent background.
            if (needsData) {
                CategoriesModel.setLoadingAnimation(holder.chevronView, true);
                holder.chevronView.setImageDrawable(null);
                holder.chevronView.setBackgroundColor(skeletonColor);

            } else {
                CategoriesModel.setLoadingAnimation(holder.chevronView, false);
                holder.chevronView.setImageResource(R.drawable.ic_chevron_right);
                holder.chevronView.setBackgroundColor(Color.TRANSPARENT);
                holder.chevronView.setColorFilter(actionTextColor);
            }

            holder.actionText.setBackgroundColor(needsData ? skeletonColor : Color.TRANSPARENT);
            if (needsData) {
                CategoriesModel.setLoadingAnimation(holder.actionText, true);
                // Text color equal to the skeleton background hides the placeholder text inside
                // the block.
                holder.actionText.setTextColor(skeletonColor);
            } else {
                CategoriesModel.setLoadingAnimation(holder.actionText, false);
                holder.actionText.setTextColor(actionTextColor);
            }

            final String actionText = BaseApplication.get().getString(R.string.fc_analyzer_card_action_string_v2, value);
            holder.actionText.setText(actionText);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup holder, int viewType) {
        // Type 0 comes only from null items and gets an empty view, which onBindViewHolder leaves
        // untouched.
        if (viewType == 0)
            return new RecyclerView.ViewHolder(new View(holder.getContext())) { };

        View v = LayoutInflater.from(holder.getContext()).inflate(viewType, holder, false);
        if (viewType == R.layout.analyzer2_card_item_categories)
            return new CategoriesHolder(v, navigator);
        else if (viewType == R.layout.analyzer2_card_item)
            return new AnalyzerCard.CardViewHolder(v, navigator);
        else if (viewType == R.layout.analyzer2_advanced_card_item)
            return new LargestFoldersItem.LargestFoldersHolder(v, navigator);
        else
            Debug.assertFailed(viewType);
        // Reached only after Debug.assertFailed for an unrecognized view type.
        return null;
    }
}
