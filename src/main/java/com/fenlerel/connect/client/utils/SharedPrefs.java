/*
 * Thin wrappers over PreferenceStore keyed by file name and property, plus a JSON reader for
 * objects stored as strings. Each put opens an editor, writes one value and applies it; each get
 * reads one value with a default.
 */
package com.fenlerel.connect.client.utils;

import android.content.Context;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fenlerel.connect.common.io.CommandServer;
import com.fenlerel.prefs.PreferenceStore;

import java.io.IOException;

@SuppressWarnings("deprecation")
public final class SharedPrefs {

    /**
     * key is used as the preference file and field as the property. Returns null when the property
     * is absent or parsing into clazz fails, and failures are logged rather than thrown.
     */
    public static <T> T readJson(Class<T> clazz, Context context, String key, String field) {
        T result = null;
        String value = getString(key, field, null);
        if (value != null) {
            try {
                // All three caught types are IOException or its subclasses, and each is handled
                // the same way.
                result = CommandServer.MAPPER.readValue(value, clazz);
            } catch (JsonMappingException e) {
                ConnectLog.log("error reading mapped value", e);
            } catch (JsonParseException e) {
                ConnectLog.log("error reading mapped value", e);
            } catch (IOException e) {
                ConnectLog.log("error reading mapped value", e);
            }
        }
        return result;
    }
    
    public static void putLong(String file, String property, long value) {
        // Opens a separate editor for each call, so writing several values means one apply per
        // value.
        PreferenceStore.get(file).edit().putLong(property, value).apply();
    }

    public static void putString(String file, String property, String value) {
        PreferenceStore.get(file).edit().putString(property, value).apply();
    }

    public static void putBoolean(String file, String property, boolean value) {
        PreferenceStore.get(file).edit().putBoolean(property, value).apply();
    }
    
    public static long getLong(String file, String property, long defValue) {
        return PreferenceStore.get(file).getLong(property, defValue);
    }
    
    public static Boolean getBoolean(String file, String property, boolean defValue) {
        return PreferenceStore.get(file).getBoolean(property, defValue);
    }
    
    public static String getString(String file, String property, String defValue) {
        return PreferenceStore.get(file).getString(property, defValue);
    }

}
