/*
 * Spannable builder that hides TextWatcher spans from getSpans while suppressTextWatchers is true,
 * which is the default.
 */
package app.share.picker;

import android.text.SpannableStringBuilder;
import android.text.TextWatcher;

import java.lang.reflect.Array;

public class NoTextWatcherSpannableBuilder extends SpannableStringBuilder {
    public boolean suppressTextWatchers = true;

    @Override
    public <T> T[] getSpans(int queryStart, int queryEnd, Class<T> kind) {
        // A query for TextWatcher or a subtype gets an empty array of the requested type. Any
        // other kind is answered normally.
        if (this.suppressTextWatchers && TextWatcher.class.isAssignableFrom(kind)) {
            return (T[]) Array.newInstance(kind, 0);
        }
        return super.getSpans(queryStart, queryEnd, kind);
    }
}
