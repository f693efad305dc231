/*
 * Reports the current scroll offsets of a ScrollableTextView to a FlingHelper.
 */
package app.share;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.fenlerel.office.ui.ScrollableTextView;

import app.scroll.fling.FlingHelper;

public class ScrollOffsetAdapter extends FlingHelper {
    public final ScrollableTextView textView;

    public ScrollOffsetAdapter(ScrollableTextView textView, Context context) {
        super(context);
        this.textView = textView;
    }

    /**
     * Both offsets read the scroll position of the view passed in, cast to ScrollableTextView, not
     * the stored textView, so callers must pass that type.
     */
    @Override
    public int horizontalOffset(@NonNull View v) {
        return ((ScrollableTextView)v).getScrollX();
    }

    @Override
    public int verticalOffset(@NonNull View v) {
        return ((ScrollableTextView)v).getScrollY();
    }
}
