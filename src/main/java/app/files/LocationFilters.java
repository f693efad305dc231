package app.files;

import android.net.Uri;

/**
 * Backs LocationFilter.DEFAULT, so unmatched schemes end up as Other storage.
 */
public final class LocationFilters {
    // no location is accepted by default
    public static boolean accepts(Locations.LocationFilter locationFilter, Uri uri) {
        return false;
    }
}
