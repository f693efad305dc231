/*
 * Common contract for synchronous and asynchronous layout inflation; both report the view through
 * the same AsyncLayoutInflater callback, so callers handle either implementation alike.
 */
package app.layout;

import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

public interface ViewInflater {

    public void inflate(@LayoutRes int resId, @Nullable ViewGroup parent,
                        @NonNull AsyncLayoutInflater.OnInflateFinishedListener callback);
}
