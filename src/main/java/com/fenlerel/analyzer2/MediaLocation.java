/*
 * Maps groups of media folders to paths relative to a user storage directory, each with a display
 * label, an icon resource and an event origin tag. listExistingFiles takes the storage root as a
 * file Uri and returns only the roots that exist. One constant overrides it to swap its first root
 * for nested "video" folders. The last two labels are read from string resources when the enum
 * class first loads, so the application object must exist by then.
 */
package com.fenlerel.analyzer2;

import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;

import app.helpers.AppHelpers;
import app.backup.FileOps;
import app.core2.BaseApplication;
import app.files.FileUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum MediaLocation {
    WhatsApp("WhatsApp",
            "Messengers",
            R.drawable.ic_whatsapp,
            "WhatsApp/Media"
    ),
    Messenger("Messenger",
            "Messengers",
            R.drawable.ic_messenger,
            "Pictures/Messenger",
            "Movies/Messenger",
            "Pictures/Messenger_Lite"
    ),
    Line("Line",
            "Messengers",
            R.drawable.ic_msg_line,
            "Pictures/LINE",
            "Pictures/LINE_MOVIE"
    ),
    Viber("Viber",
            "Messengers",
            R.drawable.ic_viber,
            "viber/media"
    ),
    WeChat("WeChat",
            "Messengers",
            R.drawable.ic_wechat,
            "tencent/MicroMsg",
            "tencent/MicroMsg/Download",
            "tencent/MicroMsg/WeChat"
    ) {
        // Index 0 is the first root that exists, which is tencent/MicroMsg whenever that folder is
        // present. It is removed, and every directory named exactly "video" two levels below it,
        // such as MicroMsg/<sub>/video, is appended after the remaining roots.
        @Override
        public List<File> listExistingFiles(Uri userDirUri) {
            List<File> existingFiles = super.listExistingFiles(userDirUri);
            // The cast holds because the base method builds an ArrayList; both names refer to one
            // list, so edits show up in the returned value.
            ArrayList<File> resultFiles = (ArrayList<File>) existingFiles;
            if (resultFiles.size() > 0) {
                // the first root is replaced by the "video" folders found two levels below it
                File mainDir = resultFiles.get(0);
                resultFiles.remove(resultFiles.get(0));
                final File[] files = mainDir.listFiles();
                // A null listing, as for a path that is not a directory, returns the list with the
                // first root already removed and nothing added.
                if (files == null) {
                    return existingFiles;
                }
                for (File subDir : files) {
                    final File[] dirs = subDir.listFiles();
                    // Any child with a null listing, such as a plain file, ends the whole scan:
                    // later children are skipped and what was gathered so far is returned.
                    if (dirs == null) {
                        return existingFiles;
                    }
                    for (File dir : dirs) {
                        if (dir.getName().equals("video") && dir.isDirectory()) {
                            resultFiles.add(dir);
                        }
                    }
                }
            }
            return existingFiles;
        }
    },
    Skype("Skype",
            "Messengers",
            R.drawable.ic_skype,
            "Pictures/Skype"
    ),
    SHAREIt("ShareIt",
            "Messengers",
            R.drawable.ic_shareit,
            "SHAREit"
    ),

    DCIM(
            BaseApplication.get().getString(R.string.camera_media),
            "Camera Media",
            R.drawable.ic_take_photo,
            Environment.DIRECTORY_DCIM
    ),
    DOWNLOADS(
            BaseApplication.get().getString(R.string.downloads_folder),
            "Downloads",
            R.drawable.ic_downloads_colored,
            Environment.DIRECTORY_DOWNLOADS
    ),
    ;

    public final String label;
    private final List<String> relativeRoots;
    public final int iconRid;
    public final String firebaseEventOrigin;

    /**
     * An icon id of -1 selects the icon FileUtils2 gives for the apk type, and the varargs roots
     * are kept in an unmodifiable list in declaration order.
     */
    MediaLocation(String label, String firebaseEventOrigin, int iconRid, String... relativeRoots) {
        this.label = label;
        this.firebaseEventOrigin = firebaseEventOrigin;
        this.relativeRoots = Collections.unmodifiableList(Arrays.asList(relativeRoots));
        if (iconRid == -1) {
            iconRid = FileUtils2.getMimeIcon("apk");
        }
        this.iconRid = iconRid;
    }

    public List<File> listExistingFiles(Uri userDirUri) {
        // Whatever Debug.check does with the scheme test, the next line uses the Uri path as a
        // local directory.
        Debug.check("file".equals(userDirUri.getScheme()));
        File userDir = new File(userDirUri.getPath());
        List<File> fullRoots = new ArrayList<>(relativeRoots.size());
        for (String relRoot : relativeRoots) {
            File file = new File(userDir, relRoot);
            if (file.exists()) {
                fullRoots.add(file);
            }
        }
        return fullRoots;
    }

    @Override
    public String toString() {
        // Builds "{label,origin,[" and hands the comma-joined roots and the closing bracket to
        // AppHelpers.appendToString.
        StringBuilder sb = AppHelpers.newBuilder("{")
                .append(label)
                .append(",")
                .append(firebaseEventOrigin)
                .append(",[");

        String roots = relativeRoots != null ? TextUtils.join(",", relativeRoots) : null;
        return AppHelpers.appendToString(sb, roots, "]");
    }
}
