package app.ribbon.viewoptions;

import android.net.Uri;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.accounts.files.FileEntry;
import app.share.picker.DeviceUtils;

/**
 * What hosts a list of entries shown by an {@link EntryAdapter} (a directory fragment, the
 * navigation drawer, the music queue): it hears taps on entries and their buttons, and tells the
 * adapter how to show them.
 */
public interface DirContainer {

    /** A tap on an entry; true when it was handled (the row is then redrawn). */
    boolean onEntryClick(@NonNull FileEntry entry, @NonNull View itemView);

    /** A long press on an entry; true when it was handled. */
    boolean onEntryLongClick(@NonNull FileEntry entry, @NonNull View itemView);

    /** A tap on an entry's menu button; false lets it count as a tap on the entry. */
    default boolean onMenuClick(@NonNull FileEntry entry, @NonNull View menuView) {
        return false;
    }

    /** A tap on an entry's properties button (shown only by hosts that have properties). */
    void onPropertiesClick(@NonNull FileEntry entry);

    /** The adapter's active (keyboard-focused) row was cleared. */
    void onActiveCleared();

    /** Whether rows are laid out for TV (D-pad) navigation. */
    default boolean isTVMode() {
        return DeviceUtils.isTelevisionMode();
    }

    /** An entry of the list changed; hosts that show the current one refresh it. */
    void onEntryChanged(@Nullable FileEntry entry);

    /** The location the host shows now; null when it shows none. */
    @Nullable
    default Uri getCurrentUri() {
        return null;
    }

    /** Whether Back navigates inside the host. */
    default boolean isBackEnabled() {
        return getCurrentUri() != null;
    }

    /** The host dropped its navigation state (selection, active row). */
    void onNavigationReset();

    /** A context-menu request on an entry; true when the host showed one. */
    default boolean onItemContextMenu(@NonNull FileEntry entry, @NonNull View itemView) {
        return onEntryLongClick(entry, itemView);
    }
}
