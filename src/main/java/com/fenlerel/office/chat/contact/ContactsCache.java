/*
 * Lazily created singleton that ties the contacts cache state to a temp-files package named
 * "contactsCache" under the app's files directory. clear resets the in-memory map and offset but
 * leaves the open file as it is. openFile opens a per-user file whose name comes from
 * getCacheFileName.
 */
package com.fenlerel.office.chat.contact;

import app.core2.BaseApplication;
import com.fenlerel.login.ILogin;
import com.fenlerel.login.LoginManager2;
import com.fenlerel.tempFiles.TempFilesManager;
import com.fenlerel.tempFiles.TempFilesPackage;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

public final class ContactsCache {
    RandomAccessFile file;
    Map<String, Contact> contacts;
    long offset = 0;
    TempFilesPackage tempFiles;
    private static ContactsCache instance = null;

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized ContactsCache getInstance() {
        if (instance == null) {
            String userPath = BaseApplication.get().getFilesDir().getAbsolutePath();
            TempFilesPackage tf = TempFilesManager.getTempFilesPackage(userPath
                    + File.separator + "contactsCache");
            instance = new ContactsCache(tf);
        }
        return instance;
    }

    private ContactsCache(TempFilesPackage tempFiles) {
        contacts = new HashMap<>();
        this.tempFiles = tempFiles;
    }

    final void clear() {
        this.offset = 0;
        this.contacts = new HashMap<>();
    }

    final boolean openFile() {
        String cacheFileName = getCacheFileName();
        try {
            this.file = tempFiles.getRandomAccessFile(cacheFileName);
        } catch (IOException ignored) {
        }
        // An IOException is swallowed, so the result only says whether a file handle is now held.
        return this.file != null;
    }

    static String getCacheFileName() {
        ILogin login = LoginManager2.getLogin(null);
        // A signed-in user's display name X gives the file "X.bin"; otherwise the file is
        // "contacts.bin".
        String name = login.isSignedIn() ? login.getDisplayName() : "contacts";
        return name.concat(".bin");
    }

}
