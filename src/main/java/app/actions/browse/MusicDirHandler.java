/*
 * Adds music and category-folder behaviour to a directory fragment's actions. It decides when the
 * bottom music controller is shown, plays or queues audio entries that are clicked or picked from
 * menus, and shares the selected files. The lifecycle hooks drive the controller from static
 * MusicService state. The click and menu handlers build Song objects and pass them to the player
 * logic or to MusicService.playlist. The player logic is taken from the host in onAttach, so that
 * must run before any menu handler that dereferences it. Handlers that fully handle an event call
 * setTrue and return true.
 */
package app.actions.browse;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.fc_common.converter.ConverterActivity;
import com.fenlerel.fc_common.library.LibraryType;
import com.fenlerel.fc_common.share.ShareArgs;
import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.entry.TrashFileEntry;
import com.fenlerel.libfilemng.fragment.base.BasicDirFragment;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.deepsearch.DeepSearchFragment;
import com.fenlerel.libfilemng.fragment.trash.TrashFragment;
import com.fenlerel.libfilemng.musicplayer.MusicPlayerLogic;
import com.fenlerel.libfilemng.musicplayer.MusicQueueEntry;
import com.fenlerel.libfilemng.musicplayer.MusicService;
import com.fenlerel.libfilemng.musicplayer.Song;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;

import app.about.Restrictions;
import app.accounts.files.FileEntry;
import app.analytics.events.Analytics;
import app.analytics.events.FirebaseEvent;
import app.backup.FcMediaPrefs;
import app.backup.FileInfoListener;
import app.backup.FileOpener;
import app.backup.FileOps;
import app.backup.OpenRequest;
import app.cache.ContentUriServer;
import app.core2.BaseApplication;
import app.dir.actions.DirFragmentActions;
import app.music.controls.MusicController;
import app.music.controls.MusicQueue;
import app.music.controls.PlaylistLoadTask;
import e.k.navigation.open.FileBrowserHost;
import e.k.navigation.open.VaultMenuHost;
import app.ribbon.viewoptions.DirState;
import app.ribbon.viewoptions.EntryAdapter;
import app.ribbon.viewoptions.FileSorter;
import app.ribbon.viewoptions.LoadResult;
import app.tags.TagManager;
import com.fenlerel.office.util.DialogUtils;
import app.about.util.MimeUtils;
import app.vault.crypto.VaultUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * musicPlayer stays null unless the host is NorveTroBrowserWithDrawer. Lifecycle callbacks check it
 * for null, but menu handlers require it and throw if it is missing.
 */
public final class MusicDirHandler extends DirFragmentActions {
    /**
     * The single stateless helper instance, used by the static share entry point and by the menu
     * handlers.
     */
    public static final QueueHelper Companion = new QueueHelper(null);
    public MusicPlayerLogic musicPlayer;

    public static final class QueueHelper {
        public QueueHelper(DefaultConstructorMarker marker) {
        }

        public final void share(final FragmentActivity activity, FileEntry... entries) {
            if (entries.length == 0 || activity == null) {
                return;
            }
            Intent intent = new Intent();
            ArrayList arrayList = new ArrayList();
            String str = null;
            for (FileEntry fileEntry : entries) {
                String mimeType = fileEntry.getMimeType();
                if (mimeType == null) {
                    mimeType = "";
                }
                if (str == null) {
                    str = mimeType;
                } else if (!Objects.equals(str, mimeType)) {
                    str = "*/*";
                }
                // URIs are added in the same order as the entries, so index 0 belongs to
                // entries[0].
                arrayList.add(FileOps.getOpenableUri(null, fileEntry));
            }
            intent.setType(str);
            if (entries.length == 1) {
                intent.setAction("android.intent.action.SEND");
                intent.putExtra("android.intent.extra.STREAM", (Parcelable) arrayList.get(0));
            } else {
                intent.setType("*/*");
                intent.setAction("android.intent.action.SEND_MULTIPLE");
                intent.putParcelableArrayListExtra("android.intent.extra.STREAM", arrayList);
            }
            // The args hold the first entry and the count of the others; sharing three files gives
            // (entries[0], 2).
            intent.putExtra("args", new ShareArgs(entries[0], entries.length - 1));
            // Without permission the intent waits inside a ShareConsentCallback and is posted only
            // if the request is granted. With permission it is posted to the main handler at once.
            if (!BaseApplication.hasReadStoragePermission()) {
                CommonUtils.requestPermission(activity, "android.permission.READ_EXTERNAL_STORAGE", Math.abs(463162473), new ShareConsentCallback(activity, intent));
            } else {
                BaseApplication.mainHandler.post(new ShowContactSearchRunnable(intent, activity));
            }
        }

        public final void addToQueueAt(FileEntry entry, int position) {
            if (position < -1) {
                return;
            }
            // Inserts just after position, so position = -1 inserts at 0. The guard above drops
            // anything below -1, so the index passed is never negative.
            MusicService.playlist.insertSong(new Song(new MusicQueueEntry(entry)), position + 1);
            showQueuedToast(1);
        }

        public final void showQueuedToast(int count) {
            // The count picks the plural form.
            Toast.makeText(BaseApplication.get(), BaseApplication.get().getResources().getQuantityString(R.plurals.music_player_tracks_added_message, count, Integer.valueOf(count)), Toast.LENGTH_SHORT).show();
        }
    }

    public MusicDirHandler(DirFragment dirFragment) {
        super(dirFragment);
    }

    // Installs the shared hook used by every DirFragment.
    public static final void installDirHook() {
        DirFragment.dirFactory = NoOpDirListener.INSTANCE;
    }

    public static final void shareEntries(FragmentActivity activity, FileEntry... entries) {
        Companion.share(activity, entries);
    }

    /**
     * The player logic is taken only from a host of the drawer browser type. With any other
     * container musicPlayer stays null, and the lifecycle hooks below then do nothing.
     */
    @Override
    public void onAttach(Activity activity) {
        FileBrowserHost fileBrowserHost = this.fragment.container;
        if (fileBrowserHost instanceof NorveTroBrowserWithDrawer) {
            this.musicPlayer = ((NorveTroBrowserWithDrawer) fileBrowserHost).musicPlayerLogic;
        }
    }

    /**
     * Both flags are copied from the fragment arguments and are only ever set to true here. A
     * missing or false argument leaves the state unchanged.
     */
    @Override
    public void configureArgs(DirState dirState) {
        if (this.fragment.getArgumentsOrEmpty().getBoolean("category_folders_tab_dir_open", false)) {
            dirState.forceCategoryFolders = true;
        }
        if (this.fragment.getArgumentsOrEmpty().getBoolean("MUSIC_DIR", false)) {
            dirState.musicDir = true;
        }
    }

    /**
     * Up is consumed only when the category-folders argument is stored as true.
     */
    @Override
    public boolean handleUpPress() {
        if (this.fragment.getArgumentsOrEmpty().getBoolean("category_folders_tab_dir_open", false)) {
            setTrue();
            return true;
        }
        return false;
    }

    /**
     * Back checks only that the key exists, so it is consumed even when the argument was stored as
     * false.
     */
    @Override
    public boolean handleBackPress() {
        if (this.fragment.getArgumentsOrEmpty().containsKey("category_folders_tab_dir_open")) {
            setTrue();
            return true;
        }
        return false;
    }

    /**
     * The action is consumed in vault mode or in a category-folders tab; every other folder lets
     * it run normally.
     */
    @Override
    public boolean interceptAction() {
        DirFragment dirFragment = this.fragment;
        if (!dirFragment.isVaultMode && !dirFragment.getArgumentsOrEmpty().getBoolean("category_folders_tab_dir_open", false)) {
            return false;
        }
        setTrue();
        return true;
    }

    /**
     * Handles the four music menu ids for the current selection. Play, play-next and add-to-queue
     * first check premium eligibility; when the user is eligible, they show the prompt and consume
     * the click. That path and the queue action need musicPlayer and throw if it is null. Play and
     * play-next pass the selection and the fragment's sort to MusicQueue, while add-to-queue sorts
     * locally. Only the prompt paths return true.
     */
    @Override
    public boolean onMenuItemClicked(int i2) {
        if (i2 != R.id.menu_music_queue) {
            if (i2 != R.id.music_add_to_queue) {
                if (i2 != R.id.music_play) {
                    if (i2 == R.id.music_play_next) {
                        if (MonetizationUtils.isMusicPlayerPremiumEligible()) {
                            MusicPlayerLogic musicPlayerLogic2 = this.musicPlayer;
                            Objects.requireNonNull(musicPlayerLogic2);
                            musicPlayerLogic2.showPremiumPrompt();
                            setTrue();
                            return true;
                        }
                        FileEntry[] selectedEntries = this.fragment.getSelectedEntries();
                        // The selection is copied into a fixed-size list before it is handed on.
                        List list = Arrays.asList(Arrays.copyOf(selectedEntries, selectedEntries.length));
                        DirFragment dirFragment = this.fragment;
                        MusicQueue.enqueueTracks(list, dirFragment.sortOrder, dirFragment.sortReverse);
                        this.fragment.clearSelection();
                    }
                } else if (MonetizationUtils.isMusicPlayerPremiumEligible()) {
                    MusicPlayerLogic musicPlayerLogic3 = this.musicPlayer;
                    Objects.requireNonNull(musicPlayerLogic3);
                    musicPlayerLogic3.showPremiumPrompt();
                    setTrue();
                    return true;
                } else {
                    Uri uri2 = this.fragment.getUri2();
                    FileEntry[] selectedEntries2 = this.fragment.getSelectedEntries();
                    List list2 = Arrays.asList(Arrays.copyOf(selectedEntries2, selectedEntries2.length));
                    DirFragment dirFragment = this.fragment;
                    MusicQueue.playTracks(uri2, list2, dirFragment, dirFragment.sortOrder, dirFragment.sortReverse);
                }
            } else if (MonetizationUtils.isMusicPlayerPremiumEligible()) {
                MusicPlayerLogic musicPlayerLogic4 = this.musicPlayer;
                Objects.requireNonNull(musicPlayerLogic4);
                musicPlayerLogic4.showPremiumPrompt();
                setTrue();
                return true;
            } else {
                FileEntry[] selectedEntries3 = this.fragment.getSelectedEntries();
                List list3 = Arrays.asList(Arrays.copyOf(selectedEntries3, selectedEntries3.length));
                // Sorted by the fragment's order and sortReverse, like play and play-next.
                FileSorter.sort(list3, this.fragment.sortOrder, false);
                if (this.fragment.sortReverse) {
                    // Reversal happens after the ascending sort, so sortReverse yields the
                    // opposite order.
                    list3 = CommonUtils.reverseList(list3, 0);
                }
                Iterator it = list3.iterator();
                while (it.hasNext()) {
                    // Every song is inserted with position -1, the same value the entry menu uses
                    // to add a single song. The toast then reports the list size; for example,
                    // four selected tracks give the plural message for 4.
                    MusicService.playlist.insertSong(new Song(new MusicQueueEntry((FileEntry) it.next())), -1);
                }
                Companion.showQueuedToast(list3.size());
                this.fragment.clearSelection();
            }
        } else {
            MusicPlayerLogic musicPlayerLogic = this.musicPlayer;
            Objects.requireNonNull(musicPlayerLogic);
            MusicController playerController = musicPlayerLogic.getPlayerController();
            DirFragment dirFragment2 = this.fragment;
            // The controller opens the queue in the fragment's container, and the click still
            // returns false.
            playerController.openQueue(dirFragment2.container);
        }
        return false;
    }

    /**
     * Only landscape (orientation 2) on a screen that is not large hides the fullscreen player.
     * Portrait or a large screen leaves it as it is, and nothing happens without player logic.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        MusicPlayerLogic musicPlayerLogic = this.musicPlayer;
        if (musicPlayerLogic != null) {
            MusicController playerController = musicPlayerLogic.getPlayerController();
            if (configuration.orientation == 2) {
                FragmentActivity lifecycleActivity = this.fragment.getLifecycleActivity();
                Objects.requireNonNull(lifecycleActivity);
                if (!DialogUtils.isLargeScreen(lifecycleActivity, false)) {
                    playerController.hideFullscreen();
                }
            }
        }
    }

    /**
     * Decides after each listing load whether the music controller shows. Nothing happens without
     * player logic or when media files are not set to open in the app. An analyzer view always
     * hides the controller.
     */
    @Override
    public void onListingLoaded(LoadResult loadResult) {
        MusicPlayerLogic musicPlayerLogic = this.musicPlayer;
        if (musicPlayerLogic != null && FcMediaPrefs.shouldUseFcForMediaFiles()) {
            Uri uri2 = this.fragment.getUri2();
            Fragment currentFragment = this.fragment.container.getCurrentFragment();
            if ((currentFragment instanceof BasicDirFragment) && ((BasicDirFragment) currentFragment).isAnalyzerEnabled()) {
                musicPlayerLogic.hideController();
                return;
            }
            // minSongsForMusicUi defaults to -1. A negative value means a folder outside the audio
            // library keeps the controller only if it is already visible.
            int i2 = TagManager.getInt("minSongsForMusicUi", -1);
            boolean isAudioLibrary = uri2.getScheme().equals("lib") && LibraryType.fromUri(uri2).equals(LibraryType.audio);
            boolean hasVaultOptions = (currentFragment instanceof VaultMenuHost) && ((VaultMenuHost) currentFragment).getOptions() != null;
            boolean opensFullscreen = (currentFragment instanceof DirFragment) && ((DirFragment) currentFragment).getArgumentsOrEmpty().getBoolean("ACTION_OPEN_FULLSCREEN", false);
            // Example: with the threshold at -1, a plain folder and hidden controls, the
            // controller is hidden before any entries are counted. A vault view also hides it
            // unless it was opened with ACTION_OPEN_FULLSCREEN.
            if ((!isAudioLibrary && i2 < 0 && !musicPlayerLogic.getPlayerController().controlsVisible) || (hasVaultOptions && !opensFullscreen)) {
                musicPlayerLogic.hideController();
                return;
            }
            ArrayList<Song> arrayList2 = new ArrayList<>();
            List<FileEntry> list = loadResult.filteredEntries;
            // The filtered entries are preferred over the full listing, so files hidden by a
            // filter are not counted as songs.
            List<FileEntry> arrayList = list != null ? list : loadResult.allEntries;
            if (arrayList == null) {
                // an error result lists nothing to count
                return;
            }
            int i3 = 0;
            // Each recognised audio entry gets its position among the songs as its timestamp. For
            // [a.mp3, b.txt, c.mp3], a gets 0 and c gets 1, and the text file is skipped.
            for (FileEntry fileEntry : arrayList) {
                if (Song.hasKnownExtension(fileEntry.getTag2())) {
                    fileEntry.setTimestamp((long) i3);
                    arrayList2.add(new Song(fileEntry));
                    i3++;
                }
            }
            // Too few songs outside the audio library, or a deep search view, hides the
            // controller, but only if it is not already visible. Example: with a threshold of 3
            // and two songs, the controller is hidden unless it is showing.
            if ((!isAudioLibrary && arrayList2.size() < i2) || (currentFragment instanceof DeepSearchFragment)) {
                if (!musicPlayerLogic.getPlayerController().controlsVisible) {
                    musicPlayerLogic.hideController();
                }
            } else if (arrayList2.size() > 0) {
                // If a service instance already exists, the controller is only forced visible.
                // Otherwise the songs found are handed over in AUTO_SHOW mode along with the
                // folder URI.
                if (MusicService.instance != null) {
                    musicPlayerLogic.forceShowController();
                } else {
                    musicPlayerLogic.updateController(MusicPlayerLogic.ControllerMode.AUTO_SHOW, arrayList2, uri2);
                }
            } else if (!MusicService.isPlaying) {
                MusicService.restoreProgress(false);
                if (MusicService.instance == null) {
                    musicPlayerLogic.hideController();
                }
            } else {
                musicPlayerLogic.forceShowController();
            }
        }
    }

    /**
     * Returning to the fragment shows the controller whenever a service instance exists, whether
     * or not it is playing.
     */
    @Override
    public void onResume() {
        MusicPlayerLogic musicPlayerLogic = this.musicPlayer;
        if (musicPlayerLogic != null && MusicService.instance != null) {
            musicPlayerLogic.forceShowController();
        }
    }

    /**
     * This is ignored while the fragment has no activity. Becoming hidden always hides the
     * controller; becoming visible shows it only while music is playing.
     */
    @Override
    public void onVisibilityChanged(boolean z) {
        if (this.fragment.getLifecycleActivity() != null) {
            MusicPlayerLogic musicPlayerLogic = this.musicPlayer;
            if (musicPlayerLogic != null) {
                if (!z) {
                    musicPlayerLogic.hideController();
                } else if (MusicService.isPlaying) {
                    musicPlayerLogic.forceShowController();
                }
            }
        }
    }

    @Override
    public void updateMenu(Menu menu) {
        // Category-folder tabs hide new-folder and paste, and show show-all-files and the music
        // queue.
        if (this.fragment.getArgumentsOrEmpty().getBoolean("category_folders_tab_dir_open", false)) {
            BasicDirFragment.setMenuItemVisible(menu, R.id.menu_new_folder, false);
            BasicDirFragment.setMenuItemVisible(menu, R.id.menu_show_all_files, true);
            BasicDirFragment.setMenuItemVisible(menu, R.id.menu_paste, false);
            BasicDirFragment.setMenuItemVisible(menu, R.id.menu_music_queue, true);
        } else if (Objects.equals(this.fragment.getUri2().getScheme(), "file")) {
            DirFragment dirFragment = this.fragment;
            boolean z = true;
            if (dirFragment.isVaultMode || dirFragment.getArgumentsOrEmpty().getBoolean("analyzer2", false)) {
                z = false;
            }
            this.fragment.updateNewFileMenu(menu, z);
        }
    }

    /**
     * Plays an audio or playlist entry in the app's player instead of opening it. It returns
     * false, leaving the default opener in charge, when anything is selected, when there is no
     * player logic, when media files are not set to open in the app, or when the entry is a root.
     * It also returns false when the extension is neither a known song type nor a playlist match.
     */
    @Override
    public boolean onEntryClicked(FileEntry fileEntry) {
        boolean z;
        Debug.check(fileEntry.isDirty());
        boolean z2 = false;
        if (!this.fragment.selection.isEmpty() || this.musicPlayer == null || !FcMediaPrefs.shouldUseFcForMediaFiles()) {
            return false;
        }
        EntryAdapter entryAdapter = this.fragment.adapter;
        if (!fileEntry.isRoot()) {
            // A playlist-filter match marks the entry as a playlist, which is loaded by
            // PlaylistLoadTask instead of being played directly.
            if (MusicPlayerLogic.playlistFilter.matchIndex(fileEntry.getTag2()) != -1) {
                z = true;
            } else {
                z = false;
            }
            if (Song.hasKnownExtension(fileEntry.getTag2()) || z) {
                String tag2 = fileEntry.getTag2();
                // Opus files that are media URIs on API 28+ are not played here
                if (!tag2.equals("opus") || Build.VERSION.SDK_INT < Build.VERSION_CODES.P || !ContentUriServer.isMediaUri(fileEntry.getUri(), MimeUtils.getMimeTypeForExtension(tag2), tag2)) {
                    MusicPlayerLogic musicPlayerLogic = this.musicPlayer;
                    if (musicPlayerLogic == null) {
                        return false;
                    }
                    // The player's current browser fragment is cast to DirFragment, so this path
                    // expects a directory fragment to be showing.
                    Uri uri2 = ((DirFragment) musicPlayerLogic.fileBrowser.getCurrentFragment()).getUri2();
                    Fragment currentFragment = (DirFragment) musicPlayerLogic.fileBrowser.getCurrentFragment();
                    Bundle arguments = currentFragment.getArguments();
                    boolean isAnalyzer = arguments != null && arguments.getBoolean("analyzer2");
                    Uri parentUri;
                    // The entry's own parent URI is used only in an analyzer view or for a queue
                    // entry, and only when it is non-null. Otherwise the current folder's URI is
                    // used.
                    if ((!isAnalyzer && !(fileEntry instanceof MusicQueueEntry)) || (parentUri = fileEntry.getParentUri()) == null) {
                        parentUri = uri2;
                    }
                    if ((currentFragment instanceof VaultMenuHost) && ((VaultMenuHost) currentFragment).getOptions() != null) {
                        z2 = true;
                    }
                    // Fullscreen on first play is requested except in trash, vault views and
                    // analyzer views.
                    if (!(currentFragment instanceof TrashFragment) && !z2 && !isAnalyzer) {
                        musicPlayerLogic.getPlayerController().setShouldOpenFullsreenOnFirstPlay(true);
                    }
                    // With an active song, premium eligibility shows the prompt instead of
                    // playing. A cached entry toggles the current playback and raises the bottom
                    // margin instead of building a new list.
                    if (MusicService.hasActiveSong) {
                        if (MonetizationUtils.isMusicPlayerPremiumEligible()) {
                            musicPlayerLogic.showPremiumPrompt();
                        } else if (z) {
                            new PlaylistLoadTask(musicPlayerLogic, fileEntry, parentUri).executeOnExecutor(DialogUtils.ThreadPool, new Void[0]);
                        } else if (fileEntry.isCached()) {
                            musicPlayerLogic.getPlayerController().togglePlayback(null);
                            musicPlayerLogic.raiseBottomMargin();
                        } else {
                            // The song list is built from every entry the adapter holds, not just
                            // the clicked one, and the player state is refreshed afterwards.
                            musicPlayerLogic.playEntry(musicPlayerLogic.buildSongList(entryAdapter.entries), fileEntry, parentUri, false, false);
                            musicPlayerLogic.refreshState();
                        }
                    } else if (z) {
                        new PlaylistLoadTask(musicPlayerLogic, fileEntry, parentUri).executeOnExecutor(DialogUtils.ThreadPool, new Void[0]);
                    } else {
                        musicPlayerLogic.playEntry(musicPlayerLogic.buildSongList(entryAdapter.entries), fileEntry, parentUri, false, false);
                        musicPlayerLogic.refreshState();
                    }
                    // Hosts that implement FileInfoListener also get the entry's info opened.
                    if (this.fragment.getLifecycleActivity() instanceof FileInfoListener) {
                        String uri3 = fileEntry.getUri().toString();
                        this.fragment.openEntryInfo(uri3, fileEntry.getParentId(), fileEntry.getTag2(), fileEntry.getLastUsedTime(), fileEntry.isSynced(), fileEntry.getMimeType());
                    }
                    Uri uri = fileEntry.getUri();
                    FragmentActivity lifecycleActivity = this.fragment.getLifecycleActivity();
                    Objects.requireNonNull(lifecycleActivity);
                    // Playback counts as an open for tracking. setTrue and true keep the
                    // default opener from also launching the file.
                    OpenRequest openRequest = new OpenRequest(uri, fileEntry, null, null, lifecycleActivity, this.fragment);
                    openRequest.setUri(fileEntry.getUri());
                    FileOpener.trackFileOpened(openRequest);
                    setTrue();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Handles one entry's menu choice. Play, play-next and add-to-queue show the premium prompt
     * instead of running when the user is eligible; this needs musicPlayer and throws without it.
     */
    @Override
    public boolean onEntryMenuItemClicked(int i2, FileEntry fileEntry) {
        if (i2 == R.id.music_play || i2 == R.id.music_play_next || i2 == R.id.music_add_to_queue) {
            if (MonetizationUtils.isMusicPlayerPremiumEligible()) {
                MusicPlayerLogic musicPlayerLogic = this.musicPlayer;
                Objects.requireNonNull(musicPlayerLogic);
                musicPlayerLogic.showPremiumPrompt();
                setTrue();
                return true;
            }
        }
        if (i2 == R.id.share) {
            // A share blocked by the SupportSendFile restriction shows access denied and is
            // consumed.
            if (Restrictions.isRestricted("SupportSendFile")) {
                Restrictions.showAccessDenied(this.fragment.getLifecycleActivity());
                setTrue();
                return true;
            }
            FileEntry[] targetEntries = this.fragment.getTargetEntries(fileEntry);
            // A single target that the container already has selected is consumed without sharing.
            // More than 50 targets show a toast instead, so 51 files are refused while 50 go
            // through.
            if (targetEntries.length == 1 && this.fragment.container.isEntrySelected(targetEntries[0])) {
                setTrue();
                return true;
            } else if (targetEntries.length > 50) {
                BaseApplication.showLongToast(R.string.toast_too_many_files_selected);
                setTrue();
                return true;
            } else {
                FileEntry[] targetEntries2 = this.fragment.getTargetEntries(fileEntry);
                // In vault mode, one analytics event is sent per shared file, carrying the storage
                // label, that file's extension and the total selection size.
                if (this.fragment.isVaultMode) {
                    for (FileEntry fileEntry2 : targetEntries2) {
                        String storageLabel = VaultUtils.getStorageLabel(false);
                        String tag2 = fileEntry2.getTag2();
                        Analytics.sendNamedEventTriple("vault_share_file", "storage", storageLabel, "file_extension", tag2, "selection_size", targetEntries2.length);
                    }
                }
                Companion.share(this.fragment.getLifecycleActivity(), targetEntries2);
            }
        } else if (i2 != R.id.convert) {
            switch (i2) {
                case R.id.music_add_to_queue:
                    // Adding one entry to the queue inserts it at position -1 and shows a toast
                    // with a count of 1.
                    MusicService.playlist.insertSong(new Song(new MusicQueueEntry(fileEntry)), -1);
                    Companion.showQueuedToast(1);
                    break;
                case R.id.music_play:
                    // Play starts a one-song list. The timestamp is set to 0, the song's index in
                    // that list, the same way onListingLoaded numbers songs.
                    fileEntry.setTimestamp(0L);
                    Song[] songArr = {new Song(fileEntry)};
                    ArrayList arrayList = new ArrayList(Arrays.asList(songArr));
                    MusicPlayerLogic musicPlayerLogic2 = this.musicPlayer;
                    Objects.requireNonNull(musicPlayerLogic2);
                    musicPlayerLogic2.playEntry(arrayList, fileEntry, this.fragment.getUri2(), false, false);
                    break;
                case R.id.music_play_next:
                    // Play-next inserts after the current index through addToQueueAt. A
                    // currentIndex of -1 places the song at index 0, and anything below -1 is
                    // dropped.
                    Companion.addToQueueAt(fileEntry, MusicService.currentIndex);
                    break;
                default:
                    break;
            }
        } else {
            // Convert logs the tap, opens the converter with the app-compat activity (which must
            // be non-null) and consumes the click.
            FirebaseEvent event = Analytics.createEvent("convert_file_tapped");
            event.addParam("source", "convert_from_list");
            event.send();
            AppCompatActivity appCompatActivity = this.fragment.getAppCompatActivity();
            Objects.requireNonNull(appCompatActivity);
            ConverterActivity.convertFile(fileEntry, appCompatActivity, false);
            setTrue();
            return true;
        }
        // Shares that went ahead and the three music actions all end here, returning false.
        return false;
    }

    @Override
    public void updateEntryMenu(FileEntry fileEntry, Menu menu) {
        if (this.fragment.getArgumentsOrEmpty().getBoolean("category_folders_tab_dir_open", false)) {
            BasicDirFragment.setMenuItemVisible(menu, R.id.rename, false);
            BasicDirFragment.setMenuItemVisible(menu, R.id.compress, false);
        }
        // Open-with is hidden for roots and trash entries in every folder, not only in category
        // tabs.
        BasicDirFragment.setMenuItemVisible(menu, R.id.open_with2, !fileEntry.isRoot() && !(fileEntry instanceof TrashFileEntry));
    }

    @Override
    public boolean isMusicDir() {
        // The key's presence is enough even when it is stored as false, unlike configureArgs,
        // which needs true.
        return this.fragment.getArgumentsOrEmpty().containsKey("MUSIC_DIR");
    }
}
