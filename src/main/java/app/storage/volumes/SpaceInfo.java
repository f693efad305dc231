/*
 * Immutable record of a path's free, used and total bytes and the rounded percentage used. The
 * main constructor first raises the total to a larger positive internal-storage figure, then
 * derives used and percent. The no-argument form gives all zeros.
 */
package app.storage.volumes;

import androidx.annotation.NonNull;

import com.fenlerel.android.ui.Debug;

import app.helpers.AppHelpers;

public class SpaceInfo {
    public final int percent;
    public final long used;
    public final long total;
    public final long free;

    @Override
    @NonNull
    public String toString(){
        return AppHelpers.newBuilder("")
                .append(percent).append(" ").append(used).append(" ").append(total).toString();
    }

    public SpaceInfo(long freeSpace, long totalSpace, String path, long internalTotalBytes) {

        // Example: free 10, total 50, internal 64 gives total 64, used 54 and percent
        // round(84.375) = 84.
        if (internalTotalBytes > 0 && Debug.check(internalTotalBytes > totalSpace)) {
            long delta = internalTotalBytes - totalSpace;
            totalSpace+=delta;
        }

        this.free = freeSpace;
        this.total = totalSpace;
        this.used = totalSpace - freeSpace;

        if (Debug.check(totalSpace > 0, path))
            percent = Math.round((float) this.used / (float) totalSpace * 100);
        else
            percent = 0;
    }

    public SpaceInfo() {
        percent = 0;
        used = 0;
        total = used;
        free = total;
    }


}
