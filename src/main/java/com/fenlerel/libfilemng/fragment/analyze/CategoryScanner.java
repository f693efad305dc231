/*
 * Walks a directory tree depth-first, skipping symlinks, and tallies each regular file into a
 * category map through FileCategories.countFile, with the scan root marking direct files.
 * scanCategories is synchronized, so one scan at a time uses the shared fields. Setting cancelled
 * from another thread stops the walk and makes the result null.
 */
package com.fenlerel.libfilemng.fragment.analyze;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

final class CategoryScanner
{
    public Map<Category, CategoryStats> categories;

    volatile boolean cancelled;

    private File root;

    private void scan(File f)
    {
        File[] fs = f.listFiles();

        if (fs == null)
            return;

        for (File f1 : fs)
        {
            if (cancelled)
                return;

            if (DirSizeCache.isSymlink(f1))
                continue;

            if (f1.isFile())
                FileCategories.countFile(f1, categories, root);
            else if (f1.isDirectory())
                scan(f1);

        }
    }

    public synchronized Map<Category, CategoryStats> scanCategories(File path)
    {
        root = path;
        categories = new EnumMap<Category, CategoryStats>(Category.class);
        cancelled = false;
        scan(path);

        Map<Category, CategoryStats> ret = categories;
        categories = null;

        return cancelled ? null : ret;
    }
}
