/*
 * Builds a separator image sized to sit beside a parent view, copying the parent's layout
 * parameters and padding so the drawable lines up with the parent's content.
 */
package app.menu.overflow;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.filemano.R;

public class SeparatorImageView extends ImageView {

    public SeparatorImageView(@NonNull final Context context,
                              @NonNull final Drawable tintedDrawable,
                              @NonNull final View parent,
                              @Nullable final Integer margins) {
        super(context);

        final ViewGroup.MarginLayoutParams params;
        ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();

        // The parameters are copied, not shared: margin params keep their margins, plain params
        // keep only width and height with zero margins, and with no params the separator wraps its
        // width and fills the height.
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            params = new ViewGroup.MarginLayoutParams((ViewGroup.MarginLayoutParams) layoutParams);
        } else if (layoutParams != null) {
            params = new ViewGroup.MarginLayoutParams(layoutParams);
        } else {
            params = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
        }

        final Resources resources = context.getResources();

        // The width adds the parent's horizontal padding, which setPadding below gives back, so
        // the drawable gets exactly the separator dimension; for example, 1px with 8px padding on
        // each side gives 17px.
        params.width = resources
                .getDimensionPixelSize(R.dimen.mstrt_item_separator_width)
                + parent.getPaddingRight() + parent.getPaddingLeft();

        // With null, the margins copied above are kept; a value sets left and right to the same
        // amount and leaves top and bottom alone.
        if (margins != null) {
            params.leftMargin = margins;
            params.rightMargin = margins;
        }

        this.setLayoutParams(params);
        this.setImageDrawable(tintedDrawable);

        // the bottom padding repeats the parent's top padding
        this.setPadding(
                parent.getPaddingLeft(),
                parent.getPaddingTop(),
                parent.getPaddingRight(),
                parent.getPaddingTop()
        );
    }

}
