package app.core2;

import androidx.annotation.NonNull;

import app.share.callback.ShareCallback;
import app.share.callback.ShareResultListenerA;
import app.share.callback.ShareResultListenerB;
import app.share.callback.ShareResultMarker;
import app.sharing.FileShareListener;

public class SharedServices {
    @NonNull
    static public FileShareListener storageLocation;
    @NonNull
    static public FileShareListener cacheLocation;
    @NonNull
    static public ShareResultListenerB settingsStore;
    @NonNull
    static public ShareCallback accountStore;
    @NonNull
    static public ShareResultMarker licenseStore;
    static public ShareResultListenerA sessionStore;
}
