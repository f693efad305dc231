/*
 * Shows ActionItem rows in a RecyclerView, each inflated from AvatarItemBinding.
 * onCreateViewHolder wraps a fresh binding in a holder. onBindViewHolder sets the item on the
 * binding, puts the premium icon in the icon view when the premium indication tag is on, and
 * attaches an ActionItemClickListener that hands the item and the clicked view to
 * onItemClickListener. The badge bitmap is drawn once and kept in a shared cache, so later binds
 * only wrap it in a new drawable.
 */
package app.chat.actions;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.core2.BaseApplication;
import app.tags.TagManager;
import app.util.DensityUtils;
import com.fenlerel.office.util.DialogUtils;
import avatar.binding.AvatarItemBinding;
import com.fenlerel.filemano.R;
import com.fenlerel.monetization.MonetizationUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class ActionItemAdapter extends RecyclerView.Adapter {
    public static final Companion Companion = new Companion(null);
    public final ArrayList<ActionItem> items;
    public final Function2<ActionItem, View, Unit> onItemClickListener;

    public ActionItemAdapter(ArrayList<ActionItem> data, Function2<? super ActionItem, ? super View, Unit> onItemClickListener) {
        Intrinsics.checkNotNullParameter(data, "data");
        Intrinsics.checkNotNullParameter(onItemClickListener, "onItemClickListener");
        // The caller's list is kept itself, so changes to it are what getItemCount and binding
        // see.
        this.items = data;
        // The unchecked cast only narrows the wildcard types, and the listener is always invoked
        // with an ActionItem and a View.
        this.onItemClickListener = (Function2<ActionItem, View, Unit>) onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ActionViewHolder vh = (ActionViewHolder) holder;
        Intrinsics.checkNotNullParameter(vh, "holder");
        // position must lie within items, since RecyclerView passes positions below getItemCount.
        ActionItem item = items.get(position);
        Intrinsics.checkNotNullExpressionValue(item, "data[position]");

        Intrinsics.checkNotNullParameter(item, "item");
        AppCompatImageView appCompatImageView = vh.binding.iconView;
        BitmapDrawable premiumIcon = null;
        // The tag defaults to false, and in that case the icon view is cleared below.
        if (TagManager.getBooleanOrDefault("enablePremiumFeaturesIndication", false)) {
            // the rendered premium badge is cached by MonetizationUtils under a fixed key
            Bitmap bitmap = MonetizationUtils.bitmapCache.get(1572864);
            if (bitmap == null) {
                int size = DensityUtils.dpToPx(24);
                float padding = 0;
                int paddingVertical = DensityUtils.dpToPx(padding);
                int paddingHorizontal = DensityUtils.dpToPx(padding);
                Drawable icon = DialogUtils.getDrawable(R.drawable.ic_premium_bow);
                // When the drawable cannot be loaded, nothing is cached and no icon shows, so the
                // next bind tries again.
                if (icon != null) {
                    // With both paddings zero, the bitmap is exactly size by size pixels and the
                    // icon fills it.
                    bitmap = Bitmap.createBitmap(paddingHorizontal * 2 + size, paddingVertical * 2 + size, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    icon.setBounds(paddingHorizontal, paddingVertical, size + paddingHorizontal, size + paddingVertical);
                    icon.draw(canvas);
                    MonetizationUtils.bitmapCache.put(1572864, bitmap);
                }
            }
            if (bitmap != null) {
                premiumIcon = new BitmapDrawable(BaseApplication.get().getResources(), bitmap);
                premiumIcon.setBounds(0, 0, premiumIcon.getIntrinsicWidth(), premiumIcon.getIntrinsicHeight());
            }
        }
        // Setting null when there is no icon clears any badge left from the row this recycled
        // holder showed before.
        appCompatImageView.setImageDrawable(premiumIcon);
        vh.binding.setItem(item);

        // A new listener per bind captures this row's item, so a click reports the item the row
        // currently shows.
        vh.binding.getRoot().setOnClickListener(new ActionItemClickListener(this, item));
        // Applies the binding now rather than on the next frame, so the row is complete before it
        // is laid out.
        vh.binding.executePendingBindings();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // attachToParent is false because RecyclerView adds the item view itself.
        AvatarItemBinding binding = AvatarItemBinding.inflate(layoutInflater, parent, false);
        Intrinsics.checkNotNullExpressionValue(binding, "inflate(LayoutInflater.from(parent.context), parent, false)");
        return new ActionViewHolder(binding);
    }

    public final class ActionViewHolder extends RecyclerView.ViewHolder {
        public final AvatarItemBinding binding;

        public ActionViewHolder(AvatarItemBinding binding) {
            super(binding.getRoot());
            Intrinsics.checkNotNullParameter(ActionItemAdapter.this, "this$0");
            Intrinsics.checkNotNullParameter(binding, "binding");
            this.binding = binding;
        }
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
        }
    }
}
