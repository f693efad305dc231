/*
 * A spinner that caches the measured width of its drop-down, runs its detach handling when the
 * orientation changes, and can change the selection without telling the listener. The data-set
 * observer and invalidate clear the cached width so measureDropDownWidth recomputes it. On API 23
 * and below performClick sums the drop-down row heights; when they exceed the visible window
 * height it asks VersionCompatibilityUtils whether the spinner is visible and keeps the answer in
 * popupShowing. The wrapping listener from setOnItemSelectedListener then calls
 * VersionCompatibilityUtils.onDestroy once on the next selection callback. setSelectionWONotify
 * removes that wrapper and reinstalls it 100 ms later.
 */
package app.share.picker;

import android.content.Context;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.SpinnerAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

import app.core2.BaseApplication;
import com.fenlerel.android.ui.VersionCompatibilityUtils;

public class DropDownSpinner extends AppCompatSpinner {
    /**
     * Orientation at construction or at the last change; onConfigurationChanged acts only when the
     * new orientation differs from it.
     */
    public int lastOrientation;
    public boolean popupShowing;
    /**
     * Posted by setSelectionWONotify; one shared instance lets removeCallbacks drop a pending
     * restore before a new one is posted.
     */
    public Runnable restoreListenerTask = new Runnable() {
        @Override
        public void run() {
            restoreItemSelectedListener(DropDownSpinner.this);
        }
    };
    /**
     * Any change to or invalidation of the current adapter's data drops the cached width, since
     * row widths may have changed.
     */
    public DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            cachedDropDownWidth = -1;
        }

        @Override
        public void onInvalidated() {
            cachedDropDownWidth = -1;
        }
    };
    /**
     * The wrapper built by setOnItemSelectedListener, not the caller's own listener; null until
     * that method runs.
     */
    public OnItemSelectedListener userSelectedListener;
    public Rect tempRect = new Rect();
    /**
     * Drop-down width in pixels, or -1 when not measured since the last reset.
     */
    public int cachedDropDownWidth = -1;

    public DropDownSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        lastOrientation = getResources().getConfiguration().orientation;
    }

    public static void restoreItemSelectedListener(DropDownSpinner spinner) {
        spinner.superSetOnItemSelectedListener(spinner.userSelectedListener);
    }

    /**
     * Returns 0 without an adapter and the cached value when there is one. Otherwise each row is
     * measured unconstrained and the widest wins, the background's left and right padding are
     * added, and the result is clamped to both the display's width and its height. Example: widest
     * row 700, padding 16 and 16, display 1080 by 1920 gives min(732, 1080, 1920) = 732.
     */
    public int measureDropDownWidth(SpinnerAdapter adapter, Drawable bg, Context popupContext) {
        if (adapter == null) {
            return 0;
        }
        if (cachedDropDownWidth != -1) {
            return cachedDropDownWidth;
        }
        int width = 0;
        View itemView = null;
        int itemType = 0;
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            int positionType = adapter.getItemViewType(i);
            // A view of another type cannot be reused as convertView, so null is passed and the
            // adapter builds a fresh one.
            if (positionType != itemType) {
                itemType = positionType;
                itemView = null;
            }
            itemView = adapter.getDropDownView(i, itemView, this);
            if (itemView.getLayoutParams() == null) {
                itemView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
            itemView.measure(widthMeasureSpec, heightMeasureSpec);
            width = Math.max(width, itemView.getMeasuredWidth());
        }
        if (bg != null) {
            bg.getPadding(this.tempRect);
            width += this.tempRect.left + this.tempRect.right;
        }
        Display display = ((WindowManager) popupContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Rect size = new Rect();
        display.getRectSize(size);
        cachedDropDownWidth = Math.min(Math.min(width, size.width()), size.height());
        return cachedDropDownWidth;
    }

    public void invalidate() {
        cachedDropDownWidth = -1;
        super.invalidate();
    }

    /**
     * On an orientation change onDetachedFromWindow is called by hand; in Spinner that dismisses a
     * popup that is showing.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        if (lastOrientation != orientation) {
            lastOrientation = orientation;
            onDetachedFromWindow();
        }
    }

    public boolean performClick() {
        boolean ret = super.performClick();
        // Reset on every click so a flag from an earlier click never carries over; above API 23 it
        // stays false.
        this.popupShowing = false;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            Rect visibleFrame = new Rect();
            getWindowVisibleDisplayFrame(visibleFrame);
            // total height of all drop-down rows
            int adapterHeight = 0;
            SpinnerAdapter adapter = getAdapter();
            if (adapter != null) {
                int count = adapter.getCount();
                for (int i = 0; i < count; i++) {
                    View row = adapter.getDropDownView(i, null, this);
                    ViewGroup.LayoutParams params = row.getLayoutParams();
                    if (params == null) {
                        params = new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        row.setLayoutParams(params);
                    }
                    // Rows are built with no convertView; a row with a fixed positive height is
                    // measured at exactly that height, otherwise unconstrained.
                    int rowHeight = params.height;
                    row.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            rowHeight > 0 ? View.MeasureSpec.makeMeasureSpec(rowHeight, View.MeasureSpec.EXACTLY)
                                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    adapterHeight += row.getMeasuredHeight();
                }
            }
            // Example: 30 rows of 48 px total 1440, which exceeds a visible frame 1200 high, so
            // the visibility check runs.
            boolean necessaryScroll = adapterHeight > visibleFrame.height();
            if (necessaryScroll) {
                this.popupShowing = VersionCompatibilityUtils.getInstance().isViewVisible(this);
            }
        }
        return ret;
    }

    public void setOnItemSelectedListener(final OnItemSelectedListener selectedListener) {
        // The caller's listener may be null; the wrapper is still installed and stored so
        // restoreItemSelectedListener can put back the same wrapper.
        super.setOnItemSelectedListener(this.userSelectedListener = new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (selectedListener != null) {
                    selectedListener.onItemSelected(parent, view, position, id);
                }
                // Runs after the caller's callback and only once per flagged click, because the
                // flag is cleared here.
                if (popupShowing) {
                    VersionCompatibilityUtils.getInstance().onDestroy();
                    popupShowing = false;
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
                if (selectedListener != null) {
                    selectedListener.onNothingSelected(parent);
                }
                if (popupShowing) {
                    VersionCompatibilityUtils.getInstance().onDestroy();
                    popupShowing = false;
                }
            }
        });
    }

    /**
     * Spinner reports a new selection during a later layout pass, so the listener stays removed
     * for 100 ms before restoreListenerTask reinstalls the wrapper; removing any pending restore
     * first means repeated calls restore once, 100 ms after the last call.
     */
    public void setSelectionWONotify(int position) {
        super.setOnItemSelectedListener(null);
        setSelection(position);
        Handler h = BaseApplication.mainHandler;
        h.removeCallbacks(this.restoreListenerTask);
        h.postDelayed(this.restoreListenerTask, 100);
    }

    public void setAdapter(SpinnerAdapter adapter) {
        // When this runs from the superclass constructor, field initializers have not run yet, so
        // adapterObserver can still be null; hence the null checks.
        DataSetObserver dataSetObserver = this.adapterObserver;
        SpinnerAdapter oldAdapter = getAdapter();
        // The observer leaves the previous adapter first, so setting an adapter again does not
        // register it twice.
        if (dataSetObserver != null && oldAdapter != null) {
            oldAdapter.unregisterDataSetObserver(dataSetObserver);
        }
        if (dataSetObserver != null && adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        super.setAdapter(adapter);
    }

    private void superSetOnItemSelectedListener(OnItemSelectedListener listener) {
        super.setOnItemSelectedListener(listener);
    }
}
