/*
 * Provides one lazily created UriCache named "rar_cache" whose entries use the ".rar" suffix;
 * getInstance builds it on the first call and returns that same object afterwards.
 */
package app.cache.rar;

import app.cache2.UriCache;

import java.io.IOException;

public class RarCache extends UriCache {
    public static RarCache instance;

    public static RarCache getInstance() throws IOException {
        if (instance == null) {
            instance = new RarCache();
        }

        return instance;
    }

    @Override
    public String getSuffix() {
        return ".rar";
    }

    public RarCache() throws IOException {
        super("rar_cache");
    }
}
