/*
 * Handles library menu items for a file entry. handleMenuItem first tries the properties,
 * containing-folder and show-all actions on the child entry that matches the item id. When none of
 * these handles it, the music actions run. The fragment's own handler calls it before the base
 * class's handler. initLibrary selects tab 1 of the drawer's music tab controller when the
 * container provides one.
 */
package com.fenlerel.library;

import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.fc_common.library.LibraryFragment;
import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.filters.MusicPlayerTryToPlayFilter;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.dialog.TransactionDialogFragment;
import com.fenlerel.libfilemng.musicplayer.MusicPlayerLogic;
import com.fenlerel.libfilemng.musicplayer.MusicQueueEntry;
import com.fenlerel.libfilemng.musicplayer.MusicService;
import com.fenlerel.libfilemng.musicplayer.Song;
import com.fenlerel.monetization.MonetizationUtils;

import app.library.RefreshCallback;
import app.music.controls.MusicQueue;
import app.music.controls.MusicTabsController;
import app.backup.UriOps;
import app.core2.BaseApplication;
import app.accounts.files.FileEntry;

import java.util.List;

public class FcLibraryFragment extends LibraryFragment {

   @Override
   public void initLibrary() {
      // Only a NorveTroBrowserWithDrawer container has the tab controller. Any other container
      // leaves tabs untouched.
      MusicTabsController msc = container instanceof NorveTroBrowserWithDrawer
                                ? ((NorveTroBrowserWithDrawer) container).drawerController2
                                : null;
      if(msc != null){
         msc.selectedTab = 1;
      }
   }

   @Override
   public boolean onOptionsItemSelected2(MenuItem item, FileEntry entry) {

      // The base class sees the item only when handleMenuItem returns false.
      return handleMenuItem(this, item, entry) || super.onOptionsItemSelected2(item, entry);

   }

   /**
    * Returns true when the item was handled. The fragment f supplies the container, selection
    * state and context for each action.
    */
   public static boolean handleMenuItem(DirFragment f, MenuItem item, FileEntry entry) {

      boolean ok = true;

      int itemId = item.getItemId();

      FileEntry childEntry =entry.getChild(itemId);

      if (itemId == R.id.properties) {

         // Unsupported URIs and unselected entries leave ok false, so the music checks below still
         // get a chance.
         if (UriOps.isUnsupportedUri(childEntry.getUri()))
            ok = false;

         else if(f.isEntrySelected(entry)) {
            TransactionDialogFragment df = DirFragment.createTransactionDialog(childEntry, itemId);
            // The flag is added to the dialog's arguments before it is shown.
            df.getArguments().putBoolean("FakeSearchUri", true);
            df.showFromFragment(f);
         }else{
            ok = false;
         }
      }
      else if (itemId == R.id.open_containing_folder) {
         Uri uri = childEntry.getUri();
         RefreshCallback callback = new RefreshCallback(f, childEntry);
         // The search URI is resolved through the callback built from the fragment and the child.
         UriOps.resolveSearchUri(uri, callback);
      }
      else if (itemId == R.id.show_all_files) {
         Bundle opts = new Bundle();
         // The child URI is opened in the container with the xargs-shortcut option set.
         opts.putBoolean("xargs-shortcut", true);
         f.container.openUri(childEntry.getUri(), null, opts);
      } else {
         ok = false;
      }

      // The music actions run only when none of the entry actions above handled the item.
      if (!ok) {

         itemId = item.getItemId();
         FileEntry child = entry.getChild(itemId);
         // While the eligibility check returns true, all three music items show the premium prompt
         // instead of playing, and they count as handled.
         if ((itemId == R.id.music_play || itemId == R.id.music_add_to_queue || itemId == R.id.music_play_next) &&
                 MonetizationUtils.isMusicPlayerPremiumEligible()) {

            MusicPlayerTryToPlayFilter musicPlayerTryToPlayFilter = MusicPlayerLogic.musicTryToPlayFilter;

            if(f.container instanceof NorveTroBrowserWithDrawer) {
               ((NorveTroBrowserWithDrawer)f.container).musicPlayerLogic.showPremiumPrompt();
            }
            else {
               // Only the drawer container can show the prompt, so any other container fails here.
               throw Debug.newAssertionError();
            }

        ok = true;

      } else if (itemId == R.id.music_play) {

         // Each music action needs a root child. Any other entry leaves ok false, so the base
         // class gets the item.
         if (child.isRoot()) {

            Uri childUri = child.getUri();

            List<FileEntry> children = MusicQueue.getTracksForUri(childUri, f);

            // A null track list plays nothing, but the item still counts as handled.
            if (children != null)
               MusicQueue.playTracks(childUri, children, f, null, false);
         } else {
            ok = false;
         }

      } else if (itemId == R.id.music_add_to_queue) {

         if (child.isRoot()) {

            List<FileEntry> children = MusicQueue.getTracksForUri(child.getUri(), f);

            if (children != null) {

               for (FileEntry track : children) {

                  MusicQueueEntry queueEntry = new MusicQueueEntry(track);

                  Song song = new Song(queueEntry);

                  MusicService.playlist.insertSong(song, -1);

               }

               // The plural message uses the track count. For example, 3 tracks gives the plural
               // form for 3, with 3 filled in.
               Toast.makeText(BaseApplication.get(),
                       BaseApplication.get().getResources().getQuantityString(R.plurals.music_player_tracks_added_message, children.size(), children.size())
                       , Toast.LENGTH_SHORT).show();
            }
         } else {
            ok = false;
         }

      } else if (itemId == R.id.music_play_next) {

         if (child.isRoot()) {

            List<FileEntry> children = MusicQueue.getTracksForUri(child.getUri(), f);

            // The tracks are handed to the queue's enqueue call rather than inserted one at a
            // time.
            if (children != null) MusicQueue.enqueueTracks(children, null, false);

         } else {
            ok = false;
         }

      } else {
         ok = false;
      }

      }

      return ok;
   }

}
