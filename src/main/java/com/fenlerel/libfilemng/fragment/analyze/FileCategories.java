/*
 * Assigns a file to a Category. The lowercased extension's MIME type is matched against each
 * category's mimePref prefixes in enum order; failing that, extensionMap is consulted, and Other
 * is the default. countFile adds one file to a stats map, creating the category's stats on first
 * use and recording either a direct file or its parent folder.
 */
package com.fenlerel.libfilemng.fragment.analyze;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

final class FileCategories
{
    /**
     * Fallback from lowercase extension to category, used only when no MIME prefix matches.
     */
    static Map<String, Category> extensionMap = new HashMap<String, Category>();

    public static Category categoryOf(File f)
    {
        String name = f.getName();

        Category category;
        int ext = name.lastIndexOf('.');

        // A name without a dot, such as README, is Other. "photo.JPG" gives "jpg"; the fixed
        // locale keeps case conversion the same on every device.
        if (ext == -1)
            category = Category.Other;
        else
        {
            String extension = name.substring(ext + 1).toLowerCase(Locale.ENGLISH);
            String mime = com.fenlerel.office.util.MimeTypes.getMimeType(extension);

            // The first category in declaration order with a matching prefix wins, so order
            // decides ties.
            for (Category c : Category.values())
            {
                boolean product;

                if (c.mimePref != null)
                {
                    product = false;
                    for (String m : c.mimePref)
                    {
                        if (mime.startsWith(m))
                        {
                            product = true;
                            break;
                        }
                    }
                }
                else
                    product = false;

                if (product)
                {
                    return c;
                }
            }

            category = extensionMap.get(extension);

            if (category == null)
            {
                category = Category.Other;
            }
        }

        return category;
    }

    public static void countFile(File file, Map<Category, CategoryStats> categories, File rootPath)
    {
        Category cat = categoryOf(file);

        CategoryStats e = categories.get(cat);
        if (e == null)
        {
            e = new CategoryStats();
            categories.put(cat, e);
        }

        e.count++;
        e.totalSize += file.length();

        // A file directly in the scan root counts as direct; otherwise its parent folder goes into
        // a set, so each folder appears once.
        if (file.getParentFile().equals(rootPath))
        {
            e.directCount++;
        }
        else
        {
            e.folders.add(file.getParentFile());
        }
    }
}
