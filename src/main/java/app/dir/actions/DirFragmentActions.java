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
import app.core.backup.ribbon.viewoptions.DirDelegateDefaults;
import app.ribbon.viewoptions.OneShotResult;
import app.share.picker.MouseWheelRecyclerView;

import java.util.List;

/*
  Forwards every DirFragment.DirDelegate hook to its default implementation.
*/
public class DirFragmentActions extends OneShotResult implements DirFragment.DirDelegate {
    /**
     * The fragment this delegate serves. The field is final, so each instance is tied to exactly
     * one fragment.
     */
    public final DirFragment fragment;

    public DirFragmentActions (DirFragment f) {
        super();
        fragment = f;
    }

    /**
     * A single static instance, created when the class loads. Companion declares no members.
     */
    public static final Companion Companion = new Companion();

    @Override
    public String getTitleForUri(Uri uri) {
        // Every hook passes this delegate, not the fragment, to DirDelegateDefaults. Overriding a
        // single method here replaces the default for that hook only.
        return DirDelegateDefaults.getTitleForUri(this, uri);
    }

    @Override
    public void setViewMode(MouseWheelRecyclerView recycler, DirViewMode mode) {
        DirDelegateDefaults.setViewMode(this, recycler, mode);
    }

    @Override
    public boolean canGoUp() {
        return DirDelegateDefaults.canGoUp(this);
    }

    @Override
    public FileEntry findFile(String name, int type, DirViewMode mode) {
        return DirDelegateDefaults.findFile(this, name, type, mode);
    }

    @Override
    public boolean isSearchable() {
        return DirDelegateDefaults.isSearchable(this);
    }

    @Override
    public boolean isReadOnly() {
        return DirDelegateDefaults.isReadOnly(this);
    }

    @Override
    public int getColumnCount() {
        return DirDelegateDefaults.getColumnCount(this);
    }

    @Override
    public void restoreState(FileEntry entry, Bundle bundle) {
        DirDelegateDefaults.restoreState(this, entry, bundle);
    }

    @Override
    public RecyclerView.ItemDecoration getItemDecoration() {
        return DirDelegateDefaults.getItemDecoration(this);
    }

    @Override
    public void reload() {
        DirDelegateDefaults.reload(this);
    }

    @Override
    public void prepareMenu(Menu menu) {
        DirDelegateDefaults.prepareMenu(this, menu);
    }

    @Override
    public int getSortMode() {
        return DirDelegateDefaults.getSortMode(this);
    }

    @Override
    public void onItemsChanged(List list, int position) {
        // The list is a raw List, so its element type is not checked at compile time before it is
        // forwarded.
        DirDelegateDefaults.onItemsChanged(this, list, position);
    }

    @Override
    public boolean canOpenUri(Uri uri) {
        return DirDelegateDefaults.canOpenUri(this, uri);
    }

    @Override
    public boolean onSelectionChanged(DirSelection selection) {
        return DirDelegateDefaults.onSelectionChanged(this, selection);
    }

    @Override
    public boolean isLoading() {
        return DirDelegateDefaults.isLoading(this);
    }

    @Override
    public String getItemName(int position) {
        return DirDelegateDefaults.getItemName(this, position);
    }

    @Override
    public int getViewModeIndex() {
        return DirDelegateDefaults.getViewModeIndex(this);
    }

    @Override
    public void refresh() {
        DirDelegateDefaults.refresh(this);
    }

    @Override
    public void onTaskFinished(PrivoViaManager.OpType type, PrivoViaManager.OpResult result, List list, PasteArgs args) {
        // Receives the operation type, result, affected entries and paste arguments of a finished
        // modal task, all forwarded unchanged.
        DirDelegateDefaults.onTaskFinished(this, type, result, list, args);
    }

    @Override
    public boolean isPickerMode() {
        return DirDelegateDefaults.isPickerMode(this);
    }

    @Override
    public void updateUi() {
        DirDelegateDefaults.updateUi(this);
    }

    @Override
    public String getTitle() {
        return DirDelegateDefaults.getTitle(this);
    }

    @Override
    public void showEntries(List list, DirViewMode mode, int position, boolean flag) {
        DirDelegateDefaults.showEntries(this, list, mode, position, flag);
    }

    @Override
    public boolean canSelect(DirSelection selection) {
        return DirDelegateDefaults.canSelect(this, selection);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request and result codes are passed through untouched, so any matching on them happens
        // in the defaults.
        DirDelegateDefaults.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public int getLayoutId() {
        return DirDelegateDefaults.getLayoutId(this);
    }

    @Override
    public View getHeaderView() {
        return DirDelegateDefaults.getHeaderView(this);
    }

    @Override
    public void bindHeaderView(View view) {
        DirDelegateDefaults.bindHeaderView(this, view);
    }

    /**
     * Has no members. Only the static Companion field refers to it.
     */
    public static final class Companion {
    }
}
