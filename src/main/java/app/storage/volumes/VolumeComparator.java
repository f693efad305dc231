/*
 * Orders storage paths by their VolumeInfo in infoByPath: paths with info before those without,
 * internal-path volumes first, then non-emulated before emulated; anything else, including two
 * unknown paths, compares as 0. For example, an internal volume sorts before a non-internal one.
 */
package app.storage.volumes;

import java.util.Comparator;
import java.util.Map;

public final class VolumeComparator implements Comparator<String> {
    public final Map<String, VolumeInfo> infoByPath;

    public VolumeComparator(Map<String, VolumeInfo> infoByPath) {
        this.infoByPath = infoByPath;
    }

    @Override
    public final int compare(String lhs, String rhs) {
        VolumeInfo lvi = infoByPath.get(lhs);
        VolumeInfo rvi = infoByPath.get(rhs);
        if (null != lvi || null != rvi)
            return null == lvi ? 1
                    : null == rvi ? -1
                    : lvi.internalPath != rvi.internalPath
                    ? lvi.internalPath ? -1 : 1
                    : lvi.emulated != rvi.emulated
                    ? lvi.emulated ? 1 : -1
                    : 0;
        return 0;
    }
}
