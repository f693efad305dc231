/*
 * Implements ViewInflater with a plain LayoutInflater, so inflation and the callback both happen
 * synchronously on the calling thread.
 */
package app.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;


public class SyncViewInflater implements ViewInflater {

    public final LayoutInflater inflater;

    public SyncViewInflater(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * The callback runs on the caller's thread before inflate returns.
     */
    @Override
    public void inflate(int resId, @Nullable ViewGroup parent, @NonNull AsyncLayoutInflater.OnInflateFinishedListener callback) {
        // attachToRoot is false, so the parent only supplies layout params and the callback gets
        // an unattached view to add itself.
        View view = inflater.inflate(resId, parent, false);
        callback.onInflateFinished(view, resId, parent);
    }
}
