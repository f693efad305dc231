package app.core2;

import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import app.accounts.files.FileEntry;

import app.share.callback.ShareCallback;
import app.share.callback.ShareResultListenerA;
import app.share.callback.ShareResultListenerB;
import app.share.callback.ShareResultMarker;
import app.sharing.FileShareListener;

public class SharedServices {
    @NonNull
    static public FileShareListener storageLocation;
    /** The recent files list, as the openers reach it (also read under the name recents). */
    @NonNull
    static public RecentsService cacheLocation;
    @NonNull
    static public RecentsService recents;
    @NonNull
    static public ShareResultListenerB settingsStore;
    @NonNull
    static public ShareCallback accountStore;
    @NonNull
    static public ShareResultMarker licenseStore;
    static public ShareResultListenerA sessionStore;
    /** The recent files list, told of pending uploads that were cancelled before they reached the cloud. */
    @NonNull
    static public PendingFileListener fileShareListener;

    public interface PendingFileListener {
        /** The cancelled file (by its URI) is dropped from the recent files. */
        void onPendingFileCancels(String uri);
    }

    /** Records opened files in the recent files list. */
    public interface RecentsService {
        /** An entry the app opened. */
        void addRecent(FileEntry entry);

        /** A file another app handed over in an intent. */
        void logOpenFromIntent(Intent intent, Uri uri);
    }
}
