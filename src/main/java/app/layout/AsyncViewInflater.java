/*
 * Implements ViewInflater by handing each request to AndroidX AsyncLayoutInflater, which inflates
 * off the main thread and later delivers the view to the callback on the main thread.
 */
package app.layout;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

public class AsyncViewInflater implements ViewInflater {

    public final AsyncLayoutInflater inflater;

    public AsyncViewInflater(Context context) {
        inflater = new AsyncLayoutInflater(context);
    }

    @Override
    public void inflate(int resId, @Nullable ViewGroup parent,
                        @NonNull AsyncLayoutInflater.OnInflateFinishedListener callback) {
        inflater.inflate(resId, parent, callback);
    }
}
