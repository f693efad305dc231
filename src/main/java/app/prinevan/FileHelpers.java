/*
 * Static helpers that convert between rar-wrapped, content and storage URIs, gather storage roots,
 * pick storage icons, fill audio metadata from MediaStore, keep the freemium choice flag and list
 * apps that can view a URI. serialize and deserialize share one JSON shape: an object holding the
 * runtime class name under "type" and the shared mapper's JSON under "serialized". The list
 * variants apply them element by element. toStorageUri runs normalizeRarUri first, so rar-wrapped
 * URIs are unwrapped before they are resolved.
 */
package app.prinevan;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.Nullable;

import com.fenlerel.archive.rar.RarProvider;
import com.fenlerel.connect.common.io.CommandServer;
import com.fenlerel.filemano.R;

import app.accounts.files.FileEntry;
import com.fenlerel.office.util.DialogUtils;
import app.backup.PopupManager;
import app.backup.StorageReceiver;
import app.backup.UriOps;
import app.backup.common.CommonHelpers;
import app.core2.BaseApplication;
import prefs.sync.PrefsUtil;
import app.share.picker.DeviceUtils;
import app.storage.volumes.StorageVolumeManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileHelpers extends CommonHelpers {

    /**
     * The whole URI string becomes the path of a rar-scheme URI with an empty authority, and
     * Uri.Builder encodes that path. normalizeRarUri undoes the wrapping by reading the decoded
     * path and stripping its leading slashes.
     */
    public static Uri toRarUri(Uri uri) {
        Uri.Builder b = Uri.EMPTY.buildUpon();
        b.scheme("rar");
        b.authority("");
        b.path(uri.toString());
        return b.build();
    }

    /**
     * The result is a new array, so changing it does not change the receiver's cached list.
     */
    public static FileEntry[] getStorageRoots() {
        ArrayList<FileEntry> entries = new ArrayList();
        StorageReceiver storageReceiver = StorageReceiver.getInstance();
        // The receiver's cached roots are used when it has them; otherwise the volumes are scanned.
        List<FileEntry> rootEntries = storageReceiver.entries;
        if (rootEntries == null) {
            storageReceiver.addRootEntries(entries);
        } else {
            entries.addAll(rootEntries);
        }
        return entries.toArray(new FileEntry[entries.size()]);
    }

    /**
     * Reads back the shape written by serialize: it loads the class named under "type" and lets
     * the shared mapper build an instance from "serialized". It returns null when either field is
     * missing or empty, which is what serialize writes for a null object. It throws
     * ClassNotFoundException when the named class cannot be loaded.
     */
    public static <T> T deserialize(JSONObject o)
            throws ClassNotFoundException, IOException {

        String className = o.optString("type");
        String s = o.optString("serialized");
        if (!className.isEmpty() && !s.isEmpty()) {
            Class c = Class.forName(className);
            return (T) CommandServer.MAPPER.readValue(s, c);
        }

        return null;
    }

    /**
     * This is the inverse of serializeList. Each array element goes through deserialize in order,
     * so the result has the same size and order, and elements written from null come back as null.
     */
    public static <T> List<T> deserializeList(String json)
            throws JSONException, ClassNotFoundException, IOException {

        JSONArray ar = new JSONArray(json);
        ArrayList<T> res = new ArrayList<>();
        for (int i = 0; i < ar.length(); i++) {
            res.add(FileHelpers.<T>deserialize(ar.optJSONObject(i)));
        }
        return res;
    }

    /**
     * Returns the item itself when it already is a PopupManager, the manager of a
     * PopupManager.Provider, and null for any other object, including null.
     */
    @Nullable
    public static PopupManager toMediaItem(Object item) {
        if (item instanceof PopupManager)
            return (PopupManager) item;
        else if (item instanceof PopupManager.Provider)
            return ((PopupManager.Provider) item).getManager();
        else
            return null;
    }

    /**
     * Type 0 picks a device-shaped icon by checking TV mode first, then Chromebook, then tablet
     * versus phone. Type 1 gives the USB drive icon. Type 2 and any unknown value fall back to the
     * SD card icon.
     */
    public static int getDeviceIcon(int locationType) {
        switch (locationType) {
            case 0:
                if (DeviceUtils.isTelevisionMode())
                    return R.drawable.ic_device_tv;
                else if (DeviceUtils.isChromebook())
                    return R.drawable.ic_device_laptop;
                else
                    return DialogUtils.isTablet(app.core2.BaseApplication.get(),
                            false) ? R.drawable.ic_device_tablet : R.drawable.ic_device_phone;
            case 1:
                return R.drawable.ic_usb_drive;
            case 2:
            default:
                return R.drawable.ic_sd_card;
        }
    }

    public static int getIconForPath(String path) {
        // Drops one trailing slash before the type lookup, e.g. "/a/b/" becomes "/a/b". The root
        // "/" is kept as is because its length is 1.
        if (path.endsWith("/") && path.length() > 1) {
            path = path.substring(0, path.length() - 1);
        }
        return FileHelpers.getDeviceIcon(StorageVolumeManager.getPathType(path));
    }

    public static Uri toStorageUri(Uri uri) {
        uri = normalizeRarUri(uri);

        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String s = uri.toString();

            int i = s.lastIndexOf("0/");
            Uri docTree = null;
            if (i >= 0)
                docTree = Uri.parse(s.substring(0, i + 1));
            if (docTree == null)
                return null;

            Uri volumeUri = UriOps.resolveContentUriFull(docTree, false, true);
            if (volumeUri != null)
                return volumeUri;
        }

        return null;
    }

    /**
     * Queries the audio table for path, duration, artist and title. A non-null allUris limits rows
     * to paths that start with it, through a LIKE pattern with a trailing %, while null queries
     * every audio row. Each row updates the entries whose URI path equals the row's path exactly,
     * and try-with-resources closes the cursor.
     */
    public static void loadAudioMetadata(List<FileEntry> files, String allUris) {
        Cursor cursor = UriOps.queryMediaFiles("audio",
                new String[]{MediaStore.Audio.AudioColumns.DATA,
                        MediaStore.Audio.AudioColumns.DURATION,
                        MediaStore.Audio.AudioColumns.ARTIST,
                        MediaStore.Audio.AudioColumns.TITLE},
                allUris == null ? null : MediaStore.Audio.AudioColumns.DATA + " LIKE ?", null,
                allUris == null ? null : new String[]{allUris + "%"});
        try (Cursor cur = cursor) {
            int dataCol = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA);
            int durationCol = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION);
            int artistCol = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST);
            int titleCol = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE);

            while (cursor.moveToNext()) {
                String data = cursor.getString(dataCol);
                long duration = cursor.getLong(durationCol);
                String artist = cursor.getString(artistCol);
                String title = cursor.getString(titleCol);

                for (FileEntry e : files) {
                    // Each row is checked against every entry, so entries that share a path all
                    // get the metadata, and the cost grows with rows times entries.
                    if (data.equals(e.getUri().getPath())) {
                        e.updateInfo(artist, title, duration);
                    }
                }
            }
        }
    }

    /**
     * The flag lives in its own preferences file and reads false until setChosenFreemium writes
     * it.
     */
    public static boolean hasChosenFreemium() {
        return PrefsUtil.getPrefs("com.fenlerel.fileman.freemium_prefs").getBoolean("has_chosen_freemium_option", false);
    }

    public static void setChosenFreemium(boolean hasChosen) {
        PrefsUtil.putBoolean("com.fenlerel.fileman.freemium_prefs", "has_chosen_freemium_option", hasChosen);
    }

    public static List<ActivityInfo> queryViewers(boolean restrictToPickers, Uri data, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(data, mimeType == null ? "*/*" : mimeType);

        List<ResolveInfo> infos;
        try {
            infos = app.core2.BaseApplication.get().
                    getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL);
        } catch (Throwable e)
        {
            infos = new ArrayList<>();
        }

        ArrayList<ActivityInfo> apps = new ArrayList<>(infos.size());
        Set<String> labels = new HashSet<>();

        // The LAUNCHER category is added only after the first query, so infos stays the plain VIEW
        // result. Launcher matches are added first, so they win label ties against plain viewers.
        if (!restrictToPickers) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> launchers;

            try {
                launchers = app.core2.BaseApplication.get().getPackageManager().
                        queryIntentActivities(intent, PackageManager.MATCH_ALL);
            } catch (Throwable e)
            {
                launchers = new ArrayList<>();
            }

            for (ResolveInfo resInfo : launchers) {
                String label = resInfo.activityInfo.loadLabel(app.core2.BaseApplication.get().getPackageManager()).toString();
                // The label is the dedup key: an activity with an empty label is dropped, and when
                // several share a label only the first one seen is kept.
                if (label.isEmpty() || labels.contains(label))
                    continue;

                labels.add(label);
                apps.add(resInfo.activityInfo);
            }
        }

        for (ResolveInfo resInfo: infos) {
            String label = resInfo.activityInfo.loadLabel(app.core2.BaseApplication.get().
                    getPackageManager()).toString();

            if (label.isEmpty() || labels.contains(label))
                continue;

            labels.add(label);
            apps.add(resInfo.activityInfo);
        }

        // Labels are compared with String.compareTo, which is case-sensitive, so uppercase labels
        // sort before lowercase ones. Each comparison loads the labels again.
        Collections.sort(apps, new Comparator() {
            public int compare(Object o1, Object o2) {
                ActivityInfo ai1 = (ActivityInfo) o1;
                ActivityInfo ai2 = (ActivityInfo) o2;

                return ai1.loadLabel(app.core2.BaseApplication.get().getPackageManager()).toString().compareTo(
                        ai2.loadLabel(app.core2.BaseApplication.get().getPackageManager()).toString());
            }
        });

        return apps;
    }

    /**
     * Each element goes through serialize, so null elements become empty JSON objects and list
     * order is kept.
     */
    public static <T> String serializeList(List<T> result)
            throws IOException, JSONException {

        JSONArray ar = new JSONArray();
        for (T o : result) {
            ar.put(serialize(o));
        }
        return ar.toString();
    }

    /**
     * The runtime class name is stored next to the mapper JSON so deserialize can rebuild the
     * concrete class and not just the declared type. A null object gives an empty object.
     */
    public static <T> JSONObject serialize(T o)
            throws IOException, JSONException {

        JSONObject ret = new JSONObject();
        if (o != null) {
            String s = CommandServer.MAPPER.writeValueAsString(o);
            ret.put("type", o.getClass().getName());
            ret.put("serialized", s);
        }
        return ret;
    }

    public static Uri normalizeRarUri(Uri uri) {
        if (uri.getScheme().equals("rar") ||
                (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT) &&
                        uri.getAuthority().equals(RarProvider.AUTHORITY))) {
            String path = uri.getPath();
            while (path.charAt(0) == '/' || path.startsWith("%3A")) {
                if (path.charAt(0) == '/')
                    path = path.substring(1);
                else if (path.startsWith("%3A"))
                    path = path.substring(3);
            }
            return Uri.parse(path);
        } else
            return uri;
    }
}
