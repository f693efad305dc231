/*
 * Builds and handles the overflow menu for the song now playing. populateMenu sets item visibility
 * from the song's entry URI, the build flavour, cloud and vault checks, and pin-shortcut support.
 * onMenuItemAction maps the chosen item to sharing, opening the folder, a shortcut, properties or
 * a queue insert. Both methods read owner.currentSong at call time.
 */
package app.music.controls;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.pm.ShortcutManagerCompat;

import app.actions.browse.MusicDirHandler;
import app.core2.BaseApplication;
import app.menu.overflow.MenuActionListener;
import app.backup.UriOps;
import app.vault.crypto.VaultState;
import app.accounts.files.FileEntry;

import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.entry.DummyEntry;
import com.fenlerel.libfilemng.fragment.base.BasicDirFragment;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.dialog.TransactionDialogFragment;
import com.fenlerel.libfilemng.musicplayer.MusicQueueEntry;
import com.fenlerel.libfilemng.musicplayer.MusicService;
import com.fenlerel.libfilemng.musicplayer.Song;
import com.fenlerel.monetization.MonetizationUtils;

public class SongMenuHandler implements MenuActionListener {

    public final MusicController owner;

    public SongMenuHandler(MusicController owner) {
        this.owner = owner;
    }

    @Override
    public void onMenuItemAction(MenuItem item, View sender) {

        MusicController controller = this.owner;

        // A missing host, current song or song entry makes the click a no-op.
        if (controller.host == null) {
            return;
        } else if (controller.currentSong == null) {
            return;
        } else if ((controller.currentSong.entry == null)) {
            return;
        }

        FileEntry entry = controller.currentSong.entry;
        int itemId = item.getItemId();
        // The item id is passed to getChild, and the returned entry is the target of every action
        // below.
        FileEntry target = entry.getChild(itemId);

        // Sharing is handled before the fragment check, so it works whatever fragment is current.
        if (itemId == R.id.share) {
            MusicDirHandler.Companion.share(controller.host, new FileEntry[]{target});
            return;
        }

        // All remaining actions need a DirFragment as the current fragment; otherwise they are
        // silently ignored.
        if (controller.host.getCurrentFragment() instanceof DirFragment) {

            DirFragment dirFragment = (DirFragment) controller.host.getCurrentFragment();

            if (itemId == R.id.open_containing_folder) {

                // Fullscreen is hidden at once, and UriResolveRunnable runs on the main handler
                // 300 ms later with the target and fragment.
                controller.hideFullscreen();

                UriResolveRunnable action = new UriResolveRunnable(target, dirFragment);
                BaseApplication.mainHandler.postDelayed(action, 300L);


            } else if (itemId == R.id.create_shortcut) {

                dirFragment.createShortcutAsync(target);


            } else if (itemId == R.id.properties) {

                if (UriOps.canShowPropertiesDirectly(target.getUri())) {
                    dirFragment.showAccountChangedDialog(target);

                } else {
                    TransactionDialogFragment transactionDialog = DirFragment.createTransactionDialog(target, itemId);
                    // The flag is put into the dialog's arguments before showFromFragment, so it
                    // is already present when the dialog is shown.
                    transactionDialog.getArguments().putBoolean("FakeSearchUri", true);
                    transactionDialog.showFromFragment(dirFragment);
                }

            } else if (itemId == R.id.music_add_to_queue) {

                // Both queue actions show the premium prompt for eligible users instead of
                // changing the queue.
                boolean eligible = MonetizationUtils.isMusicPlayerPremiumEligible();

                if (eligible) {
                    controller.fragmentLogic.showPremiumPrompt();

                } else {
                    int qty = 1;
                    Song song = new Song(new MusicQueueEntry(target));
                    // Index -1 is passed to insertSong, and the toast uses qty 1, so the plural
                    // resource picks its single-track form.
                    MusicService.playlist.insertSong(song, -1);

                    Context appContext = BaseApplication.get();
                    Resources res = appContext.getResources();
                    String str = res.getQuantityString(
                            R.plurals.music_player_tracks_added_message, qty, qty);

                    Toast.makeText(BaseApplication.get(), str, Toast.LENGTH_SHORT).show();
                }

            } else if (itemId == R.id.music_play_next) {

                boolean eligible = MonetizationUtils.isMusicPlayerPremiumEligible();

                if (eligible) {
                    controller.fragmentLogic.showPremiumPrompt();

                } else {
                    // The entry is queued relative to MusicService.currentIndex as read at click
                    // time.
                    int offset = MusicService.currentIndex;
                    MusicDirHandler.Companion.addToQueueAt(target, offset);
                }
            }
        }
    }

    @Override
    public void populateMenu(Menu menu, int modeFlags) {

        Song currentSong = owner.currentSong;
        // With no song or no entry URI the menu is left untouched, so item visibility stays as it
        // was.
        if (currentSong == null) {
            return;
        }

        Uri entryUri = currentSong.getEntryUri();
        if (entryUri == null) {
            return;

        } else {

            boolean isVisibleShare = false;

            boolean isRebrand = VersionCompatibilityUtils.isRebranded();

            // Share shows only on a non-rebranded build for a URI that is not another cloud
            // account; a rebranded build always hides it.
            if (!isRebrand) {
                boolean otherCloudAccount = UriOps.isOtherCloudAccount(owner.currentSong.getEntryUri());

                if (!otherCloudAccount) {
                    isVisibleShare = true;
                }
            }

            BasicDirFragment.setMenuItemVisible(menu, R.id.music_add_to_queue, true);
            BasicDirFragment.setMenuItemVisible(menu, R.id.music_play_next, true);
            // isVisibleShare is applied to share here and then reused below for the shortcut item,
            // so later assignments do not affect share.
            BasicDirFragment.setMenuItemVisible(menu, R.id.share, isVisibleShare);

            {
                Song song = owner.currentSong;
                FileEntry entry = song.entry;

                boolean isDummy = entry instanceof DummyEntry;

                // Create shortcut is hidden for a DummyEntry or a vault URI; otherwise it follows
                // whether the launcher supports pinned shortcuts.
                if (isDummy) {
                    isVisibleShare = false;

                } else {
                    Uri entryUri1 = song.getEntryUri();
                    boolean vaultUri = VaultState.isVaultUri(entryUri1);

                    if (vaultUri) {
                        isVisibleShare = false;

                    } else {
                        Application appContext = BaseApplication.get();
                        isVisibleShare = ShortcutManagerCompat.isRequestPinShortcutSupported(appContext);
                    }
                }

                BasicDirFragment.setMenuItemVisible(menu, R.id.create_shortcut, isVisibleShare);
            }

            BasicDirFragment.setMenuItemVisible(menu, R.id.properties, true);
            BasicDirFragment.setMenuItemVisible(menu, R.id.open_containing_folder, true);
        }
    }
}
