/*
 * Holds backup settings: image and video switches, network conditions, a per-directory enabled map
 * and the camera directory path. fromJson and toJson convert through FileHelpers, and fromJson
 * remembers the exact input string so basedOnSameJson can tell whether a new string differs from
 * it. addFrom merges another config in, and setDirs and setDirEnabled edit the directory map.
 * saveDeviceInfo records the on/off state in shared preferences when it changes.
 */
package com.fenlerel.libfilemng;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;

import app.anon.AnonUtils;
import app.anon.FacebookPseudoIdProvider;
import app.prinevan.FileHelpers;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells Jackson to detect every field whatever its visibility and to ignore getters, so the
 * private map and path are included.
 */
@JsonAutoDetect(
        fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE
)
public class BackupConfig {
    public boolean shouldBackUpImages;
    public boolean shouldBackUpVideos;
    @Nullable
    private Map<String, Boolean> dirs;
    public boolean isBackUpOn;
    public boolean cameraDirFoundOnce;
    public boolean shouldBackUpInRoaming;
    public boolean shouldBackUpInMobileData;
    @Nullable
    private String cameraDirPath;


    @NonNull
    public static BackupConfig fromJson(final String json) {
        // Any parse or deserialization failure is logged and yields a fresh default config with no
        // stored JSON, so basedOnSameJson on it returns false.
        try {
            JSONObject object = new JSONObject(json);
            BackupConfig ret = (BackupConfig) FileHelpers.deserialize(object);
            ret.oldJson = json;
            return ret;
        } catch (JSONException | IOException | ClassNotFoundException e) {
            Debug.logException(e);
            return new BackupConfig();
        }
    }

    public BackupConfig() {
    }

    /**
     * Merges by OR, so a flag set in either config stays set, while cameraDirPath is always
     * replaced, even by null. Only enabled entries are copied in, so the merge never disables a
     * directory; e.g. this {A:false} plus other {A:true, B:false} gives {A:true}.
     */
    public void addFrom(@NonNull final BackupConfig backupConfig) {
        this.isBackUpOn |= backupConfig.isBackUpOn;
        this.cameraDirFoundOnce |= backupConfig.cameraDirFoundOnce;
        this.shouldBackUpInRoaming |= backupConfig.shouldBackUpInRoaming;
        this.shouldBackUpInMobileData |= backupConfig.shouldBackUpInMobileData;
        this.shouldBackUpImages |= backupConfig.shouldBackUpImages;
        this.shouldBackUpVideos |= backupConfig.shouldBackUpVideos;
        cameraDirPath = backupConfig.cameraDirPath;

        if (backupConfig.dirs == null)
            return;

        for (Map.Entry<String, Boolean> entry : backupConfig.dirs.entrySet()) {
            if (!entry.getValue())
                continue;

            if (dirs == null)
                dirs = new HashMap<>();

            dirs.put(entry.getKey(), true);
        }
    }

    public boolean basedOnSameJson(final String json) {
        if (oldJson == null)
            return false;

        return oldJson.equals(json);
    }

    @Nullable
    public String getCameraDirPath() {
        return cameraDirPath;
    }

    @NonNull
    public Map<String, Boolean> getDirs() {
        if (dirs == null)
            return Collections.emptyMap();

        return Collections.unmodifiableMap(dirs);
    }

    //Enabled  <-> true
    //Disabled <-> false

    public boolean isDirEnabled(@NonNull String dirPath) {
        if (dirs == null)
            return false;

        // One trailing slash is dropped so "DCIM/" matches "DCIM"; an empty path makes charAt(-1)
        // throw StringIndexOutOfBoundsException.
        if (dirPath.charAt(dirPath.length() - 1) == '/')
            dirPath = dirPath.substring(0, dirPath.length() - 1);

        Boolean isEnabled = dirs.get(dirPath);
        if (isEnabled == null)
            return false;

        return isEnabled;
    }


    /**
     * True when there is no map, an empty map, or every value is false.
     */
    public boolean isEmpty() {
        if (dirs == null)
            return true;

        for (Boolean isEnabled : dirs.values()) {
            if (isEnabled)
                return false;
        }

        return true;
    }

    @JsonIgnore
    @Nullable
    private String oldJson;

    /**
     * Writes and reports only when the stored backup preference differs from isBackUpOn, so
     * repeated calls with no change do nothing.
     */
    public void saveDeviceInfo() {
        final boolean isOn = isBackUpOn;
        final SharedPreferences anonPrefs = FacebookPseudoIdProvider.anonPreferences;
        final boolean oldBackupOn = anonPrefs.getBoolean("backup", false);
        if (isOn != oldBackupOn) {
            anonPrefs.edit().putBoolean("backup", isOn).apply();
            AnonUtils.reportDeviceData(false);
        }
    }

    /**
     * @param dirPath is case-sensitive
     * @return true if all dirs are disabled.
     */
    public boolean setDirEnabled(@NonNull final String dirPath, final boolean isEnabled) {
        //Don't put new dirs if dirs == null
        if (dirs == null)
            return true;

        dirs.put(dirPath, isEnabled);

        if (isEnabled) {
            //This dir is enabled.
            //Definitely, not all dirs are disabled.
            return false;
        }

        return CommonUtils.allValuesEqual(dirs, false);
    }

    public boolean setDirs(@NonNull final Map<String, Boolean> dirs, @Nullable String cameraDirPath) {
        // Copies the map so later changes to the caller's map do not reach this config.
        this.dirs = new HashMap<>(dirs);

        // A null camera path leaves the previous path and cameraDirFoundOnce unchanged.
        if (cameraDirPath != null) {
            cameraDirFoundOnce = true;
            this.cameraDirPath = cameraDirPath;
        }

        return CommonUtils.allValuesEqual(dirs, false);
    }

    @NonNull
    public String toJson() {
        try {
            JSONObject object = FileHelpers.serialize(this);
            return object.toString();
        } catch (IOException | JSONException e) {
            // Failures are logged and an empty string is returned instead of throwing.
            Debug.logException(e);
            return "";
        }
    }
}
