/*
 * Holds two app-wide mutable static fields: a store listener and a map from integer keys to
 * strings.
 */
package app.core;

import app.about.StoreLauncher;

import java.util.Map;

public class AppStatics {
    public static StoreLauncher.Store listener;
    public static Map<Integer, String> cachedMessages;

}
