/*
 * Loads fonts from assets at fonts/<name>.ttf and applies them to TextViews, caching each result
 * by name in a map shared by all callers. Lookup and loading run while holding the map's lock, so
 * each name is loaded at most once. Both apply methods leave the text untouched when loading
 * yields null.
 */
package app.files;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.collection.SimpleArrayMap;

public class TypefaceUtils {

    public final static SimpleArrayMap<String, Typeface> typefaceCache = new SimpleArrayMap<>();

    public static Typeface loadTypeface(final Context context, final String typefaceName) {
        synchronized (typefaceCache) {
            if (!typefaceCache.containsKey(typefaceName)) {
                try {
                    Typeface typeface = Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s.ttf", typefaceName));
                    typefaceCache.put(typefaceName, typeface);
                    return typeface;
                } catch (RuntimeException e) {
                    // A failed load is cached as null, so later calls for that name return null at
                    // once without retrying the asset.
                    typefaceCache.put(typefaceName, null);
                }
            } else {
                return typefaceCache.get(typefaceName);
            }
            return null;
        }
    }

    public static void applyTypeface(final TextView textView, final String typefaceName) {
        Typeface typeface = loadTypeface(textView.getContext(), typefaceName);
        if (typeface != null) {
            // Subpixel positioning is added to the existing paint flags rather than replacing
            // them.
            textView.setPaintFlags(textView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            textView.setTypeface(typeface);
        }
    }

    public static void applyTypefaceToViews(final String typefaceName,
                                            final View parent,
                                            final Integer... itemIds) {
        Typeface typeface = loadTypeface(parent.getContext(), typefaceName);
        if (typeface != null) {
            for (int itemId : itemIds) {
                // Each id must name a TextView inside parent; the cast fails for any other view
                // type.
                final TextView textView = (TextView) parent.findViewById(itemId);
                textView.setPaintFlags(textView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
                textView.setTypeface(typeface);
            }
        }
    }
}
