/*
 * Sets per-item spacing in a grid by inspecting each child's view holder and its entry. Ads and
 * premium banners get equal top and bottom gaps from a dimension resource, and list-grid
 * subheaders that are not ads get a top gap only. Every other item gets 2dp on each side and 4dp
 * below. These dp sizes are turned into pixels once, when the class loads, from the application's
 * display metrics.
 */
package app.ribbon.viewoptions;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.libfilemng.entry.GoPremiumSubheader;
import com.fenlerel.libfilemng.entry.NativeAdGridEntry;
import com.fenlerel.libfilemng.entry.SubheaderListGridEntry;

import app.core2.BaseApplication;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    /**
     * Set to the transparent colour in the constructor; onDraw draws nothing with it.
     */
    public final Paint paint = new Paint();

    /**
     * 2dp in pixels, truncated by the cast: at density 2.75 the value 5.5 becomes 5.
     */
    public static final int SMALL_SPACING =
            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                    BaseApplication.get().getResources().getDisplayMetrics());
    /**
     * 4dp in pixels: at density 2.75 this is exactly 11.
     */
    public static final int LARGE_SPACING =
            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                    BaseApplication.get().getResources().getDisplayMetrics());

    public GridSpacingDecoration() {
        paint.setColor(ContextCompat.getColor(BaseApplication.get(), R.color.transparent));
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect,
                               @NonNull View view,
                               @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // Finds the holder bound to this child; its entry decides which of the three cases
        // applies.
        final RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(view);
        boolean isNativeAd = false;
        // Holders of any other type skip both special cases and get regular spacing.
        if (viewHolder instanceof EntryViewHolder) {
            BaseEntry entry = ((EntryViewHolder) viewHolder).entry;
            if ((entry instanceof NativeAdGridEntry) || (entry instanceof GoPremiumSubheader)) {
                isNativeAd = true;
            }
        }
        if (isNativeAd) {
            // equal space above and below ads and premium banners
            int spacingShort = parent.getResources().getDimensionPixelSize(R.dimen.fb_grid_ad_item_offset);
            outRect.set(0, spacingShort, 0, spacingShort);
            return;
        }

        // Subheaders count only when isNotNativeAd is true; the rest fall through to regular
        // spacing.
        boolean isListGridSubheader = viewHolder instanceof EntryViewHolder &&
                ((EntryViewHolder)viewHolder).entry instanceof SubheaderListGridEntry &&
                ((SubheaderListGridEntry) ((EntryViewHolder) viewHolder).entry).isNotNativeAd();
        if (isListGridSubheader) {
            int spacingShortTop = parent.getResources().getDimensionPixelSize(R.dimen.fb_grid_header_item_offset);
            // Gap only above the subheader, with none at the sides or below.
            outRect.set(0, spacingShortTop, 0, 0);
            return;
        }

        // small spacing at the sides and larger spacing below regular items
        outRect.set(SMALL_SPACING, 0, SMALL_SPACING, LARGE_SPACING);
    }
}
