/*
 * Holds one static filter that takes a name-dialog callback, a parent Uri and a name; it returns
 * true without reading any argument, and the isResultTrue array is left unchanged.
 */
package app.dialogs.prompt;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.fenlerel.libfilemng.fragment.dialog.NameDialogFragment;

public final class UriFilters {

    // every name is accepted
    public static boolean accept(@Nullable NameDialogFragment.NameDialogCallback listener, Uri parentUri, @Nullable String name, boolean[] isResultTrue) {
        return true;
    }
}
