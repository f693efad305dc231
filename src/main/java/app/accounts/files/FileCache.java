/*
 * Lets an object hold and replace the local file that backs its cached content.
 */
package app.accounts.files;

import java.io.File;

public interface FileCache {
    File getCacheFile();

    void setCacheFile(File cacheFile);
}
