package app.share.picker;

import android.text.SpannableStringBuilder;
import android.text.TextWatcher;

import java.lang.reflect.Array;

/**
 * Reports no TextWatcher spans while suppression is on, so edits reach no watchers.
 */
public class NoTextWatcherSpannableBuilder extends SpannableStringBuilder {
    public boolean suppressTextWatchers = true;

    @Override
    public <T> T[] getSpans(int i, int i2, Class<T> cls) {
        // This applies to TextWatcher and its subtypes only; other span queries are unaffected.
        if (this.suppressTextWatchers && TextWatcher.class.isAssignableFrom(cls)) {
            return (T[]) Array.newInstance((Class<?>) cls, 0);
        }
        return (T[]) super.getSpans(i, i2, cls);
    }
}
