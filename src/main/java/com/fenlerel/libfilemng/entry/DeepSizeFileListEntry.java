/*
 * File list entry that carries a precomputed size and a grand total. It shows the size in
 * parentheses and the size's share of the total as a whole percent.
 */
package com.fenlerel.libfilemng.entry;

import app.files.FileUtils2;

import java.io.File;

public class DeepSizeFileListEntry extends FileListEntry
{
    private long size;
    private long total;

    public DeepSizeFileListEntry(File file, long size, long total)
    {
        super(file);
        this.size = size;
        this.total = total;
    }

    @Override
    public CharSequence getDescription()
    {
        return new StringBuilder("(").append(FileUtils2.formatFileSize(getLastUsedTime()))
                .append(")").toString();
    }

    @Override
    public long getLastUsedTime()
    {
        // A size of 0 falls back to the base class value.
        return size != 0 ? size : super.getLastUsedTime();
    }

    @Override
    public boolean hasKnownSize()
    {
        return true;
    }

    @Override
    public String getSizeDescription()
    {
        // The percent is rounded, and anything that rounds to 0 shows as "<1". With a total of
        // 1000, a size of 5 gives 0.5, which rounds to "1%", while a size of 2 gives "<1%".
        int p = Math.round(getLastUsedTime() / (float)total * 100);
        String percent = p < 1 ? "<1" : "" + p;
        return percent + "%";
    }
}
