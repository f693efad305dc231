/*
 * Orders File objects by length, largest first; any argument that is not a File throws
 * ClassCastException.
 */
package analyzer.cards;

import java.io.File;
import java.util.Comparator;

public final class FileSizeComparator implements Comparator {
    public static final FileSizeComparator INSTANCE = new FileSizeComparator();

    @Override
    public final int compare(Object obj, Object obj2) {
        return Long.compare(((File) obj2).length(), ((File) obj).length());
    }
}
