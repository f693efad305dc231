package com.fenlerel.libfilemng.fragment.analyze;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Totals for one category from one scan. count covers files in subfolders as well as the
 * directCount files in the root.
 */
final class CategoryStats
{
    public int count;
    public long totalSize;

    /**
     * List of folders that contain files of this category.
     */
    public Set<File> folders = new HashSet<File>();

    /**
     * How many files are directly located in the selected directory?
     */
    public int directCount;
}
