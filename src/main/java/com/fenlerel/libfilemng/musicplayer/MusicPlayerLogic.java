/*
 * Connects the file browser activity to the shared music playback state held in static fields of
 * MusicService: it starts playback of files, intents and playlists, and keeps the player
 * controller in step with the fragment shown. loadPlaylist parses a playlist file and matches each
 * item to a Song, and playEntry loads those songs into MusicService.playlist and starts playback
 * at the chosen index. updateController, updateVisibility, raiseBottomMargin and hideController
 * show or hide the controller and move its bottom margin, while the fragment callbacks and the
 * broadcast receiver call them as screens and playback change. getControllerView must run before
 * any margin is changed, because it records the base margins that later changes add to or restore.
 */
package com.fenlerel.libfilemng.musicplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.fc_common.library.LibraryType;
import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.entry.DummyEntry;
import com.fenlerel.libfilemng.entry.TrashFileEntry;
import com.fenlerel.libfilemng.filters.MusicPlayerTryToPlayFilter;
import com.fenlerel.libfilemng.filters.PlaylistFilter;
import com.fenlerel.libfilemng.fragment.base.BasicDirFragment;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.trash.TrashFragment;
import com.fenlerel.monetization.MonetizationUtils;

import app.backup.UriOps;
import app.backup.FileBrowserActivity;


import app.media.session.MediaSessionController;
import app.music.controls.MusicController;
import app.music.controls.PlayerHolder;
import app.music.controls.MusicQueue;
import app.music.controls.PendingPlaybackState;
import app.music.controls.RecycleBinToastRunnable;
import e.k.navigation.open.VaultMenuHost;


import app.analytics.events.Analytics;
import app.analytics.events.FirebaseEvent;
import app.accounts.files.FileEntry;
import app.iap.web.GoPremiumActivity;
import com.fenlerel.office.util.DialogUtils;
import app.about.utils.ActivityUtils;
import app.core2.BaseApplication;
import ui.fab.anchor.FabOverflowController;
import com.fenlerel.libfilemng.safpermrequest.SafStatus;
import com.fenlerel.libfilemng.safpermrequest.SafUtils;
import app.about.util.MimeUtils;
import app.files.FileUtils2;
import app.tasks.ResultTask;
import com.fenlerel.util.IoUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class MusicPlayerLogic {
    public NorveTroBrowserWithDrawer fileBrowser;
    /**
     * Filter instances shared by every MusicPlayerLogic through static fields.
     */
    public static final MusicPlayerTryToPlayFilter musicTryToPlayFilter = new MusicPlayerTryToPlayFilter();
    public static final PlaylistFilter playlistFilter = new PlaylistFilter();
    /**
     * Holds the lazily built MusicController; getPlayerController fills it on first use and every
     * later call reuses it.
     */
    public PlayerHolder viewHolder = new PlayerHolder();
    public boolean flag;
    public View controllerView;
    /**
     * Controller height in pixels, set by getControllerView and added to the base margin whenever
     * the controller is raised.
     */
    public int controllerHeight;
    /**
     * Bottom margin the controller view had in its layout before any change; the relative and
     * linear pairs are used according to the parent layout type.
     */
    public int relativeBaseMargin;
    public int linearBaseMargin;
    public RelativeLayout.LayoutParams relativeParams;
    public LinearLayout.LayoutParams linearParams;
    /**
     * Key of the playback state seen by the last refreshState update, compared with buildStateKey
     * to skip repeated updates.
     */
    public String lastState = null;

    /**
     * FORCE_SHOW_HIDE shows or hides the controller according to whether a song is active;
     * AUTO_SHOW loads a given song list and shows the controller with that list's first title.
     */
    public enum ControllerMode {
        FORCE_SHOW_HIDE, AUTO_SHOW;
    }

    public MusicPlayerLogic(NorveTroBrowserWithDrawer fileBrowser) {
        this.fileBrowser = fileBrowser;
    }


    /**
     * True for a file path on a removable volume, which can be read only through SAF.
     */
    private static boolean isSafUri(Uri uri) {
        return SafUtils.getStatusForUri(uri) != SafStatus.NOT_PROTECTED;
    }

    private static boolean isPlaylist(String name) {
        // The extension is lowercased before the lookup, so "LIST.M3U" and "list.m3u" give the
        // same answer.
        return PlaylistFilter.playlistExtensions.contains(FileUtils2.getFileExtension(name).toLowerCase());
    }

    /**
     * Looks up a playlist item, a name or a path relative to the playlist's folder, either in the
     * listing of that folder or on disk under it, and adds it to out when found.
     */
    private static boolean addMatchingSong(FileEntry[] files, File folder, String name, List<Song> out) {
        // With a folder listing, only non-directory entries whose name equals the item, ignoring
        // case, are matched, and the first such entry wins; the disk is not checked in that case.
        if (files != null) {
            for (FileEntry file : files) {
                if (!file.isDirectory() && name.equalsIgnoreCase(file.getName())) {
                    out.add(new Song(file));
                    return true;
                }
            }
            return false;
        }
        if (folder == null)
            return false;
        // Without a listing the item is resolved against the playlist folder, so a relative item
        // such as "sub/a.mp3" can also be found here.
        File f = new File(folder, name);
        if (!f.isFile())
            return false;
        try {
            FileEntry entry = UriOps.createEntry(Uri.fromFile(f), null);
            if (entry == null)
                return false;
            out.add(new Song(entry));
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Returns null for a recycle bin entry, for a file that cannot be opened or read, and when no
     * item could be resolved. Only when at least one song is found does it store the parsing state
     * in MusicService.currentSession. Both callers in this class run it inside ResultTask.compute,
     * away from the code that handles the result.
     */
    public static List<Song> loadPlaylist(MusicPlayerLogic logic, FileEntry playlistEntry, boolean fromIntent) {
        if ((playlistEntry instanceof TrashFileEntry)) {
            // Recycle bin entries are not read; a toast is posted on the main thread.
            BaseApplication.mainHandler.post(RecycleBinToastRunnable.INSTANCE);
            return null;
        } else {
            PendingPlaybackState currentSession;
            InputStream m3uinputStream = null;
            try {
                m3uinputStream = playlistEntry.openInputStream2();
                if (m3uinputStream != null) {
                    ArrayList<String> entriesData = new ArrayList<>();
                    BufferedReader br = new BufferedReader(new InputStreamReader(m3uinputStream));
                    String s;
                    // Each line is trimmed, then blank lines and lines starting with "#" (M3U
                    // directives and comments) are dropped, so only the item lines reach the
                    // session's path list.
                    while ((s = br.readLine()) != null) {
                        s = s.trim();
                        if (!s.startsWith("#") && !s.isEmpty()) {
                            entriesData.add(s);
                        }
                    }
                    currentSession = new PendingPlaybackState(entriesData, playlistEntry);
                } else {
                    currentSession = null;
                }

            } catch (Exception e) {
                currentSession = null;
            } finally {
                // The stream is closed on success, on failure and when the entry gave a null
                // stream.
                IoUtils.closeQuietly(m3uinputStream);
            }

            if (currentSession == null) {
                return null;
            }

            FileEntry[] xargsFiles = null;
            File playlistFolder = null;
            ArrayList<Song> songList = null;

            boolean noXargsFilesFound = false;
            // A plain file path outside SAF protection is resolved straight on disk under the
            // parent folder; any other location is listed once through UriOps.enumFolder, and
            // items are matched against that listing.
            if ("file".equals(playlistEntry.getUri().getScheme()) && !isSafUri(playlistEntry.getUri())) {
                playlistFolder = new File(playlistEntry.getParentUri().getPath());
            } else {
                try {
                    xargsFiles = UriOps.enumFolder(playlistEntry.getParentUri(), false, null);
                    currentSession.addFlag(32);
                } catch (Throwable e) {
                    // If the listing fails, no item is resolved, but the analytics event below is
                    // still sent with this flag set.
                    currentSession.addFlag(64);
                    noXargsFilesFound = true;
                }
            }

            // The flags added in this loop record which branches the items passed through; they
            // are sent together as one bit field in the analytics event.
            List<String> songEntries = currentSession.paths;
            if (!noXargsFilesFound && songEntries != null && !songEntries.isEmpty()
                    && !Debug.wtf(xargsFiles == null && playlistFolder == null)) {

                songList = new ArrayList<>();
                for (String song : songEntries) {

                    if ( song.endsWith(".m3u") ||  song.endsWith(".m3u8")) {
                        currentSession.addFlag(1);
                        //Never add M3U files to the playback queue.
                        continue;
                    }

                    if (song.startsWith("http://") || song.startsWith("https://")) {
                        currentSession.addFlag(2);

                        String scheme = song.startsWith("http://") ? "http" : "https";
                        Uri uri = Uri.parse(song).buildUpon().scheme(scheme).build();
                        String name = song.substring(song.lastIndexOf("/") + 1);

                        songList.add(new Song(uri, MimeUtils.getMimeType(name), null, 0L, name, "http"));
                        continue;
                    }


                    // count holds the local items examined, and incrementRetries is called once
                    // for each one matched, so the event reports how many were found out of how
                    // many were examined.
                    currentSession.count++;

                    // Trace for "C:\Music\a.mp3": the whole string is tried first; the
                    // drive-letter test then holds, so "a.mp3" is tried; failing both, the item
                    // becomes "C:/Music/a.mp3" and goes on to the slash handling below.
                    if (song.contains("\\")) {
                        currentSession.addFlag(4);

                        if (addMatchingSong(xargsFiles, playlistFolder, song, songList)) {
                            currentSession.incrementRetries();
                            continue;
                        }

                        //Windows absolute path with a drive letter
                        if (song.length() > 3 && song.charAt(1) == ':' && song.charAt(2) == '\\') {
                            currentSession.addFlag(8);

                            //Fall back to the file name
                            if (addMatchingSong(xargsFiles, playlistFolder,
                                    song.substring(song.lastIndexOf("\\") + 1), songList)) {
                                currentSession.incrementRetries();
                                continue;
                            }
                        }

                        // Backslashes are turned into slashes so the relative and file-name
                        // fallbacks below can work on the item.
                        song = song.replace("\\", "/");
                    }

                    if (song.contains("/")) {

                        boolean fullPath = song.startsWith("/");

                        // An item starting with "/" is opened as an absolute local path, such as
                        // "/sdcard/Music/a.mp3"; if no entry can be made, it falls through to
                        // matching by file name.
                        if (fullPath) {
                            FileEntry songFile;
                            try {
                                songFile = UriOps.createEntry(Uri.fromFile(new File(song)), null);
                            } catch (Throwable e) {
                                songFile = null;
                            }
                            if (songFile != null) {
                                songList.add(new Song(songFile));
                                currentSession.incrementRetries();
                                currentSession.addFlag(128);
                                continue;
                            }
                        } else {
                            // A relative item such as "Music/a.mp3" is matched as it stands: in a
                            // listing it matches only an entry with that exact name, and on disk
                            // it is resolved under the playlist folder.
                            currentSession.addFlag(16);
                            if (addMatchingSong(xargsFiles, playlistFolder, song, songList)) {
                                currentSession.incrementRetries();
                                continue;
                            }
                        }

                        //fall back to the file name
                        song = song.substring(song.lastIndexOf("/") + 1);
                    }

                    // Items with no separator, and the file names left over from the paths above,
                    // get one last lookup here.
                    if (addMatchingSong(xargsFiles, playlistFolder, song, songList)) {
                        currentSession.incrementRetries();
                    }
                }
            }

            if (fromIntent) {
                currentSession.addFlag(256);
            }
            // Compares the entry's tag2 with "m3u8" to flag playlists of that type in the event.
            if (playlistEntry.getTag2().equals("m3u8")) {
                currentSession.addFlag(512);
            }

            // The analytics event is sent whether or not any song was found.
            FirebaseEvent analyticsEventFormat = Analytics.createEvent("music_playlist");
            analyticsEventFormat.put("flags", currentSession.flags);
            analyticsEventFormat.put("total_non_http_items", currentSession.count);
            analyticsEventFormat.put("non_http_items_found", currentSession.retries);
            analyticsEventFormat.send();

            if (songList != null && !songList.isEmpty()) {
                MusicService.currentSession = currentSession;
                return songList;
            }

            return null;
        }
    }

    /**
     * Opens the browser at the given location with the flags that make it scroll to and highlight
     * the current song, and marks the player to open in fullscreen unless the device is a phone in
     * landscape.
     */
    public final void openUriInPlayer(Uri uri) {
        //make sure we always open something
        if (uri == null) {
            uri = FileEntry.rootUri;
        }
        // A SAF location cannot be opened without storage permission, so only the root is opened,
        // with no highlight and no fullscreen request.
        if (isSafUri(uri) && !BaseApplication.hasStoragePermission()) {
            fileBrowser.openUri(FileEntry.rootUri, null, null);
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putBoolean("xargs-shortcut", true);
        bundle.putBoolean("highlightWhenScrolledTo", true);
        bundle.putBoolean("ACTION_OPEN_FULLSCREEN", true);


        Song currentSong = MusicService.getCurrentSong();
        Uri songUri = currentSong != null ? currentSong.getEntryUri() : null;

        // For a "deepsearch" location, and only if a song is playing, the browser opens the folder
        // holding that song so it can be scrolled to; in every other case the given location is
        // opened as it is.
        Uri scrollTo = songUri != null && "deepsearch".equals(uri.getScheme()) ? UriOps.getParentUri(songUri) : uri;
        fileBrowser.openUri(scrollTo, songUri, bundle);

        Resources res = fileBrowser != null ? fileBrowser.getResources() :
                BaseApplication.get().getResources();
        Configuration config = res.getConfiguration();
        boolean tablet = DialogUtils.isTablet(fileBrowser, false);

        //Phones in landscape don't open the player in fullscreen
        if (!tablet && config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return;
        }
        // The flag is only set here; the controller acts on it later.
        getPlayerController().pendingFullscreenOpen = true;
    }

    /**
     * thiz is the entry to play. With firstFromPlaylist the given list, which must hold at least
     * one song, replaces the queue and its first song plays. Otherwise thiz plays, inside the
     * given list or alone, and the queue is rebuilt only when it cannot be resumed or lacks that
     * song. force skips the premium prompt.
     */
    public void playEntry(List<Song> songs, FileEntry thiz, Uri restoreSongFromUri, boolean force, boolean firstFromPlaylist) {
        if (thiz == null) {
            return;
        }


        if (MonetizationUtils.isMusicPlayerPremiumEligible() && !force) {
            // a premium feature requested by a non premium user shows the premium prompt
            showPremiumPrompt();
            return;
        }


        if (!MusicService.hasActiveSong) {
            // Playback start is logged only when no song was active before this call.
            MusicController.logPlaybackStart(fileBrowser, "entry");
        }

        if (firstFromPlaylist) {
            MusicService.restorePlaylist(songs, restoreSongFromUri);
            MusicService.isResumable = true;
            Song first = songs.get(0);
            getPlayerController().setPlayingSong(first);
            // The index is found by searching the restored queue, so it depends on how Song
            // compares with the songs in it.
            MusicService.currentIndex = MusicService.playlist.songs.indexOf(first);
            MusicService.playSongAt(null, -1);
            return;
        }

        Song song = new Song(thiz);
        if (songs == null || songs.isEmpty()) {
            //No list given: play the entry alone.
            songs = new ArrayList<>();
            songs.add(song);
        }
        // A resumable queue that already holds the song is kept, so picking another song from the
        // same folder moves within the queue without rebuilding it; a rebuilt queue is marked not
        // resumable.
        if (!MusicService.isResumable || !MusicService.playlist.songs.contains(song)) {
            MusicService.isResumable = false;
            MusicService.restorePlaylist(songs, restoreSongFromUri);
        }
        song = new Song(thiz);


        getPlayerController().setPlayingSong(song);

        MusicService.currentIndex = MusicService.playlist.songs.indexOf(song);
        MusicService.playSongAt(thiz, -1);
    }

    /**
     * Does nothing if the controller was never built. Otherwise it puts back the FAB visibility
     * saved by updateVisibility and lowers the controller view to its base margin.
     */
    public void hideController() {

        MusicController controller = viewHolder.player;
        if (controller == null) {
            return;
        }

        controller.hide();

        //reset the fab
        FabOverflowController fabLayout = fileBrowser.fabController;

        // savedOffset holds the FAB menu's visibility from before the player was shown, with -1
        // meaning nothing is saved; it is reset so the next updateVisibility saves a fresh value.
        if (fabLayout.savedOffset != -1) {
            fabLayout.fabMenu.setVisibility(fabLayout.savedOffset);
            fabLayout.savedOffset = -1;
        }

        // getControllerView runs before the layout params are read, which makes sure they and the
        // base margins are set.
        if (getControllerView().getParent() instanceof LinearLayout) {
            linearParams.bottomMargin = linearBaseMargin;
            refreshState();
            getControllerView().setLayoutParams(linearParams);
        } else if (getControllerView().getParent() instanceof RelativeLayout) {
            relativeParams.bottomMargin = relativeBaseMargin;
            refreshState();
            getControllerView().setLayoutParams(relativeParams);
        }
    }


    /**
     * Starts playback of a file or a playlist opened through the music player activity or a music shortcut.
     *
     * @return true if an intent was handled
     */
    public boolean handleIntent(Intent intent) {
        // Handles intents sent to the music player activity and intents that carry the music
        // shortcut extra; any other intent is left alone.
        if ("com.fenlerel.files.MusicPlayerActivity".equals(intent.getComponent().getClassName()) ||
                intent.getBooleanExtra("is-music-shortcut", false)) {
            Uri uri = intent.getData();
            if (uri == null) {
                return false;
            }

            String name = UriOps.getFileName(uri);
            String extension = FileUtils2.getFileExtension(name);
            // The extension test is case-sensitive, so only lowercase m3u and m3u8 go to the
            // playlist path.
            if (extension.equals("m3u") || extension.equals("m3u8")) {
                // The playlist is read and resolved on ActivityUtils.EXECUTOR, and playback starts
                // in onPostExecute; the method returns true at once, even if nothing plays in the
                // end.
                new ResultTask<Object>() {
                    @Override
                    public Object compute() {
                        FileEntry entry;
                        try {
                            entry = UriOps.createEntry(UriOps.resolveUri(uri, false), null);
                        } catch (Throwable e) {
                            entry = null;
                        }
                        if (entry != null) {
                            return loadPlaylist(MusicPlayerLogic.this, entry, true);
                        }
                        return null;
                    }
                    @Override
                    public void onPostExecute(Object result) {
                        List<Song> songList = (List<Song>) result;
                        if (songList != null && !songList.isEmpty()) {
                            // The anonymous DummyEntry reports the intent's own URI. force is
                            // false here, so the premium check in playEntry can still stop
                            // playback.
                            playEntry(songList, new DummyEntry(name) {
                                @Override
                                public Uri getUri() {
                                    return uri;
                                }}, null, false, true);
                        }
                    }


                }.executeOnExecutor(ActivityUtils.EXECUTOR);
                return true;
            }

            // Any other file is played on its own with force set, which skips the premium prompt.
            Debug.assrt(!isPlaylist(name));
            playEntry(null, new DummyEntry(name) {
                @Override
                public Uri getUri() {
                    return uri;
                }
            }, null, true, false);
            return true;
        }

        return false;
    }

    /**
     * Uses the application context, so the toast can be shown without an activity.
     */
    public static void showCorruptedMessage() {
        int stringRes = R.string.music_player_corrupted_message;
        Toast.makeText(BaseApplication.get(), stringRes, Toast.LENGTH_SHORT).show();
    }

    public void forceShowController() {
        updateController(ControllerMode.FORCE_SHOW_HIDE, null, null);
    }

    /**
     * songs and restoreSongFromUri are used only in AUTO_SHOW mode, and only when the current
     * queue cannot be resumed.
     */
    public final void updateController(ControllerMode mode, ArrayList<Song> songs, Uri restoreSongFromUri) {


        if (mode == ControllerMode.FORCE_SHOW_HIDE) {
            // With an active song the controller is synced with the service's current song,
            // progress, shuffle, repeat and artwork before it is shown and raised; without one it
            // is cleared and hidden.
            if (MusicService.hasActiveSong) {
                MusicController musicController = getPlayerController();
                //why so ugly? refactor at some point...

                musicController.setEnabled(true);
                musicController.setPlayingSong(MusicService.getCurrentSong());
                musicController.updateProgress();
                musicController.updateShuffleIcon();
                musicController.updateRepeatIcon();
                musicController.refreshArtwork();

                refreshState();
                updateVisibility();
                raiseBottomMargin();
            } else {
                //the media player ui is hidden
                MusicController musicController = getPlayerController();
                //why so ugly? refactor at some point...

                musicController.setEnabled(true);
                musicController.setPlayingSong(null);

                refreshState();
                hideController();
            }
        } else if (mode == ControllerMode.AUTO_SHOW) {
            if (!MusicService.isResumable) {
                MusicService.restorePlaylist(songs, restoreSongFromUri);
                if (!(fileBrowser.getCurrentFragment() instanceof MusicQueueFragment)) {
                    // The reset is marked for every screen except the queue screen, where the new
                    // queue is shown at once.
                    MusicService.playlist.needsReset = true;
                }
            }

            Fragment currentFragment = fileBrowser.getCurrentFragment();
            Bundle args = currentFragment.getArguments();

            //Do not show the player in the analyzer
            if (args.getBoolean("analyzer2")) {
                return;
            }

            MusicController musicController = getPlayerController();
            //why so ugly? refactor at some point...

            musicController.setEnabled(true);


            musicController.titleView.setVisibility(View.VISIBLE);
            MusicQueue playlist = MusicService.playlist;
            String songTitle = null;
            // The title is taken from the first song of the queue, or left empty when the queue is
            // missing or empty.
            if (playlist != null && !playlist.songs.isEmpty()) {
                songTitle = MusicService.playlist.songs.get(0).getTitle();
            }
            musicController.titleView.setText(songTitle != null ? songTitle : "");

            musicController.timeCurrentView.setText("");
            musicController.timeTotalView.setText("");
            musicController.seekBar.setProgress(0);

            //the controls are shown only when the drawer is closed
            if (!musicController.host.isDrawerOpen2()) {
                musicController.controllerView.setVisibility(View.VISIBLE);
                musicController.panelView.setVisibility(View.VISIBLE);
                musicController.seekBar.setVisibility(View.GONE);
                if (musicController.controllerBorder != null){musicController.controllerBorder.setVisibility(View.VISIBLE);}

                musicController.updatePlayPauseIcon();
            }
            raiseBottomMargin();
        }

        // On devices that support it, the media session gets the current song's metadata after
        // both modes.
        if (MediaSessionController.isSupported()) {
            MediaSessionController.InstanceHolder.INSTANCE.updateMetadata(MusicService.getCurrentSong(), null);
        }
    }

    /**
     * Shows the controller unless no fragment is on top, the top fragment is the analyzer or the
     * trash bin, or an options menu is open on a screen not marked for fullscreen. When it hides
     * the controller, it also cancels the fullscreen opening on first play.
     */
    public final void updateVisibility() {

        //Hide player in trash bin, in the analyzer and while an options dialog is showing

        FileBrowserActivity fragmentHost = this.fileBrowser;

        if (fragmentHost == null) {
            return;
        }

        Fragment topFragment = fragmentHost.getCurrentFragment();

        boolean force_fullscreen = topFragment instanceof DirFragment
                && ((DirFragment) topFragment).getArgumentsOrEmpty().getBoolean("ACTION_OPEN_FULLSCREEN", false);

        boolean optionsDlgIsNOTShowing = !(topFragment instanceof VaultMenuHost)
                || ((VaultMenuHost) topFragment).getOptions() == null;


        if (topFragment != null && !topFragment.getArguments().getBoolean("analyzer2")
                && !(topFragment instanceof TrashFragment) && (optionsDlgIsNOTShowing || force_fullscreen)) {
            FabOverflowController fabLayout = fileBrowser.fabController;
            // The FAB visibility is saved only when nothing is saved yet, so repeated calls do not
            // overwrite the saved value with GONE.
            if (fabLayout.savedOffset == -1) {
                fabLayout.savedOffset = fabLayout.fabMenu.getVisibility();
                fabLayout.fabMenu.setVisibility(View.GONE);
            }

            getPlayerController().show();
            return;
        }

        getPlayerController().hide();
        getPlayerController().setShouldOpenFullsreenOnFirstPlay(false);
    }

    /**
     * Moves the controller view up by controllerHeight above its base margin; for a base of 16 and
     * a height of 56 the bottom margin becomes 72.
     */
    public final void raiseBottomMargin() {

        FileBrowserActivity fragmentHost = fileBrowser;

        if (fragmentHost == null) {
            return;
        }


        Fragment topFragment = fragmentHost.getCurrentFragment();
        boolean optionsDlgIsShowing = ((topFragment instanceof VaultMenuHost) && ((VaultMenuHost) topFragment).getOptions() != null);

        boolean force_fullscreen = topFragment instanceof DirFragment && ((DirFragment) topFragment).getArgumentsOrEmpty().getBoolean("ACTION_OPEN_FULLSCREEN", false);

        // Nothing changes while an options menu is open, unless the screen was opened for
        // fullscreen playback.
        if (force_fullscreen || !optionsDlgIsShowing) {
            if ((topFragment instanceof DirFragment) && ((DirFragment) topFragment).container.isDrawerOpen2()) {
                return;
            }


            // The trash bin hides the controller instead of raising it.
            if (topFragment instanceof TrashFragment) {
                hideController();
                return;
            }

            // Phones below Lollipop keep the base margin.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP &&
                    !DialogUtils.isTablet(fileBrowser, false)) {
                return;
            }


            if (topFragment.getArguments().getBoolean("analyzer2")) {
                return;
            }


            if (getControllerView().getParent() instanceof LinearLayout) {
                linearParams.bottomMargin = linearBaseMargin + controllerHeight;
                refreshState();
                getControllerView().setLayoutParams(linearParams);
            } else if (getControllerView().getParent() instanceof RelativeLayout) {
                relativeParams.bottomMargin = relativeBaseMargin + controllerHeight;
                refreshState();
                getControllerView().setLayoutParams(relativeParams);
            }
        }

    }

    /**
     * Opens the premium screen when the controller has a context, then stops playback, clears the
     * service and hides its UI, and finally syncs the controller with the cleared state.
     */
    public void showPremiumPrompt() {
        MusicController musicController = getPlayerController();

        Context context = musicController.getContext();
        if (context != null) {
            GoPremiumActivity.startGoPremiumFCActivity(context, "MUSIC_PLAYER");
        }

        musicController.togglePlayback(true);

        MusicService.stopAndClear();
        MusicService.hideMediaPlayerUi();
        forceShowController();
    }

    //Runs the current folder's update only when the playback state has changed
    public void refreshState() {

        // With a current song, the update is skipped when the state key equals the last one seen;
        // without one, it always runs.
        if (MusicService.getCurrentSong() != null) {
            String newState = buildStateKey();
            if (newState.equals(lastState)) {
                return;
            }
        }

        if (fileBrowser.getCurrentFragment() instanceof DirFragment) {
            // The update runs only when a folder screen is on top, and only then is lastState
            // recorded, so the next call on a folder screen still runs.
            ActivityUtils.runOnUiThread(((DirFragment) fileBrowser.getCurrentFragment()).scrollRunnable);
            lastState = buildStateKey();
        }
    }

    /**
     * Joins the current song's content URI, the playing and active flags, the current session's
     * string form and the entry's available space, with "null" and -1 when there is no song or no
     * entry; any change in these gives a new key.
     */
    public final String buildStateKey() {


        Song song = MusicService.getCurrentSong();

        FileEntry entry = song != null ? song.entry : null;
        long availableSpace = entry != null ? entry.getAvailableSpace() : -1;
        String songUriStr = song != null ? song.getContentUri().toString() : "null";
        return songUriStr + MusicService.isPlaying + MusicService.hasActiveSong + MusicService.currentSession + availableSpace;
    }

    /**
     * Each time a fragment resumes, the controller is hidden on any screen that is not a folder,
     * and shown on a folder screen while the music service exists. It is then lowered when the
     * folder is not the one being played, nothing is playing, and the margin is still raised.
     */
    public FragmentManager.FragmentLifecycleCallbacks fragmentCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentResumed(FragmentManager fm, Fragment f) {
            super.onFragmentResumed(fm, f);

            if (!(fileBrowser.getCurrentFragment() instanceof DirFragment)) {
                hideController();
                return;
            } else {
                if (MusicService.instance != null) {
                    forceShowController();
                }
            }

            BasicDirFragment currentFragment = (BasicDirFragment) fileBrowser.getCurrentFragment();

            View v = getControllerView();
            if (v == null) {
                return;
            }

            if (v.getParent() instanceof LinearLayout) {
                if (!currentFragment.getUri2().equals(MusicService.progressUri)) {
                    if (!MusicService.isPlaying) {

                        // The margin matching base plus controllerHeight shows the view was raised
                        // by raiseBottomMargin.
                        if (linearParams.bottomMargin == linearBaseMargin + controllerHeight) {
                            hideController();
                        }
                    }
                }
            } else if (v.getParent() instanceof RelativeLayout) {
                if (!currentFragment.getUri2().equals(MusicService.progressUri)) {
                    if (!MusicService.isPlaying) {
                        if (relativeParams.bottomMargin == relativeBaseMargin + controllerHeight) {
                            hideController();
                        }
                    }
                }
            }
        }
    };

    /**
     * Handles three actions: refresh the player UI, hide it, and report a failed attempt to play a
     * song.
     */
    public BroadcastReceiver mediaPlayerUiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("ACTION_REFRESH_MEDIA_PLAYER_UI")) {
                Fragment fragment = fileBrowser.getCurrentFragment();
                if (fragment instanceof DirFragment) {
                    DirFragment dirFragment = (DirFragment) fragment;
                    Uri uri = dirFragment.getUri2();
                    Uri progressUri = MusicService.progressUri;
                    // The folder list is redrawn so playing marks update, then the controller is
                    // shown if the folder is not in selection mode, no options menu is open, and
                    // either a progress location is set or the folder is the audio library.
                    dirFragment.adapter.notifyDataSetChanged();
                    boolean selectionMode = dirFragment.isInSelectionMode();
                    boolean audioLibrary = uri.getScheme().equals("lib")
                            && LibraryType.fromUri(uri).equals(LibraryType.audio);
                    boolean optionsDlgIsShowing = fragment instanceof VaultMenuHost
                            && ((VaultMenuHost) fragment).getOptions() != null;
                    if (!selectionMode && (progressUri != null || audioLibrary) && !optionsDlgIsShowing) {
                        forceShowController();
                    }
                }
                refreshState();
            } else if (action.equals("ACTION_HIDE_MEDIA_PLAYER_UI")) {
                refreshState();
                getPlayerController().setPlayingSong(null);
                hideController();
            } else if (action.equals("action_failed_attempt_to_play")) {
                Fragment fragment = fileBrowser.getCurrentFragment();
                // The broken song's entry is looked up on the executor and highlighted in the
                // fragment that was on top when the broadcast came in; the controller is hidden
                // and the toast shown at once, without waiting for that lookup.
                Uri brokenSongUri = intent.getExtras().getParcelable("first_attempt_broken_song");
                new ResultTask<Object>() {
                    @Override
                    public Object compute() {
                        try {
                            return brokenSongUri != null ? UriOps.createEntry(brokenSongUri, null) : null;
                        } catch (Throwable e) {
                            return null;
                        }
                    }

                    @Override
                    public void onPostExecute(Object result) {
                        FileEntry entry = (FileEntry) result;
                        if (entry != null && fragment instanceof DirFragment) {
                            ((DirFragment) fragment).highlightEntry(entry, true);
                        }
                    }
                }.executeOnExecutor(ActivityUtils.EXECUTOR);
                hideController();
                showCorruptedMessage();
            }
        }
    };

    /**
     * Finds the controller view once and caches it, together with its height and its parent's
     * layout params and base margin. Because the base margin is read on the first call only, that
     * call must come before any margin change.
     */
    public final View getControllerView() {
        if (controllerView != null) {
            return controllerView;
        }

        int controllerHeightLarge =
                (int) BaseApplication.get().getResources().getDimension(R.dimen.music_controller_height_on_song_play);
        int inset = (int) BaseApplication.get().getResources().getDimension(R.dimen.
                difference_between_controller_and_layout);
        controllerView = fileBrowser.findViewById(R.id.coordinator);

        // With the premium overlay the height is the flat panel dimension; otherwise it is the
        // large controller height minus the inset between controller and layout.
        controllerHeight = VersionCompatibilityUtils.isPremiumOverlay() ?
                (int) BaseApplication.get().getResources().getDimension(R.dimen.
                        music_controller_height_on_song_play_flatpanels) : controllerHeightLarge - inset;

        if (controllerView.getParent() instanceof RelativeLayout) {
            relativeParams = (RelativeLayout.LayoutParams) controllerView.getLayoutParams();
            relativeBaseMargin = relativeParams.bottomMargin;
        } else {
            // Any parent that is not a RelativeLayout is treated as a LinearLayout here.
            linearParams = (LinearLayout.LayoutParams) controllerView.getLayoutParams();
            linearBaseMargin = linearParams.bottomMargin;
        }

        return controllerView;
    }


     /**
      * Creates the controller on first use, bound to this logic and to the activity's gesture
      * view, title layout and coordinator view, and returns the same instance after that.
      */
     public MusicController getPlayerController ()
     {
         PlayerHolder holder = viewHolder;
         NorveTroBrowserWithDrawer activity = fileBrowser;
         if (holder.player == null) {
             holder.player = new MusicController(activity, this,
                     (MusicControllerGestureView) activity.findViewById(R.id.musicControllerMenu),
                     activity.findViewById(R.id.layoutSongTitle), activity.findViewById(R.id.coordinator));
         }
         return holder.player;
     }

    /**
     * Keeps only entries whose tag2 has a known extension, sets each kept entry's timestamp to its
     * place among the kept entries, and makes the result the service's queue. For a.mp3, b.txt and
     * c.flac, with b's extension unknown, a gets 0 and c gets 1.
     */
    public List<Song> buildSongList(List<FileEntry> files) {
        ArrayList<Song> songs = new ArrayList<>();

        int i = 0;
        for (FileEntry f : files) {
            // skip files with unknown extension
            if (Song.hasKnownExtension(f.getTag2())) {
                //can we afford this?
                f.setTimestamp(i++);
                songs.add(new Song(f));

            }
        }
        MusicService.playlist.setSongs(songs);

        return songs;

    }


}
