/*
 * Static hooks for a chats directory view, each taking the DirFragment delegate first. Nearly all
 * ignore their arguments and give a fixed answer: false for the can, is and most has queries, null
 * for entries, titles by id, subtitles and the empty view, 0 for positions, columns and resources,
 * and empty bodies for lifecycle and menu callbacks. Three derive something: hasSelection reads
 * the selection, getTitle loads a string resource, and createItemDecoration builds a
 * GridSpacingDecoration. No state is kept, so calls may come in any order.
 */
package app.ribbon.viewoptions;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.copypaste.PrivoViaManager;
import com.fenlerel.libfilemng.copypaste.PasteArgs;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.base.DirSelection;
import com.fenlerel.libfilemng.fragment.base.DirViewMode;

import app.accounts.files.FileEntry;
import app.core2.BaseApplication;
import app.share.picker.MouseWheelRecyclerView;

import java.util.List;

/**
 * Holds only static methods and no fields, so no instance is needed.
 */
public final class ChatsFragmentHooks {

    public static boolean canRefresh(DirFragment.DirDelegate dirDelegate) {
        return false;
    }

    /**
     * Both arguments are ignored, so the answer is false even for a non-empty selection.
     */
    public static boolean canDeleteSelection(DirFragment.DirDelegate dirDelegate, DirSelection dirSelection) {
        return false;
    }

    public static boolean canDrag(DirFragment.DirDelegate dirDelegate) {
        return false;
    }

    public static void onPrepareEntryMenu(@NonNull DirFragment.DirDelegate dirDelegate, FileEntry fileEntry, Menu menu) {
        return;
    }


    /**
     * Returns null for every name, position and view mode, and the annotation tells callers to
     * expect null.
     */
    @Nullable
    public static FileEntry createEntry(DirFragment.DirDelegate dirDelegate, String name, int position, DirViewMode dirViewMode) {
        return null;
    }

    /**
     * Always reports position 0, since nothing about the list is read.
     */
    public static int getFirstVisiblePosition(DirFragment.DirDelegate dirDelegate) {
        return 0;
    }

    public static boolean canPaste(DirFragment.DirDelegate dirDelegate) {
        return false;
    }

    /**
     * No id maps to a title here, and null comes back for every id.
     */
    @Nullable
    public static String getTitleForId(DirFragment.DirDelegate dirDelegate, int id) {
        return null;
    }

    public static boolean canFilter(DirFragment.DirDelegate dirDelegate) {
        return false;
    }

    public static void onCreateMenu(DirFragment.DirDelegate dirDelegate, Menu menu) {

    }

    public static void onPrepareMenu(DirFragment.DirDelegate dirDelegate, Menu menu) {

    }

    /**
     * Returns false for every item id and entry.
     */
    public static boolean onEntryMenuItemClicked(DirFragment.DirDelegate dirDelegate, int itemId, FileEntry fileEntry) {
        return false;
    }

    public static void onStop(DirFragment.DirDelegate dirDelegate) {
        return;
    }

    public static void onFragmentStarted(DirFragment.DirDelegate dirDelegate) {

    }

    public static void onUserVisibleChanged(DirFragment.DirDelegate dirDelegate, boolean isVisibleToUser) {

    }

    public static void onAttachActivity(DirFragment.DirDelegate dirDelegate, Activity activity) {

    }

    public static void onActivityResult(DirFragment.DirDelegate dirDelegate, int requestCode, int resultCode, Intent intent) {

    }

    public static void setAttachListener(DirFragment.DirDelegate dirDelegate, final DirState aDirState) {

    }

    public static void onViewCreated(DirFragment.DirDelegate dirDelegate, View view) {

    }

    public static void onDestroyView(DirFragment.DirDelegate dirDelegate) {
        return;
    }

    public static boolean hasMoreItems(DirFragment.DirDelegate dirDelegate) {
        return false;
    }

    public static boolean isAppBarVisible(DirFragment.DirDelegate dirDelegate) {
        return false;
    }

    /**
     * The only query that reads its input: true when the selection has at least one item, false
     * when empty. isEmpty is called directly, so a null selection throws NullPointerException.
     */
    public static boolean hasSelection(DirFragment.DirDelegate dirDelegate, DirSelection dirSelection) {
        return !dirSelection.isEmpty();
    }

    /**
     * Returns 0 whatever the delegate.
     */
    public static int getColumnCount(DirFragment.DirDelegate dirDelegate) {
        return 0;
    }

    public static boolean hasHeader(DirFragment.DirDelegate dirDelegate) {
        return false;
    }

    public static View getEmptyView(DirFragment.DirDelegate dirDelegate) {
        return null;
    }

    public static boolean canHandleEntry(@NonNull DirFragment.DirDelegate baseDirDelegate, FileEntry entry) {
        return false;
    }

    /**
     * The loaded list and the other arguments are not inspected.
     */
    public static void onEntriesLoaded(DirFragment.DirDelegate dirDelegate, List list, DirViewMode dirViewMode, int i, boolean z) {
        return;
    }

    /**
     * Builds a new decoration on each call, so each result has its own Paint and no instance is
     * shared between lists.
     */
    public static RecyclerView.ItemDecoration createItemDecoration(DirFragment.DirDelegate dirDelegate) {
        return new GridSpacingDecoration();
    }

    public static boolean canSearch(DirFragment.DirDelegate dirDelegate) {
        return false;
    }

    /**
     * Returns false for every item id.
     */
    public static boolean onMenuItemSelected(@IdRes final DirFragment.DirDelegate dirDelegate, final int itemId) {
        return false;
    }

    public static void onConfigurationChanged(DirFragment.DirDelegate dirDelegate, final Configuration configuration) {
    }

    public static void onCreateState(@NonNull DirFragment.DirDelegate dirDelegate, @NonNull FileEntry fileEntry, Bundle bundle) {

    }

    public static void onBeforeRefresh(DirFragment.DirDelegate dirDelegate) {

    }

    @Nullable
    public static String getSubtitle(DirFragment.DirDelegate dirDelegate) {
        return null;
    }

    /**
     * No uri is claimed: false for any uri, including null.
     */
    public static boolean canOpenUri(final DirFragment.DirDelegate dirDelegate, final Uri uri) {
        return false;
    }

    public static void onSelectionChanged(@NonNull DirFragment.DirDelegate dirDelegate, LoadResult loadResult) {

    }

    /**
     * 0 is never a valid Android resource id, so this names no menu resource.
     */
    public static int getMenuRes(final DirFragment.DirDelegate dirDelegate) {
        return 0;
    }

    /**
     * Same as getMenuRes: 0 names no layout.
     */
    @LayoutRes
    public static int getLayoutRes(final DirFragment.DirDelegate dirDelegate) {
        return 0;
    }

    public static boolean canSelectAll(final DirFragment.DirDelegate dirDelegate) {
        return false;
    }

    public static void onViewModeChanged(final DirFragment.DirDelegate dirDelegate, MouseWheelRecyclerView mouseWheelRecyclerView, final DirViewMode dirViewMode) {

    }

    /**
     * The uri is ignored, so every location gets the same localized title. It is read through the
     * BaseApplication singleton, which must be set up before this runs.
     */
    public static String getTitle(@NonNull DirFragment.DirDelegate baseDirDelegate, Uri uri) {
        return BaseApplication.get().getString(R.string.chats_fragment_title);
    }

    public static void onItemsInserted(DirFragment.DirDelegate dirDelegate, List list, final int i) {

    }

    /**
     * The operation type, result, list and paste arguments are all ignored.
     */
    public static void onTaskFinished(DirFragment.DirDelegate dirDelegate, PrivoViaManager.OpType opType, PrivoViaManager.OpResult opResult, List list, PasteArgs pasteArgs) {

    }

}
