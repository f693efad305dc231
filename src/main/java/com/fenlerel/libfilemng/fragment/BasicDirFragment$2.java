/*
 * Pins a home-screen shortcut for one list entry from its thumbnail: compute asks the entry for a
 * square thumbnail of shortcutIconSize pixels, and onPostExecute turns the result into the
 * shortcut icon and passes it to BasicDirFragment.createShortcut.
 */
package com.fenlerel.libfilemng.fragment;

import android.graphics.Bitmap;

import com.fenlerel.office.filesList.IListEntry;
import com.fenlerel.office.util.DialogUtils;
import com.fenlerel.worker.ValueTask;

final class BasicDirFragment$2 extends ValueTask
{
    BasicDirFragment$2(BasicDirFragment basicdir, IListEntry iListEntry)
    {
        fragment = basicdir;
        entry = iListEntry;
    }

    @Override
    protected final Object compute()
    {
        return entry.getThumbnail(BasicDirFragment.shortcutIconSize, BasicDirFragment.shortcutIconSize);
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        Bitmap icon = (Bitmap)result;
        // Without a thumbnail it falls back to the entry's own icon at half size. Otherwise the
        // thumbnail goes through DialogUtils.addInset with shortcutInset before it is framed.
        if(icon == null)
            fragment.createShortcutFromEntry(entry);
        else
        {
            icon = DialogUtils.addInset(icon, BasicDirFragment.shortcutInset);
            icon = BasicDirFragment.createShortcutBitmap(icon);
            BasicDirFragment.createShortcut(entry, fragment.getCurrentUri(), icon);
        }
    }

    final BasicDirFragment fragment;
    final IListEntry entry;
}
