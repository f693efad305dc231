/*
 * Implements every DirFragment.DirDelegate hook by calling the interface default through
 * DirDelegate.super, so a DirFragment that uses this delegate behaves exactly as the interface
 * defaults dictate. Return values and arguments pass through unchanged, and no hook adds work
 * before or after the default. The class also extends OneShotResult, holds the fragment it was
 * built for, and exposes a shared Companion instance. To change one behaviour, override that hook
 * in a subclass and leave the others untouched.
 */
package app.dir.actions;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.libfilemng.copypaste.PrivoViaManager;
import com.fenlerel.libfilemng.copypaste.PasteArgs;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.base.DirSelection;
import com.fenlerel.libfilemng.fragment.base.DirViewMode;

import app.accounts.files.FileEntry;
import app.ribbon.viewoptions.OneShotResult;
import app.share.picker.MouseWheelRecyclerView;

import java.util.List;

/*
  Forwards every DirFragment.DirDelegate hook to its default implementation.
*/
public class DirFragmentActions extends OneShotResult implements DirFragment.DirDelegate {
    /**
     * Final and set once at construction, so each delegate stays bound to the one fragment it was
     * created with.
     */
    public final DirFragment fragment;

    /**
     * super() runs the no-argument OneShotResult constructor before the fragment is stored.
     */
    public DirFragmentActions (DirFragment f) {
        super();
        fragment = f;
    }

    /**
     * One shared instance of the empty nested class, created when this class is loaded.
     */
    public static final Companion Companion = new Companion();

    @Override
    public String getTitleForUri(Uri uri) {
        // Every hook calls the interface default. Overriding a
        // single method here replaces the default for that hook only.
        return DirFragment.DirDelegate.super.getTitleForUri(uri);
    }

    @Override
    public void setViewMode(MouseWheelRecyclerView recycler, DirViewMode mode) {
        DirFragment.DirDelegate.super.setViewMode(recycler, mode);
    }

    @Override
    public boolean canGoUp() {
        return DirFragment.DirDelegate.super.canGoUp();
    }

    /**
     * Name, type and view mode reach the default unchanged, so the entry found, or a null, comes
     * from there.
     */
    @Override
    public FileEntry findFile(String name, int type, DirViewMode mode) {
        return DirFragment.DirDelegate.super.findFile(name, type, mode);
    }

    @Override
    public boolean isSearchable() {
        return DirFragment.DirDelegate.super.isSearchable();
    }

    @Override
    public boolean isReadOnly() {
        return DirFragment.DirDelegate.super.isReadOnly();
    }

    @Override
    public int getColumnCount() {
        return DirFragment.DirDelegate.super.getColumnCount();
    }

    @Override
    public void restoreState(FileEntry entry, Bundle bundle) {
        DirFragment.DirDelegate.super.restoreState(entry, bundle);
    }

    @Override
    public RecyclerView.ItemDecoration getItemDecoration() {
        return DirFragment.DirDelegate.super.getItemDecoration();
    }

    @Override
    public void reload() {
        DirFragment.DirDelegate.super.reload();
    }

    @Override
    public void prepareMenu(Menu menu) {
        DirFragment.DirDelegate.super.prepareMenu(menu);
    }

    @Override
    public int getSortMode() {
        return DirFragment.DirDelegate.super.getSortMode();
    }

    /**
     * The raw List and the position go on unchecked; this signature does not fix the element type.
     */
    @Override
    public void onItemsChanged(List list, int position) {
        DirFragment.DirDelegate.super.onItemsChanged(list, position);
    }

    @Override
    public boolean canOpenUri(Uri uri) {
        return DirFragment.DirDelegate.super.canOpenUri(uri);
    }

    /**
     * The default's boolean is returned as is, so whether a selection change is accepted is
     * decided there.
     */
    @Override
    public boolean onSelectionChanged(DirSelection selection) {
        return DirFragment.DirDelegate.super.onSelectionChanged(selection);
    }

    @Override
    public boolean isLoading() {
        return DirFragment.DirDelegate.super.isLoading();
    }

    @Override
    public String getItemName(int position) {
        return DirFragment.DirDelegate.super.getItemName(position);
    }

    @Override
    public int getViewModeIndex() {
        return DirFragment.DirDelegate.super.getViewModeIndex();
    }

    @Override
    public void refresh() {
        DirFragment.DirDelegate.super.refresh();
    }

    /**
     * All four arguments of the finished task are passed in the order received, with no check of
     * the result.
     */
    @Override
    public void onTaskFinished(PrivoViaManager.OpType type, PrivoViaManager.OpResult result, List list, PasteArgs args) {
        DirFragment.DirDelegate.super.onTaskFinished(type, result, list, args);
    }

    @Override
    public boolean isPickerMode() {
        return DirFragment.DirDelegate.super.isPickerMode();
    }

    @Override
    public void updateUi() {
        DirFragment.DirDelegate.super.updateUi();
    }

    @Override
    public String getTitle() {
        return DirFragment.DirDelegate.super.getTitle();
    }

    /**
     * The list, mode, position and flag are passed in the same order the default declares them.
     */
    @Override
    public void showEntries(List list, DirViewMode mode, int position, boolean flag) {
        DirFragment.DirDelegate.super.showEntries(list, mode, position, flag);
    }

    /**
     * Whether a selection is allowed is decided entirely by the default.
     */
    @Override
    public boolean canSelect(DirSelection selection) {
        return DirFragment.DirDelegate.super.canSelect(selection);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request and result codes are passed through untouched, so any matching on them happens
        // in the interface defaults.
        DirFragment.DirDelegate.super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public int getLayoutId() {
        return DirFragment.DirDelegate.super.getLayoutId();
    }

    @Override
    public View getHeaderView() {
        return DirFragment.DirDelegate.super.getHeaderView();
    }

    @Override
    public void bindHeaderView(View view) {
        DirFragment.DirDelegate.super.bindHeaderView(view);
    }

    /**
     * Has no members; only the static Companion field above refers to it.
     */
    public static final class Companion {
    }
}
