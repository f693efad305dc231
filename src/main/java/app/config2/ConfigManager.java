/*
 * Keeps a versioned config container current and applies it. scheduleRefresh decides whether a
 * check is due and starts a background ConfigFlagTask. downloadConfig sends a HEAD request to
 * compare the remote version with the loaded one, then downloads the zip, verifies its md5,
 * unpacks the first entry to "<id>-<version>.json" in cacheDir and calls activate. activate uses
 * loadContainer to pick the newer of that cache file or the bundled asset zip, streams triggers
 * and variables into a fresh TriggerRegistry, and publishes it in the static container.
 * setOverride and updateValue patch single values into the live registry under its write lock, and
 * version and lastCheck persist between runs in prefs.
 */
package app.config2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.JsonWriter;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.util.net.Tls12SocketFactory;

import com.fenlerel.util.IoUtils;
import connect.login.ConnectConfig;
import connect.login.RemoteConfig;
import app.about.utils.ActivityUtils;
import com.fenlerel.office.util.DialogUtils;
import app.analytics.events.Analytics;
import net.ixrino.NetworkUtils;
import app.core2.BaseApplication;
import app.storage.locations.ui.DeviceUtils;
import app.overlay.api.OverlayConfig;
import app.tags.TagTarget;
import app.tasks.BgThread;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class ConfigManager{

    /**
     * Replaced as a whole by activate, so a reader holding the old reference keeps a complete
     * registry; updateValue changes the current one in place under its write lock.
     */
    public static volatile TriggerRegistry container = new TriggerRegistry();
    /**
     * Every string that setOverride writes into the container is recorded here as well, keyed by
     * the same name.
     */
    public static final ConcurrentHashMap<String, String> overrides = new ConcurrentHashMap<>();

    /**
     * Immutable one-element list that updateValue uses as the enabling trigger ids for variables
     * it creates, or patches when they have none.
     */
    public static final List<Long> defaultTriggerIds = Collections.singletonList(2147479555L);
    /**
     * Compared with the persisted version so that a lastCheck saved by another app version is
     * ignored by isFresh and scheduleRefresh.
     */
    public static final int appVersion = DialogUtils.getVersionCode();
    /** A tag target that takes values: push sets a tag, pushInitial sets the first value of a tag. */
    public interface TagSink extends TagTarget {
        void push(String k, Object v);

        void pushInitial(String k, Object v);
    }

    /**
     * Both methods turn the value into a string by concatenation, so a null value arrives at
     * setOverride as "null".
     */
    public static final TagTarget debugLogger = new TagSink() {

        @Override
        public void push(final String k, final Object v) {
            setOverride(k, "" + v);
        }

        @Override
        public void pushInitial(final String k, final Object v) {
            setOverride(k, "" + v);
        }
    };

    public static final Object lock = new Object();

    /**
     * Private preferences holding "version" and "lastCheck"; they are read once, when the class
     * initialises, into the two fields below.
     */
    public static final SharedPreferences prefs = BaseApplication.get().getSharedPreferences("configManager", Context.MODE_PRIVATE);

    /**
     * -1 when nothing was saved yet, which never equals a real appVersion, so the first check is
     * treated as not fresh.
     */
    public static volatile int version = prefs.getInt("version", -1);
    public static volatile long lastCheck = prefs.getLong("lastCheck", -1);

    /**
     * Set by scheduleRefresh just before the background task starts; while it is true, later
     * scheduleRefresh calls return at once.
     */
    public static volatile boolean downloading = false;

    /**
     * Below API 21 the plain files dir is used, because getNoBackupFilesDir only exists from API
     * 21.
     */
    public static final File cacheDir = new File(Build.VERSION.SDK_INT < 21 ? BaseApplication.get().getFilesDir() : BaseApplication.get().getNoBackupFilesDir(), "configManager");

    /**
     * Opens, configures and connects in one call: 30 s connect timeout, no caches, TLS 1.2 forced,
     * then the given method. A non-200 status is only logged and the connection is still returned,
     * so each caller must check the response code itself.
     */
    public static @NonNull
    HttpsURLConnection openConnection(final URL url, final String method, final String log) throws IOException {
        final HttpsURLConnection http = (HttpsURLConnection)url.openConnection();
        http.setConnectTimeout(30000);
        http.setUseCaches(false);
        Tls12SocketFactory.forceTLSv12(http);
        http.setRequestMethod(method);
        http.connect();

        // getResponseCode performs the request here; callers read the same status again later
        // without another round trip.
        final int code = http.getResponseCode();

        if (code != HttpURLConnection.HTTP_OK) {
            Log.w("ConfigManager", "got: " + code);
        }

        return http;
    }

    @WorkerThread
    public static void downloadConfig(boolean force) {
        cacheDir.mkdirs();

        // With force a "?t=<millis>" query is appended so each forced request has a distinct URL,
        // e.g. ".../<id>.zip?t=123".
        final String url = ConnectConfig.getProperty("cfg-path", "https://cfg.config-service.example/containers/") + RemoteConfig.getGtmId() + ".zip" + (force ? "?t=" + System.currentTimeMillis() : "");
        final String msg = "checking: " + url + " isDefault:" + isFresh();

        // Becomes true only after the new json has its final versioned name; the finally block
        // then calls activate(false).
        boolean refresh = false;
        HttpsURLConnection http = null;

        FileOutputStream out = null;
        InputStream in = null;

        File cacheFile = null;

        File cacheFileLocalized = null;
        // set once the downloaded archive passed the hash check
        boolean downloading = false;

        try {
            final URL u = new URL(url);
            http = openConnection(u, "HEAD", msg);

            // An early return still reaches the finally block, which disconnects.
            if (http.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }

            // A missing or non-numeric header leaves -11, which the check below treats as not
            // newer for any loaded version of -11 or more.
            int currentVersion;
            try {
                final String remoteContainer = http.getHeaderField("x-goog-meta-containerversionid");
                currentVersion = Integer.valueOf(remoteContainer);
            } catch (final Throwable ignored) {
                currentVersion = -11;
            }

            // The check time and app version are saved as soon as the HEAD succeeds, whether or
            // not a download follows, so scheduleRefresh waits 12 hours from here.
            final long lastCheck = ConfigManager.lastCheck = System.currentTimeMillis();
            version = ConfigManager.appVersion;
            prefs.edit().putLong("lastCheck", lastCheck).putInt("version", appVersion).apply();

            // Example: remote 42 with loaded 42 returns here; remote 43 goes on to download.
            if (currentVersion <= container.version) {
                return;
            }

            final int localVersion = container.version;

            // The HEAD connection is released before the same URL is opened again with GET.
            IoUtils.disconnect(http);

            http = openConnection(u, "GET", "downloading: " + url + " isDefault:" + isFresh());
            if (http.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }

            // Temporary zip named "<id>.zip"; the finally block always deletes it.
            cacheFile = new File(cacheDir, RemoteConfig.getGtmId() + ".zip");
            out = new FileOutputStream(cacheFile);
            in = http.getInputStream();

            // The whole body is written to disk first, because the hash is computed from the file
            // path.
            IoUtils.copy(in, out);

            // The header can have several values; the check passes only if one of them equals
            // "md5=" followed by what computeMd5 returns for the downloaded file.
            final List<String> hashes = http.getHeaderFields().get("x-goog-hash");
            if (hashes == null || !hashes.contains("md5=" + DeviceUtils.computeMd5(cacheFile.getPath()))) {
                throw new IOException("Config hash check failed");
            }

            // From here on, IO errors are reported instead of being ignored as network noise.
            downloading = true;

            final File newCacheFile = new File(cacheDir, RemoteConfig.getGtmId() + ".json");
            cacheFileLocalized = newCacheFile;

            // The download streams are closed before the file is reopened as a zip; the finally
            // block closes these streams again.
            IoUtils.closeQuietly(out);
            IoUtils.closeQuietly(in);
            final ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(cacheFile)));
            in = zis;
            // Only the first zip entry is read, so the container json must be the archive's first
            // entry.
            zis.getNextEntry();

            out = new FileOutputStream(newCacheFile);
            final long size = IoUtils.copy(zis, out);
            // An empty entry aborts; the finally block deletes the temporary json and nothing is
            // activated.
            if (size <= 0) {
                return;
            }

            // Looked up before the rename so that it finds the previous newest file, not the one
            // written now.
            final File oldContainer = findLatestCachedFile();
            // The "<id>-<version>.json" name is what findLatestCachedFile matches and parseVersion
            // reads the version from.
            final File finalContainer = new File(cacheDir, RemoteConfig.getGtmId() + "-" + currentVersion + ".json");

            // If the rename fails, the finally block deletes the unrenamed json; after a
            // successful rename that delete finds no file at the old path.
            if (!newCacheFile.renameTo(finalContainer)) {
                return;
            }

            finalContainer.getAbsolutePath();

            refresh = true;

            // The previous file is removed only for debug container ids, and only when
            // Debug.warnIf does not return true for the two paths being equal.
            if (oldContainer != null && isDebugContainer()) {
                final boolean deleted = !Debug.warnIf(oldContainer.getAbsolutePath().equals(finalContainer.getAbsolutePath()));
                if (deleted) {
                    oldContainer.getAbsolutePath();
                    oldContainer.delete();
                }
            }

        } catch (final Throwable e) {
            // IOException, or SecurityException whose message contains "EACCES (Permission
            // denied)", is reported only after the hash check passed; any other Throwable is
            // always reported.
            if (e instanceof IOException || e instanceof SecurityException && e.getMessage().contains("EACCES (Permission denied)")) {
                if (downloading) {
                    Debug.reportException(e);
                }
            } else {
                Debug.reportException(e);
            }
        } finally {
            // Streams and the connection are closed before the temporary files are deleted, and
            // activation runs last so it reads the renamed file.
            IoUtils.disconnect(http);
            IoUtils.closeQuietly(out);
            IoUtils.closeQuietly(in);

            if (cacheFile != null) {
                cacheFile.getAbsolutePath();
                cacheFile.delete();
            }

            if (cacheFileLocalized != null) {
                cacheFileLocalized.getAbsolutePath();
                cacheFileLocalized.delete();
            }

            if (refresh) {
                activate(false);
            }
        }
    }

    /**
     * Searches the "gtm_files" resource string for "<id>-" and returns the text from there up to
     * and including ".zip". Example: "x.zip,ID-7.zip" with prefix "ID-" gives "ID-7.zip". The loop
     * keeps the last match, and Debug.check flags a second match; returns null when the prefix is
     * absent.
     */
    public static @Nullable String findAssetFile() {
        final String gtmFiles = ActivityUtils.getResourceString("gtm_files");
        final String prefix = RemoteConfig.getGtmId() + "-";
        final int prefixSize = prefix.length();

        String assetFile = null;
        int idx = gtmFiles.indexOf(prefix);
        while (idx >= 0) {
            Debug.check(assetFile == null);
            final int from = idx + prefixSize;
            final int zipIdx = gtmFiles.indexOf(".zip", from);
            Debug.check(zipIdx > from);
            final int to = zipIdx + 4;
            assetFile = gtmFiles.substring(idx, to);
            idx = gtmFiles.indexOf(prefix, to);
        }
        return assetFile;
    }

    /**
     * Picks the "<id>-*.json" file in cacheDir with the highest parsed version; because the test
     * is >=, on a tie the file listed later wins. Names that parse to -11 never pass the check
     * against the starting -1, so they are never chosen.
     */
    public static @Nullable File findLatestCachedFile() {
        final File[] files = cacheDir.listFiles();
        if (files == null) {
            return null;
        }

        long latestVersion = -1;
        File localFile = null;

        for (final File f : files) {

            final String filename = f.getName();
            if (filename.startsWith(RemoteConfig.getGtmId() + "-") && filename.endsWith(".json")) {
                final long v = parseVersion(f.getName());
                if (v >= latestVersion) {
                    latestVersion = v;
                    localFile = f;
                }
            }
        }

        // An empty newest file is deleted and null is returned; older files are not tried as a
        // fallback.
        if (localFile != null && localFile.length() == 0) {
            localFile.delete();
            localFile = null;
        }

        return localFile;
    }

    /**
     * Cuts at the last dot, then takes the text after the last dash. Example: "ID-42.json" becomes
     * "ID-42", then "42", giving 42. A name with no dot or a non-numeric tail throws inside and
     * returns -11.
     */
    public static int parseVersion(String f) {
        try {
            int version;
            f = f.substring(0, f.lastIndexOf('.'));
            f = f.substring(f.lastIndexOf('-') + 1);
            version = Integer.valueOf(f);
            return version;
        } catch (final Throwable ignored) {
            return -11;
        }
    }

    /**
     * Synchronized so activations run one at a time. It always loads with isDefault false; the
     * argument only decides whether a refresh check follows. A null result leaves the current
     * container unchanged.
     */
    public static synchronized void activate(boolean isDefault) {
        final TriggerRegistry local = loadContainer(false);

        if (local != null) {
            // DeviceInfoCollector runs on the new registry before it is published, so readers
            // never see it without that step.
            local.runExclusive(new DeviceInfoCollector(local));
        }

        if (local != null) {
            // Publishing happens only after parsing and collection are complete, followed by the
            // analytics user property and the crash key "cfg" set to "<id>-<version>".
            container = local;

            Analytics.setUserProperty("gtm_container_version", local.containerVersion);

            DialogUtils.setCustomKey("cfg", RemoteConfig.getGtmId() + '-' + local.version);
            local.describe();
        }

        if (isDefault) {
            scheduleRefresh(false);
        }
    }

    /**
     * Whether the container has been checked for updates since the current app version was installed
     *
     * @return whether the container is fresh
     */
    public static boolean isFresh() {
        // lastCheck counts only when the saved version equals appVersion. Example: saved 10 and
        // app 11 give 0, so the result is false until the next successful HEAD.
        return ((version != appVersion) ? 0 : lastCheck) > 0;
    }

    /**
     * Whether the container is a debug one
     */
    public static boolean isDebugContainer() {
        // True only for the three fixed ids below.
        final String gtmId = RemoteConfig.getGtmId();
        //noinspection RedundantIfStatement
        if ("GTM-XXXXXX1".equals(gtmId) || "GTM-XXXXXX2".equals(gtmId) || "GTM-XXXXXX3".equals(gtmId)) {
            return true;
        }
        return false;
    }

    /**
     * schedules a new version of the container to be downloaded from the GTM if older than 12 hours or
     * the force flag is set to true
     *
     * @param force whether to download regardless of the last check time
     */
    public static void scheduleRefresh(boolean force) {

        // Checks run from cheapest to costliest: access, a task already running, the 12-hour
        // window, debug container, then network.
        if (!OverlayConfig.checkAccess(false)) {
            return;
        }

        if (downloading) {
            return;
        }

        if (!force) {
            final long currentTimeMillis = System.currentTimeMillis();
            // A lastCheck from another app version counts as 0, so the window has passed. Example:
            // with a check at T and a loaded version above 0, a call at T+11h returns and a call
            // at T+13h proceeds.
            final long lastCheck = (version != appVersion) ? 0 : ConfigManager.lastCheck;
            // A loaded version of 0 or less always proceeds, even inside the window.
            if (container.version > 0 && currentTimeMillis <= lastCheck + TimeUnit.HOURS.toMillis(12)) {
                return;
            }
        }

        // A debug container with version 0 is never refreshed from here.
        if (container.version == 0 && isDebugContainer()) {
            return;
        }

        if (!NetworkUtils.isStrictNetworkAvailable()) {
            return;
        }

        // The flag is set before the thread starts, so a call that arrives while the task starts
        // returns early.
        downloading = true;
        new BgThread(new ConfigFlagTask(force)).start();
    }

    /**
     * Builds a new registry from either the newest cache file or the bundled asset zip; any
     * Throwable is reported and null is returned.
     */
    public static TriggerRegistry loadContainer(boolean isDefault) {
        try {
            final TriggerRegistry local = new TriggerRegistry();

            final File cachedFile = findLatestCachedFile();
            if (cachedFile != null) {
                cachedFile.getAbsolutePath();
            }

            final boolean hasCache = cachedFile != null;
            final int cacheVersion = hasCache ? parseVersion(cachedFile.getName()) : -1;

            final String assetFile = findAssetFile();
            final int assetVersion = assetFile != null ? parseVersion(assetFile) : -1;

            JsonReader jr = null;

            // The cache wins only if its version is positive and above the asset's. Example: cache
            // 40 and asset 38 read the cache; cache 38 and asset 40 read the asset. Debug.check
            // returns the tested condition, so it also gates this branch.
            if (hasCache && Debug.check(cacheVersion > 0) && cacheVersion > assetVersion) {
                cachedFile.getAbsolutePath();
                local.version = cacheVersion;
                jr = new JsonReader(new InputStreamReader(new BufferedInputStream(new FileInputStream(cachedFile)), "UTF-8"));

            } else if (assetFile != null) {
                RemoteConfig.getGtmId();

                local.version = assetVersion;

                // The asset is a zip too, and as with downloads only its first entry is read as
                // UTF-8 json.
                InputStream is = BaseApplication.get().getAssets().open(assetFile);
                ZipInputStream zip = new ZipInputStream(new BufferedInputStream(is));
                zip.getNextEntry();

                jr = new JsonReader(new InputStreamReader(zip, "UTF-8"));
            }
            if (jr != null) {
                // Parsing runs through runExclusive with the reader handed to ContainerJsonParser;
                // the registry is returned only when a source was found.
                local.runExclusive(new ContainerJsonParser(local, jr, isDefault));
                return local;
            }

        } catch (final Throwable t) {
            Debug.reportException(t);
        }
        return null;
    }

    /**
     * Reads a JSON array of longs into a list, mirroring each id to wrt when it is not null. The
     * caller opens and closes the matching array on wrt, as readVariables does. An empty array
     * gives an empty list.
     */
    public static List<Long> readIdList(final JsonReader jr, final JsonWriter wrt) throws IOException {

        final ArrayList<Long> ids = new ArrayList<Long>();
        jr.beginArray();

        while (jr.hasNext()) {
            final long id = jr.nextLong();
            ids.add(id);
            if (wrt != null) {
                wrt.value(id);
            }
        }
        jr.endArray();
        return ids;
    }

    /**
     * Streams an array of trigger objects into local.putTrigger, and can copy the known fields to
     * wrt. wrt must currently be inside an object, because the array is written under the name
     * "trigger". Unknown keys are skipped and never copied. A trigger without triggerId is stored
     * with id -1, and one without "filter" is stored with null conditions.
     */
    public static void readTriggers(final JsonReader jr, final JsonWriter wrt, final TriggerRegistry local) throws IOException {
        jr.beginArray();

        if (wrt != null) {
            wrt.name("trigger").beginArray();
        }

        while (jr.hasNext()) {
            jr.beginObject();

            if (wrt != null) {
                wrt.beginObject();
            }

            int id = -1;
            String name = null;
            String type = null;
            ArrayList<TriggerCondition> conds = null;

            while (jr.hasNext()) {

                final String key = jr.nextName();

                if (key.equals("triggerId")) {
                    // nextInt throws for ids that are not whole numbers or do not fit an int,
                    // which aborts the whole load.
                    id = jr.nextInt();
                    if (wrt != null) {
                        wrt.name("triggerId").value(id);
                    }

                } else if (key.equals("name")) {
                    name = jr.nextString();
                    if (wrt != null) {
                        wrt.name("name").value(name);
                    }

                } else if (key.equals("type")) {
                    type = jr.nextString();
                    if (wrt != null) {
                        wrt.name("type").value(type);
                    }

                } else if (key.equals("filter")) {

                    // Each filter object becomes one TriggerCondition holding its type and its
                    // parameters keyed by "key".
                    conds = new ArrayList<>();

                    jr.beginArray();

                    if (wrt != null) {
                        wrt.name("filter").beginArray();
                    }

                    while (jr.hasNext()) {

                        String ftype = null;
                        final HashMap<String, TriggerParam> fparams = new HashMap<>();

                        jr.beginObject();
                        if (wrt != null) {
                            wrt.beginObject();
                        }

                        while (jr.hasNext()) {

                            final String key2 = jr.nextName();

                            if (key2.equals("type")) {
                                ftype = jr.nextString();
                                if (wrt != null) {
                                    wrt.name("type").value(ftype);
                                }
                            } else if (key2.equals("parameter")) {

                                jr.beginArray();
                                if (wrt != null) {
                                    wrt.name("parameter").beginArray();
                                }

                                while (jr.hasNext()) {

                                    jr.beginObject();
                                    if (wrt != null) {
                                        wrt.beginObject();
                                    }

                                    String ptype = null;
                                    String key3 = null;
                                    String value2 = null;

                                    while (jr.hasNext()) {
                                        final String key4 = jr.nextName();
                                        if (key4.equals("value")) {

                                            value2 = jr.nextString();
                                            if (wrt != null) {
                                                wrt.name("value").value(value2);
                                            }
                                        } else if (key4.equals("key")) {
                                            key3 = jr.nextString();
                                            if (wrt != null) {
                                                wrt.name("key").value(key3);
                                            }
                                        } else if (key4.equals("type")) {
                                            ptype = jr.nextString();
                                            if (wrt != null) {
                                                wrt.name("type").value(ptype);
                                            }
                                        } else {
                                            jr.skipValue();
                                        }
                                    }

                                    jr.endObject();
                                    if (wrt != null) {
                                        wrt.endObject();
                                    }

                                    // Parameters are keyed by their "key"; a repeated key keeps
                                    // the last entry, and a missing key is stored under null.
                                    fparams.put(key3, new TriggerParam(ptype, key3, value2));

                                }

                                jr.endArray();
                                if (wrt != null) {
                                    wrt.endArray();
                                }

                            } else {
                                jr.skipValue();
                            }
                        }

                        jr.endObject();
                        if (wrt != null) {
                            wrt.endObject();
                        }

                        final TriggerCondition condition = new TriggerCondition(ftype, fparams);
                        conds.add(condition);
                    }

                    jr.endArray();
                    if (wrt != null) {
                        wrt.endArray();
                    }

                } else {
                    jr.skipValue();
                }
            }

            jr.endObject();
            if (wrt != null) {
                wrt.endObject();
            }

            local.putTrigger(id, name, type, conds);
        }

        jr.endArray();
        if (wrt != null) {
            wrt.endArray();
        }
    }


    /**
     * Runs the cheap refresh check first, which returns at once inside the 12-hour window, then
     * resolves s against whichever container is current at that moment.
     */
    public static String getValue(final String s, @Nullable final String[] containerPathParts, @Nullable final List<String> v) {
        scheduleRefresh(false);
        return container.resolveVariable(s, null, null);
    }

    /**
     * Streams the variable array into local and can copy the known fields to wrt under the name
     * "variable". Trigger id lists start empty, and a JSON null for either list key falls through
     * to skipValue, so the list stays empty. Every variable is added through local.addVariable.
     */
    public static void readVariables(final JsonReader jr, final JsonWriter wrt, final TriggerRegistry local) throws IOException {

        jr.beginArray();

        if (wrt != null) {
            wrt.name("variable").beginArray();
        }

        while (jr.hasNext()) {

            List<Long> enablingTriggerIds = new ArrayList<>();
            List<Long> disablingTriggerIds = new ArrayList<>();
            final ArrayList<TriggerParam> parameters = new ArrayList<>();

            jr.beginObject();
            if (wrt != null) {
                wrt.beginObject();
            }

            String type = null;
            String name = null;

            while (jr.hasNext()) {

                final String key = jr.nextName();

                if (key.equals("type")) {
                    type = jr.nextString();

                    if (wrt != null) {
                        wrt.name("type").value(type);
                    }

                } else if (key.equals("name")) {

                    name = jr.nextString();
                    if (wrt != null) {
                        wrt.name("name").value(name);
                    }

                } else if (key.equals("parameter")) {

                    jr.beginArray();

                    if (wrt != null) {
                        wrt.name("parameter").beginArray();
                    }

                    while (jr.hasNext()) {

                        jr.beginObject();
                        if (wrt != null) {
                            wrt.beginObject();
                        }

                        String value = null;
                        String pkey = null;
                        String ptype = null;

                        while (jr.hasNext()) {

                            final String key2 = jr.nextName();

                            if (key2.equals("value")) {

                                value = jr.nextString();
                                if (wrt != null) {
                                    wrt.name("value").value(value);
                                }
                            } else if (key2.equals("key")) {

                                pkey = jr.nextString();
                                if (wrt != null) {
                                    wrt.name("key").value(pkey);
                                }
                            } else if (key2.equals("type")) {

                                ptype = jr.nextString();
                                if (wrt != null) {
                                    wrt.name("type").value(ptype);
                                }
                            } else {
                                jr.skipValue();
                            }
                        }

                        jr.endObject();
                        if (wrt != null) {
                            wrt.endObject();
                        }

                        final TriggerParam triggerParam = new TriggerParam(ptype, pkey, value);
                        parameters.add(triggerParam);
                    }

                    jr.endArray();
                    if (wrt != null) {
                        wrt.endArray();
                    }
                } else if (key.equals("enablingTriggerId") && jr.peek() != JsonToken.NULL) {

                    if (wrt != null) {
                        wrt.name("enablingTriggerId").beginArray();
                    }

                    enablingTriggerIds = readIdList(jr, wrt);

                    if (wrt != null) {
                        wrt.endArray();
                    }
                } else if (key.equals("disablingTriggerId") && jr.peek() != JsonToken.NULL) {

                    if (wrt != null) {
                        wrt.name("disablingTriggerId").beginArray();
                    }

                    disablingTriggerIds = readIdList(jr, wrt);

                    if (wrt != null) {
                        wrt.endArray();
                    }
                } else {

                    jr.skipValue();
                }
            }

            jr.endObject();
            if (wrt != null) {
                wrt.endObject();
            }

            // Type "vc" expands one variable into several: its first parameter must be a
            // "collection" template holding a JSON object, and each key becomes its own variable
            // whose group is this variable's name.
            if (type.equals("vc")) {
                String data = null;
                try {
                    final TriggerParam param = parameters.get(0);

                    Debug.checkFatal("collection".equals(param.name), param.name);
                    Debug.checkFatal("template".equals(param.type), param.name);

                    data = param.value;
                    // Clean-up before parsing. Example: "{\"a\":\"1\", }" becomes "{\"a\":\"1\",}"
                    // after the first replace and "{\"a\":\"1\"}" after the second.
                    data = data.replace("\n", "");
                    data = data.replace(" }", "}");
                    data = data.replace(",}", "}");
                    JSONObject obj = null;
                    try {

                        obj = new JSONObject(data);
                    } catch (final Exception e) {
                        Debug.reportException(e);
                    }

                    // A parse failure is reported and then thrown again, so the catch below skips
                    // this group and parsing moves on to the next variable.
                    if (obj == null) {
                        throw new IllegalArgumentException(data);
                    }

                    for (final Iterator<String> it = obj.keys(); it.hasNext(); ) {
                        final String k2 = it.next();
                        final String v = obj.getString(k2);
                        final List<TriggerParam> params = Collections.<TriggerParam>singletonList(new TriggerParam("TEMPLATE", "value", v));
                        // Each key is stored under its own name with a single TEMPLATE parameter
                        // named "value", and shares this variable's trigger lists.
                        local.addVariable(k2, new Variable(k2, name, "vc", params, enablingTriggerIds, disablingTriggerIds));
                    }

                } catch (final Exception e) {
                    Debug.reportExceptionWithMessage(e, "Problem with: " + name + " - " + data + " " + parameters);
                }

            } else {
                // Other types are stored under their own name with the parameters exactly as read.
                local.addVariable(name, new Variable(name, null, type, parameters, enablingTriggerIds, disablingTriggerIds));
            }

        }

        jr.endArray();
        if (wrt != null) {
            wrt.endArray();
        }
    }

    /**
     * The value passed in only serves as the default for ConnectConfig.getProperty. String.valueOf
     * turns null into "null". The result goes into the current container first and is then
     * recorded in overrides.
     */
    public static void setOverride(final @NonNull String key, final @Nullable String value) {
        final String str = String.valueOf(ConnectConfig.getProperty(key, value));
        updateValue(container, key, str);
        overrides.put(key, str);
    }

    /**
     * Forces name to resolve to value. If the cached result already equals it, only the crash key
     * is updated. Otherwise, under the write lock, it stores the constant, clears every cached
     * result and trigger state, and then either pins the first variable of that name or adds a new
     * "v" variable. Finally it puts the value back as the cached result.
     */
    public static void updateValue(final @NonNull TriggerRegistry container, final @NonNull String name, @Nullable final String value) {
        final String str = String.valueOf(value);
        // This comparison reads the cache without taking the lock.
        final String currentValue = container.resolvedValues.get(name);

        if (currentValue == null || !currentValue.equals(str)) {
            container.lock.writeLock().lock();

            container.constants.put(name, str);

            try {
                // Both caches are cleared in full, so every other name is resolved again on its
                // next lookup.
                container.resolvedValues.clear();
                container.triggerStates.clear();

                final List<Variable> vars = container.variablesByName.get(name);

                if (vars != null) {
                    // Only the first variable with this name is kept; the condition report flags
                    // any duplicates, which the put below drops.
                    Debug.reportCondition(vars.size() > 1, name + " has more vars");
                    final Variable var = vars.get(0);

                    var.cachedValue = str;

                    // A variable with no enabling triggers gets defaultTriggerIds.
                    if (var.enableTriggerIds.isEmpty()) {
                        var.enableTriggerIds = defaultTriggerIds;
                        var.disableTriggerIds.isEmpty();
                    }

                    container.variablesByName.put(name, Collections.singletonList(var));
                } else {
                    final List<TriggerParam> params = Collections.singletonList(new TriggerParam("TEMPLATE", "value", str));
                    // A name with no variable gets a new one holding the value as a TEMPLATE
                    // parameter, with default enabling triggers and a null disabling list.
                    container.addVariable(name, new Variable(name, null, "v", params, defaultTriggerIds, null));
                }

                // The value is cached again right away, so the next lookup of this name skips
                // resolution.
                container.resolvedValues.put(name, str);

            } finally {
                container.lock.writeLock().unlock();
            }
        }

        // Runs on every call, even when the value did not change.
        DialogUtils.setCustomKey("cfg: " + name, str);
    }
}
