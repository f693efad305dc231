/*
 * Special file-list entry built from an account name and an icon, with a static helper that
 * launches whichever app handles a custom intent action.
 */
package com.fenlerel.files;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.fenlerel.libfilemng.entry.SpecialEntry;

public class VCastEntry extends SpecialEntry
{
    public VCastEntry(String accountName, Drawable icon)
    {
        super(accountName, icon);
    }

    public static void openVCast(Context context)
    {
        Intent intent = new Intent("com.vcast.mediamanager.ACTION_FILES");
        // The intent carries only an action, so startActivity throws ActivityNotFoundException
        // when no installed app handles it.
        context.startActivity(intent);
    }
}
