package com.fenlerel.office;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import app.core2.BaseApplication;

/**
 * The parts of the office suite a document is handed to, with the file types each opens. The
 * types come from the app's raw resource "filetypes_fc" (config set "filetypes-fc"), read once.
 */
public enum Component {
    Word("com.fenlerel.office.EditorLauncher", "Word", "word"),
    Excel("com.fenlerel.office.EditorLauncher", "Excel", "excel"),
    PowerPoint("com.fenlerel.office.EditorLauncher", "PowerPoint", "powerpoint"),
    Pdf("com.fenlerel.office.EditorLauncher", "Pdf", "pdf"),
    MessageViewer("com.fenlerel.office.EditorLauncher", "MessageViewer", "messageviewer"),
    OfficeFileBrowser("com.fenlerel.office.files.FileBrowser", null, "filebrowser"),
    Recognizer("com.fenlerel.office.EditorLauncher", null, "recognizer"),
    Download(null, null, "download");

    private static final String TAG = "Component";
    private static final String FILETYPES = "filetypes-fc";
    private static final Map<String, Properties> configs = new HashMap<>();

    /** The class the office suite starts for this component. */
    public final String launcherName;
    /** The section of the file-types config, or null for components that open no types of their own. */
    private final String section;
    /** The name the cloud server uses for this component (thumbnail settings). */
    public final String cloudComponent;

    Component(String launcherName, String section, String cloudComponent) {
        this.launcherName = launcherName;
        this.section = section;
        this.cloudComponent = cloudComponent;
    }

    /** The extensions this component opens; the office browser opens those of all editors. */
    public Set<String> getExtensions() {
        return typesOf("exts");
    }

    public Set<String> getMimeTypes() {
        return typesOf("mimes");
    }

    private Set<String> typesOf(String key) {
        if (section != null) return getConfigSet(FILETYPES, section, key);
        Set<String> all = new LinkedHashSet<>();
        if (this == OfficeFileBrowser || this == Recognizer) {
            for (Component c : values()) {
                if (c.section != null) all.addAll(getConfigSet(FILETYPES, c.section, key));
            }
        }
        return all;
    }

    private static synchronized Properties config(String name) {
        Properties p = configs.get(name);
        if (p != null) return p;
        p = new Properties();
        Context c = BaseApplication.get();
        if (c != null) {
            int id = c.getResources().getIdentifier(name.replace('-', '_'), "raw", c.getPackageName());
            if (id != 0) {
                try (InputStream in = c.getResources().openRawResource(id)) {
                    p.load(in);
                } catch (IOException e) {
                    Log.w(TAG, "cannot read " + name, e);
                }
            }
            configs.put(name, p);
        }
        return p;
    }

    /** The values (comma separated, lower case) of section.key in the named config set. */
    public static Set<String> getConfigSet(String configName, String section, String key) {
        Set<String> out = new LinkedHashSet<>();
        String v = config(configName).getProperty(section + "." + key);
        if (v != null) {
            for (String s : v.split(",")) {
                s = s.trim().toLowerCase(Locale.ROOT);
                if (!s.isEmpty()) out.add(s);
            }
        }
        return out;
    }

    public static Set<String> getFileTypes(String configName, String section, String key) {
        return getConfigSet(configName, section, key);
    }

    /** The editor that opens files with this extension, or null. */
    public static Component fromExtension(String ext) {
        if (ext == null) return null;
        String e = ext.toLowerCase(Locale.ROOT);
        if (e.startsWith(".")) e = e.substring(1);
        for (Component c : values()) {
            if (c.section != null && c.getExtensions().contains(e)) return c;
        }
        return null;
    }

    public static Component byExtension(String ext) {
        return fromExtension(ext);
    }

    public static Component fromFileType(String fileType) {
        return fromExtension(fileType);
    }

    /** The editor that opens files of this MIME type, or null. */
    public static Component fromMimeType(String mime) {
        if (mime == null) return null;
        String m = mime.toLowerCase(Locale.ROOT);
        int semi = m.indexOf(';');
        if (semi >= 0) m = m.substring(0, semi).trim();
        for (Component c : values()) {
            if (c.section != null && c.getMimeTypes().contains(m)) return c;
        }
        return null;
    }

    public static Component byMimeType(String mime) {
        return fromMimeType(mime);
    }

    /** Some editor opens this extension. */
    public static boolean isSupported(String ext) {
        return fromExtension(ext) != null;
    }

    public static boolean isKnownExtension(String ext) {
        return fromExtension(ext) != null;
    }

}
