/*
 * Declares five callbacks; four take a non-null FileId and invalidateSpaceCache takes a String.
 */
package app.backup;

import androidx.annotation.NonNull;

import com.fenlerel.connect.common.files.FileId;

public interface DirChangeListener {
    void deleteAvailableOffline(@NonNull FileId fileId);

    void invalidateSpaceCache(String str);

    void reloadDir(@NonNull FileId fileId);

    void removeDir(@NonNull FileId fileId);

    void updateAvailableOffline(@NonNull FileId fileId);
}
