/*
 * A spinner that swallows all touch input when not clickable, and that calls a custom click
 * listener, when one is set, in place of opening the dropdown. Every one-argument setSelection is
 * reported to a separate listener even when the position is unchanged. setSelectionWONotify moves
 * the selection without that report and refreshes the shown text by hand. onMeasure narrows an
 * AT_MOST width to the selected item's view plus padding.
 */
package com.fenlerel.android.ui.tworowsmenu;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

public class SpinnerItemPicker extends AppCompatSpinner {
    /**
     * Cleared only for the duration of setSelectionWONotify.
     */
    public boolean notifyOnSelect = true;
    public AdapterView.OnItemSelectedListener mListener;
    public View.OnClickListener mOnClickListener;
    public Rect mPadding = new Rect();
    public int orientation;

    public SpinnerItemPicker(Context context, AttributeSet attrs) {
        super( context, attrs );
        // Kept so onConfigurationChanged can tell a real orientation change from other
        // configuration changes.
        orientation =  getResources().getConfiguration().orientation;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (orientation != newConfig.orientation) {
            orientation = newConfig.orientation;
            // Runs the detach teardown when the orientation flips; in Spinner this dismisses a
            // popup that is still showing.
            onDetachedFromWindow();
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Consuming every event while not clickable keeps touches from reaching the spinner or its
        // children.
        if (!isClickable()) {
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isClickable()) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean performClick() {
        // With a custom listener set, the dropdown is not opened and the click counts as handled.
        if (mOnClickListener != null) {
            mOnClickListener.onClick( this );
            return true;
        } else {
            return super.performClick();
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // AdapterView throws from setOnClickListener, so the listener is kept here and only used
        // by performClick.
        mOnClickListener = l;
    }

    public void setOnItemSelectedEvenIfUnchangedListener(OnItemSelectedListener obl) {
        mListener = obl;
    }

    @Override
    public void setSelection(int pos) {
        // Selects with animation, then reports to mListener even if pos was already selected,
        // unless notifyOnSelect is off.
        super.setSelection( pos, true );
        if (mListener != null && notifyOnSelect) {
            mListener.onItemSelected( this, getSelectedView(), pos, getItemIdAtPosition(pos) );
        }
    }

    // do not notify select even if selection is different than current
    public void setSelectionWONotify(int position) {
        notifyOnSelect = false;
        setSelection( position, true );
        // The displayed child is updated right away by copying the text of a freshly built adapter
        // view for the new position.
        if (getChildCount() > 0) {
            View currentView = getChildAt(0);
            View updatedView = getAdapter().getView( position, null, null );
            if (currentView instanceof TextView && updatedView instanceof TextView) {
                ((TextView) currentView).setText(((TextView)updatedView).getText());
            }
        }
        notifyOnSelect = true;
    }

    public ViewGroup.LayoutParams defaultParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        if (mode == MeasureSpec.AT_MOST) {
            // manually measure the width of the spinner
            SpinnerAdapter adapter = getAdapter();

            // Only the currently selected item is measured, not the widest item in the adapter.
            if(adapter != null && adapter.getCount() > 0) {
                View view =  adapter.getView( getSelectedItemPosition(), null, this );
                // The shared WRAP_CONTENT params are attached to a view that arrives without
                // layout params before it is measured.
                if(view.getLayoutParams() == null) {
                    view.setLayoutParams(defaultParams);
                }
                view.measure(widthMeasureSpec, heightMeasureSpec);
                int width = view.getMeasuredWidth();

                Drawable background = getBackground();
                int leftmost = 0;
                int rightmost = 0;

                // Background padding is used when there is a background, otherwise the view's own
                // left and right padding.
                if(background != null) {
                    background.getPadding(mPadding);
                    leftmost = mPadding.left;
                    rightmost = mPadding.right;
                } else {
                    leftmost = getPaddingLeft();
                    rightmost = getPaddingRight();
                }

                width += leftmost + rightmost;

                // The width is padded by one and capped at the available size. A 150 px item with
                // 8 px padding on each side gives 167, kept as 167 under a 300 px limit.
                super.onMeasure(MeasureSpec.makeMeasureSpec(Math.min(width + 1, MeasureSpec.getSize(widthMeasureSpec)), MeasureSpec.AT_MOST), heightMeasureSpec);
            }
        }
    }

}
