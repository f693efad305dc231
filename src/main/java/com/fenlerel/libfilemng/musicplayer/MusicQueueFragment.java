/*
 * Shows the music player's play queue as a list screen built on the directory fragment. Rows come
 * from QueueLoader and are drawn by QueueListAdapter, with an ItemTouchHelper driven by
 * QueueSwipeCallback attached to the list. The list is fixed to list view sorted by entry
 * timestamps, which queue rows set to their queue slot. Menu actions and the adding callbacks
 * change MusicService.playlist directly and then post reloadRunnable so the list reloads. A
 * QueueHintRunnable is posted 500 ms after the view is created and after each addition, and
 * onBackPressed hides the hint view again.
 */
package com.fenlerel.libfilemng.musicplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.fenlerel.fc_common.library.LibraryType;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.filters.MusicPlayerTryToPlayFilter;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.BasicDirFragment;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.base.DirSort;
import com.fenlerel.libfilemng.fragment.base.DirViewMode;
import com.fenlerel.libfilemng.fragment.chooser.ChooserArgs;
import com.fenlerel.libfilemng.fragment.chooser.ChooserMode;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragment;

import app.vault.crypto.VaultUtils;
import app.ribbon.viewoptions.DirLoader;
import app.music.controls.QueueLoader;
import app.music.controls.QueueEditClickListener;
import app.music.controls.QueueHintRunnable;
import app.music.controls.QueueListAdapter;
import app.music.controls.QueueSwipeCallback;
import e.k.navigation.open.Marker;
import app.core2.BaseApplication;
import app.accounts.files.FileEntry;
import app.analytics.events.Analytics;
import net.ixrino.NetworkUtils;
import app.actions.browse.MusicDirHandler;
import app.about.utils.ActivityUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MusicQueueFragment extends DirFragment implements Marker {

    public View emptyQueueLayout;

    public int hintPosition;
    public View hintView;
    /**
     * Created when the class loads, so BaseApplication.get() must already return the application
     * by then.
     */
    public static final SharedPreferences queuePrefs = BaseApplication.get().
            getSharedPreferences("music_queue_hint_pref", Context.MODE_PRIVATE);

    @Override
    public DirLoader createLoader() {
        return new QueueLoader();
    }

    /**
     * Does nothing, so removing an account leaves the queue as it is.
     */
    public void onAccountRemoved(String accountId) throws Exception {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArgumentsOrEmpty();
        args.putSerializable("viewMode", DirViewMode.List);
        // queue entries report their position in the queue as timestamp, so this keeps the queue order
        args.putSerializable("fileSort", DirSort.Modified);
        // Ascending order, so the lowest queue slot is listed first.
        args.putBoolean("fileSortReverse", false);
    }

    @Override
    public boolean supportsSorting() {
        // Sorting stays off because the order must follow the queue slots.
        return false;
    }

    @Nullable
    @Override
    public FileEntry getPremiumCardEntry() {
        return null;
    }

    @Override
    public boolean isNavigationUp() {
        return true;
    }

    @Override
    public boolean isIgnoreLocationPrefix() {
        return true;
    }

    public int getEmptyLayoutRes() {
        return R.layout.music_queue_empty_layout;
    }

    @Override
    public boolean isSwipeEnabled() {
        return false;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        // The base handler runs first for every item, and this method returns true whether or not
        // the item was one of the three queue actions.
        super.onMenuItemSelected(item);
        final int id = item.getItemId();
        if (id == R.id.menu_music_clear_playing_queue) {
            // Playback is stopped and the shared playlist emptied before the reload is posted, so
            // the reload sees an empty queue.
            MusicService.hideMediaPlayerUi();
            MusicService.stopAndClear();
            MusicService.playlist.songs.clear();

            // The empty layout is shown at once instead of waiting for the reload.
            if (emptyQueueLayout != null)
                emptyQueueLayout.setVisibility(View.VISIBLE);

            NetworkUtils.runOnUiThread(reloadRunnable);
            NetworkUtils.runOnUiThread(scrollRunnable);
        } else if (id == R.id.menu_music_add_to_queue) {
            openFilePicker();
        } else if (id == R.id.menu_music_share) {
            ArrayList<FileEntry> fileEntries = new ArrayList<>();
            for (Song song : MusicService.playlist.songs) {
                fileEntries.add(song.entry);
            }
            // More than 50 entries shows a toast and returns without sharing; exactly 50 is still
            // shared.
            if (fileEntries.size() > 50) {
                Toast.makeText(BaseApplication.get(),
                        BaseApplication.get().getResources().getString(R.string.toast_too_many_files_selected), Toast.LENGTH_SHORT).show();
                return true;
            }
            // In vault mode one analytics event is sent per file, each carrying the whole
            // selection size. For example, three files send three events, each with selection_size
            // 3.
            if (isVaultMode) {
                for (FileEntry fileEntry : fileEntries) {
                    Analytics.sendNamedEventTriple("vault_share_file", "storage", VaultUtils.getStorageLabel(false),
                            "file_extension", fileEntry.getTag2(), "selection_size", fileEntries.size());
                }
            }
            MusicDirHandler.Companion.share(getLifecycleActivity(), fileEntries.toArray(new FileEntry[fileEntries.size()]));
        }
        return true;
    }

    public final void openFilePicker() {
        // Opens a multi-file chooser at the audio library URI, limited to the audio library and
        // filtered with MusicPlayerTryToPlayFilter.
        ChooserArgs picker = DirectoryChooserFragment.createArgs(
                ChooserMode.PickMultipleFiles, LibraryType.audio.uri, false,
                new MusicPlayerTryToPlayFilter(), null);
        picker.libs = Arrays.asList(LibraryType.audio);
        DirectoryChooserFragment
                .newInstance(picker)
                .showFromFragment(this);
    }

    @Override
    public boolean onBackPressed() {
        // If a hint is shown, it is hidden and the activity state is restored from hintPosition
        // before the base handles back.
        if (hintView != null) {
            hintView.setVisibility(View.GONE);
            ActivityUtils.restoreActivityState(hintPosition, getLifecycleActivity());
        }
        return super.onBackPressed();
    }

    @Override
    public void inflateMenu(Menu menu) {
        super.inflateMenu(menu);
        BasicDirFragment.setMenuItemVisible(menu, R.id.menu_paste, false);
        BasicDirFragment.setMenuItemVisible(menu, R.id.menu_find, false);
        BasicDirFragment.setMenuItemVisible(menu, R.id.menu_sort, false);
        BasicDirFragment.setMenuItemVisible(menu, R.id.menu_new_folder, false);
        BasicDirFragment.setMenuItemVisible(menu, R.id.menu_music_add_to_queue, true);
        BasicDirFragment.setMenuItemVisible(menu, R.id.menu_music_clear_playing_queue, true);
        BasicDirFragment.setMenuItemVisible(menu, R.id.menu_music_share, true);
    }

    @Override
    public boolean saveTo(Uri srcFolder, Uri selUri, FileEntry selEntry, String targetUri,
                      String mime, String accId) {
        // The picked entry is wrapped in a MusicQueueEntry and then in a Song, and is passed to
        // insertSong with -1 as the position. The toast then reports a count of 1.
        MusicService.playlist.insertSong(new Song(new MusicQueueEntry(selEntry)), -1);
        Toast.makeText(BaseApplication.get(),
                BaseApplication.get().getResources().
                        getQuantityString(R.plurals.music_player_tracks_added_message, 1, 1), Toast.LENGTH_SHORT)
                .show();
        NetworkUtils.runOnUiThread(reloadRunnable);
        // The hint is posted 500 ms after the reload request, like in onViewCreated and
        // saveEntries.
        BaseApplication.mainHandler.postDelayed(new QueueHintRunnable(this), 500);
        return true;
    }

    @Override
    public boolean shouldShowContextMenu() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View retView = super.onCreateView(inflater, container, savedInstanceState);
        // The queue's empty layout goes into the base's empty view in place of its folder text, and
        // shows while the queue is empty.
        if (emptyView instanceof ViewGroup && retView.findViewById(R.id.music_empty_queue_layout) == null) {
            emptyText.setVisibility(View.GONE);
            inflater.inflate(getEmptyLayoutRes(), (ViewGroup) emptyView, true);
        }
        emptyQueueLayout = retView.findViewById(R.id.music_empty_queue_layout);
        // music_add_to_queue_btn must exist in the returned view, because setOnClickListener is
        // called on the lookup result directly.
        retView.findViewById(R.id.music_add_to_queue_btn).setOnClickListener(new QueueEditClickListener(this));
        // Replaces the base adapter with a QueueListAdapter, and the casts that follow rely on
        // this assignment.
        this.adapter = new QueueListAdapter(getLifecycleActivity(), this,
                this, this.container.getAppBar(), recyclerView);
        recyclerView.setAdapter((QueueListAdapter) adapter);
        // The touch helper is attached to the same recycler view, and its callback works on the
        // queue adapter.
        ItemTouchHelper.Callback callback = new QueueSwipeCallback(getContext(), (QueueListAdapter) this.adapter);
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(recyclerView);
        return retView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Posted on the main handler 500 ms after the view is created.
        BaseApplication.mainHandler.postDelayed(new QueueHintRunnable(this), 500);
    }

    @Override
    public boolean isSearchEnabled() {
        return false;
    }

    @Override
    public boolean saveEntries(FileEntry[] files) {
        // Files are added in array order, each with position -1. An empty array adds nothing but
        // still shows the toast with a count of 0.
        for (FileEntry file: files) {
            MusicService.playlist.insertSong(new Song(new MusicQueueEntry(file)), -1);
        }
        Toast.makeText(BaseApplication.get(),
                BaseApplication.get().getResources().
                getQuantityString(R.plurals.music_player_tracks_added_message, files.length, files.length), Toast.LENGTH_SHORT)
        .show();
        NetworkUtils.runOnUiThread(reloadRunnable);
        BaseApplication.mainHandler.postDelayed(new QueueHintRunnable(this), 500);
        return true;
    }

    @Override
    public boolean onEntryLongClick(@NonNull FileEntry fileEntry, @NonNull View v) {
        // Below Android M the long click gets no vibration. Below O the deprecated duration-only
        // call gives the same 50 ms pulse. The long press belongs to the queue's drag: the row is
        // not selected, which would redraw it and drop the drag.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return false;

        Vibrator mVibrator =((Vibrator) BaseApplication.get()
                .getSystemService(Context.VIBRATOR_SERVICE));
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            mVibrator.vibrate(50);
        } else {
            mVibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
        }

        // Returns false in every case, so the long click is left unconsumed.
        return false;
    }

    @Override
    public List<LocationInfo> getLocations() {
        ArrayList<LocationInfo> entries = new ArrayList<>();
        Uri baseUri = LibraryType.audio.uri;
        // The only breadcrumb is the audio library URI with an empty musicQueue query parameter
        // appended, shown under the queue title.
        Uri musicQueueUri = baseUri.buildUpon().appendQueryParameter("musicQueue", "").build();
        entries.add(new LocationInfo(BaseApplication.get().getString(R.string.music_player_queue_title_v2), musicQueueUri));
        return entries;
    }
}
