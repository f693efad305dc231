/*
 * Describes one storage category with its byte size and display text, and binds a list of these
 * items into a RecyclerView. The constructor formats the size once. The adapter treats a negative
 * size as still loading and draws a gray skeleton placeholder with a loading animation. For a
 * loaded item, the label and a solid-color icon are resolved on its first bind and cached on the
 * item, falling back to an "other" label and gray when no type is set. The icon is transient, so
 * an item restored from serialized form rebuilds it on its next bind.
 */
package com.fenlerel.analyzer2;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.fc_common.library.LibraryType;
import com.fenlerel.filemano.R;

import analyzer.cards.CategoriesModel;
import app.core2.BaseApplication;
import app.backup.ThemeHelper;
import app.files.FileUtils2;

import java.io.Serializable;
import java.util.List;

public class AnalyzerCategoryItem implements Serializable {
    @Nullable
    public final LibraryType type;
    /**
     * A negative value means the category is still loading. catSizeString is formatted only in the
     * constructor, so later changes to size do not update that text.
     */
    public long size;
    public String catSizeString;
    public transient Drawable icon;
    public String catName;
    public LibraryType categoryType;

    public AnalyzerCategoryItem(@Nullable LibraryType type, long size)
    {
        this.type = type;
        this.size = size;
        this.catSizeString = FileUtils2.formatFileSize(size);
        categoryType = type;
    }

    public static class CategoryAdapter extends RecyclerView.Adapter {
        public List<AnalyzerCategoryItem> items;

        public CategoryAdapter(List<AnalyzerCategoryItem> model)
        {
            super();
            items = model;
        }

        @Override
        public int getItemCount()
        {
            // The list size is read only when Debug.check returns true for a non-null list;
            // otherwise zero is reported.
            return Debug.check(items != null) ? items.size() : 0;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i)
        {
            CategoryViewHolder viewHolder = (CategoryViewHolder) holder;
            AnalyzerCategoryItem item = items.get(i);

            // a negative size means the category is still loading
            boolean loading = item.size < 0;
            if (loading) {
                // Text and background are given the same gray, so the placeholder text is hidden
                // and the title shows as a solid block.
                viewHolder.titleView.setText("documents (???)");
                if (ThemeHelper.isLightTheme(viewHolder.itemView.getContext())) {
                    viewHolder.titleView.setBackgroundColor(BaseApplication.get().getResources().getColor(R.color.skeleton_gray));
                    viewHolder.titleView.setTextColor(BaseApplication.get().getResources().getColor(R.color.skeleton_gray));
                } else {
                    viewHolder.titleView.setBackgroundColor(BaseApplication.get().getResources().getColor(R.color.skeleton_gray_dark_theme));
                    viewHolder.titleView.setTextColor(BaseApplication.get().getResources().getColor(R.color.skeleton_gray_dark_theme));
                }

                if (ThemeHelper.isLightTheme(viewHolder.itemView.getContext()))
                    viewHolder.iconView.setImageResource(R.drawable.skeleton_solid_drawable);
                else
                    viewHolder.iconView.setImageResource(R.drawable.skeleton_solid_drawable_dark);

                CategoriesModel.setLoadingAnimation(viewHolder.titleView, true);
                CategoriesModel.setLoadingAnimation(viewHolder.iconView, true);
            } else {
                // Restores the colors captured when the holder was created, undoing skeleton
                // styling left by an earlier loading bind of this recycled holder.
                viewHolder.titleView.setTextColor(viewHolder.titleColors);
                viewHolder.titleView.setBackgroundColor(Color.TRANSPARENT);
                Drawable icon = item.icon;
                // catName is set in the same step as the icon, so both are filled on the first
                // loaded bind and reused on later binds.
                if (icon == null) {
                    if (item.type != null) {
                        item.catName = BaseApplication.get().getString(item.type.labelRid);
                        icon = new ColorDrawable(item.type.color);
                        item.icon = icon;
                    } else {
                        item.catName = BaseApplication.get().getString(R.string.other_category);
                        icon = new ColorDrawable(0xFFB9B9B9);
                        item.icon = icon;
                    }
                }
                viewHolder.iconView.setImageDrawable(icon);

                String title = item.catName;
                viewHolder.titleView.setText(title);

                // category_size_suffix is a format string that takes the already formatted size
                // text as its argument.
                String size = BaseApplication.get().getString(R.string.category_size_suffix, item.catSizeString);
                viewHolder.sizeView.setText(size);

                // Turns the animations off, because a recycled holder may still run the one
                // started for a loading item.
                CategoriesModel.setLoadingAnimation(viewHolder.titleView, false);
                CategoriesModel.setLoadingAnimation(viewHolder.iconView, false);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View categoryItem = inflater.inflate(R.layout.analyzer2_category_item, parent, false);
            return new CategoryViewHolder(categoryItem);
        }
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final ColorStateList titleColors;
        public final TextView sizeView;
        public final ImageView iconView;

        public CategoryViewHolder(View itemView)
        {
            super(itemView);

            titleView = itemView.findViewById(R.id.analyzer_category_title);
            // Read before any bind changes the text color, so it keeps the layout's own colors for
            // restoring later.
            titleColors = titleView.getTextColors();
            sizeView = itemView.findViewById(R.id.size);
            iconView = itemView.findViewById(R.id.analyzer_category_image);
        }
    }
}
