/*
 * A click sets selectionPending and, once per adapter, sizes the drop-down for
 * MeasuredWidthAdapter adapters; the next onLayout consumes the flag and posts selectionRunnable
 * when selectedPosition lags the real selection. The inner listener is hooked either into an
 * ItemSelectionBinder adapter or into the spinner itself, and both setAdapter and
 * setOnItemSelectedListener redo that wiring.
 */
package com.fenlerel.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SpinnerAdapter;

import app.share.picker.DropDownSpinner;
import app.share.picker.ItemSelectionBinder;
import app.share.picker.MeasuredWidthAdapter;

/**
 * Spinner that routes item selection through its own listener and, after the popup
 * was opened, notifies again once the selected position differs from the last reported one.
 */
public class SpinnerProUIOnlyNotify extends DropDownSpinner {
    /**
     * Last position delivered through innerItemSelectedListener or set by setSelectionWONotify; it
     * is -1 until then, so the first layout after a click with any item selected replays it.
     */
    public int selectedPosition = -1;
    public OnItemSelectedListener innerItemSelectedListener = new OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            // called without a source view: report this spinner as the source
            if (adapterView == null) {
                // selectionRunnable calls with a null view; the spinner then stands in as the
                // source, and setSelection re-applies the position before the record and the
                // forwarding.
                SpinnerProUIOnlyNotify instance = getInstance();
                adapterView = instance;
                SpinnerProUIOnlyNotify.this.setSelection(position);
            }
            selectedPosition = position;
            if (userItemSelectedListener != null) {
                userItemSelectedListener.onItemSelected(adapterView, view, position, id);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
            if (userItemSelectedListener != null) {
                userItemSelectedListener.onNothingSelected(adapterView);
            }
        }
    };
    /**
     * Reset by setAdapter, so the drop-down width is measured once per adapter, on the first click
     * after it is set.
     */
    public boolean popupWidthApplied = false;
    /**
     * May be null; the inner listener then records positions without forwarding them.
     */
    public AdapterView.OnItemSelectedListener userItemSelectedListener;

    public boolean selectionPending = false;

    public SpinnerProUIOnlyNotify(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The flag is cleared on every layout, so only the first layout after a click can trigger
        // a replay, and a disabled spinner never replays.
        if (selectionPending && selectedPosition != getSelectedItemPosition() && isEnabled()) {
            post(selectionRunnable);
        }
        selectionPending = false;
    }

    public Runnable selectionRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs from the view's message queue after the layout pass and reads whatever is
            // selected at that moment.
            innerItemSelectedListener.onItemSelected(null, getSelectedView(),
                    getSelectedItemPosition(), getSelectedItemId());
        }
    };

    @Override
    public boolean performClick() {

        selectionPending = true;
        // Any Throwable while measuring is swallowed and popupWidthApplied stays true, so
        // measuring is not retried until the next setAdapter; the click itself still proceeds.
        try {
            if (!popupWidthApplied) {
                popupWidthApplied = true;
                SpinnerAdapter adapter = getAdapter();
                if (adapter instanceof MeasuredWidthAdapter) {
                    setDropDownWidth(measureDropDownWidth(
                            adapter, getPopupBackground(), getContext()));
                }

            }
        } catch (Throwable err) {
            // ignored
        }
        return super.performClick();
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        // The wiring depends on the adapter present at this call; setAdapter rewires later, and
        // the user listener is stored either way.
        SpinnerAdapter adapter = this.getAdapter();

        if (adapter instanceof ItemSelectionBinder) {
            ((ItemSelectionBinder) adapter).setItemSelectedListener(innerItemSelectedListener);
            super.setOnItemSelectedListener(null);
        } else {
            super.setOnItemSelectedListener(innerItemSelectedListener);
        }

        this.userItemSelectedListener = listener;
    }

    /**
     * Unlike setSelectionWONotify, this leaves selectedPosition to be updated only by the listener
     * callback.
     */
    @Override
    public void setSelection(int position) {
        SpinnerAdapter adapter = this.getAdapter();

        if (adapter != null) {
            adapter.getItem(position);
        }

        super.setSelection(position);
    }

    @Override
    public void setSelectionWONotify(int position) {
        // Recording the position first makes the next post-click onLayout see no difference, so no
        // replay follows.
        this.selectedPosition = position;
        super.setSelection(position);
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        // The new adapter gets its drop-down width measured on the next click.
        this.popupWidthApplied = false;

        if (adapter instanceof ItemSelectionBinder) {
            ((ItemSelectionBinder) adapter).setItemSelectedListener(innerItemSelectedListener);
            super.setOnItemSelectedListener(null);
        } else {
            super.setOnItemSelectedListener(innerItemSelectedListener);
        }
        super.setAdapter(adapter);
    }

    @Override
    public void setSelection(int position, boolean animate) {
        SpinnerAdapter adapter = this.getAdapter();

        if (adapter != null) {
            adapter.getItem(position);
        }

        super.setSelection(position, animate);
    }

    public SpinnerProUIOnlyNotify getInstance() {
        return this;
    }
}
