package app.core.base.ui.fastscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

/**
 * A list frame (the fast scroller's) that knows its empty-list placeholder: the child with id
 * android:id/empty, and in it the text with id android:id/text1 (a TextView placeholder is its own
 * text). Hosts hide both when the list gets content.
 */
public class PlaceholderViews extends FrameLayout {

    @Nullable
    public View placeholderView;
    @Nullable
    public TextView placeholderText;

    public PlaceholderViews(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        placeholderView = findViewById(android.R.id.empty);
        if (placeholderView instanceof TextView) {
            placeholderText = (TextView) placeholderView;
        } else if (placeholderView != null) {
            placeholderText = placeholderView.findViewById(android.R.id.text1);
        }
    }
}
