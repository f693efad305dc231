/*
 * Pastes an archive's contents into a destination folder by reusing the paste task machinery.
 * startExtract sets up the paste and records the archive URI in the persistent state.
 * enumerateEntries then lists the archive's root entries once and stores their URIs as the files
 * to paste, before handing off to the base enumeration. createPersistentState supplies the
 * extract-specific state that every cast here depends on.
 */
package com.fenlerel.libfilemng.copypaste;

import android.app.Activity;
import android.net.Uri;
import android.widget.Toast;

import app.core2.BaseApplication;
import com.fenlerel.libfilemng.AppResources;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.office.filesList.IListEntry;

import java.util.ArrayList;
import java.util.zip.ZipException;

public final class ExtractTask extends PasteTask
{
    public final void startExtract(final Uri archiveUri, final Uri destFolderUri)
    {
        super.initPaste(archiveUri, null, false, destFolderUri);
        ((PersistentExtractState) super.getState()).baseUri = archiveUri;
    }

    @Override
    protected final void enumerateEntries() throws Throwable
    {
        // The flag lets a repeated call skip re-listing the archive and go straight to the base
        // enumeration.
        if (!((PersistentExtractState) getState()).enumerated)
        {
            try
            {
                IListEntry[] rootEntries = UriOps.enumFolder(
                    ((PersistentExtractState) getState()).baseUri, true, null, null);
                // The list and the flag change together under the task's lock, so code that locks
                // on this object never sees one without the other.
                synchronized (this)
                {
                    ((PersistentExtractState) getState())._filesToPaste = new ArrayList<Uri>();
                    for (IListEntry le : rootEntries)
                        ((PersistentExtractState) getState())._filesToPaste.add(le.getUri());
                    ((PersistentExtractState) getState()).enumerated = true;
                }
            }
            catch (ZipException zipException)
            {
                // On a ZipException, enumerated stays false and the base enumeration is skipped.
                // The toast appears only if an activity is current.
                Activity currentActivity = BaseApplication.get().getCurrentActivity();
                if (currentActivity != null)
                    currentActivity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public final void run()
                        {
                            Toast.makeText(currentActivity,
                                AppResources.StringIds.unsupported_zip_archive, Toast.LENGTH_LONG).show();
                        }
                    });
                return;
            }
        }

        super.enumerateEntries();
    }

    @Override
    protected final PersistentPasteState createPersistentState()
    {
        // Every cast of getState() in this class depends on this override.
        return new PersistentExtractState();
    }

    private static class PersistentExtractState extends PersistentPasteState
    {
        public boolean enumerated = false;
        public Uri baseUri;

        private PersistentExtractState()
        {
            baseUri = null;
        }
    }
}
