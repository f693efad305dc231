/*
 * Shows the trash bin as a directory view, backed by a TrashItemsLoader, with a TrashManager
 * created on each attach. From the menu the user can empty the trash after a confirmation dialog,
 * restore everything or restore the selection. Single entries can be deleted, restored or shown
 * with properties at their original location. Restores need the TRASH_RESTORE premium feature and
 * a granted storage permission, and the content is reloaded after each operation. Item clicks
 * select entries unless the user is premium and the entry is neither a root nor an archive entry.
 */
package com.fenlerel.libfilemng.fragment.trash;

import android.app.Activity;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.libfilemng.entry.TrashFileEntry;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.BasicDirFragment;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.dialog.DeleteConfirmationDialog;
import com.fenlerel.office.exceptions.CanceledException;
import com.fenlerel.office.filesList.FileAlreadyExistsException;
import com.fenlerel.registration2.types.PremiumFeatures;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;

import app.core.PermissionCallback;
import app.core2.BaseApplication;
import app.billing.purchase.LicenseManager;
import app.ribbon.viewoptions.DirLoader;
import trash.actions.TrashEmptyClickListener;
import trash.actions.TrashEmptyConfirmListener;
import trash.actions.TrashItemsLoader;
import e.k.p0.trash.TrashManager;
import com.fenlerel.office.util.DialogUtils;
import app.accounts.files.FileEntry;
import app.errors.ErrorUtils;
import net.ixrino.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TrashFragment extends DirFragment {
	/**
	 * Created in onAttach; all emptying, restoring and original-location lookups go through it.
	 */
	public TrashManager trashManager;

	@Override
	public void deleteSelectedEntries() {
		FileEntry[] entries = getSelectedEntries();
		// The selected entries go to the container's task manager with the current uri; the reload
		// runs right after handing them over.
		container.getTaskManager().deleteEntries(entries, getUri2(), false, this);
		reloadContent();
	}

	@Override
	public boolean onMenuItemSelected(MenuItem menuItem) {
		int itemId = menuItem.getItemId();
		if (itemId == R.id.menu_trash_empty) {
			FragmentActivity activity = getLifecycleActivity();
			DeleteConfirmationDialog.Callback callback = new DeleteConfirmationDialog.Callback() {
				@Override
				public void onCancelled() {
				}

				@Override
				public void onConfirmed() {
					try {
						// A CanceledException is swallowed, and the reload below still runs.
						trashManager.emptyTrash(new DefaultOperationListener());
					} catch (CanceledException unused) {
					}
					reloadContent();
					NetworkUtils.runOnUiThread(reloadRunnable);
				}
			};

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
			DeleteConfirmationDialog dlg = new DeleteConfirmationDialog(alertDialogBuilder.getContext(), callback, "", R.string.confirm_trash_empty_msg);
			DialogUtils.showDialog(DeleteConfirmationDialog.buildDialog(alertDialogBuilder, dlg, R.string.delete));

		} else if (itemId == R.id.menu_trash_restore_all) {
			// Restore-all runs only with the premium feature; the storage permission result then
			// goes to TrashEmptyConfirmListener.
			if (PremiumFeatures.isAvailable(getLifecycleActivity(), PremiumFeatures.TRASH_RESTORE)) {
				TrashEmptyConfirmListener listener = new TrashEmptyConfirmListener(this);
				CommonUtils.requestPermission(getLifecycleActivity(), "android.permission.WRITE_EXTERNAL_STORAGE", 0, listener);
			}
		} else if (itemId == R.id.menu_trash_restore_selected) {
			restoreSelected();
		} else {
			return super.onMenuItemSelected(menuItem);
		}
		return true;
	}

	@Override
	public List<LocationInfo> getLocations() {
		List<LocationInfo> list = new ArrayList<>(1);
		list.add(new LocationInfo(
			BaseApplication.get().getString(R.string.trash_bin),
			FileEntry.trashUri));
		return list;
	}

	public void restoreSelected() {
		// Restoring the selection goes ahead with the feature available or with the premium
		// overlay.
		if (!PremiumFeatures.isAvailable(getLifecycleActivity(), PremiumFeatures.TRASH_RESTORE) && !VersionCompatibilityUtils.isPremiumOverlay())
			return;
		final PermissionCallback permCb = new PermissionCallback() {
			@Override
			public void handleResult(boolean z) {
				if (!z) {
					return;
				}
				// reloadContent runs only after a successful restore. reloadRunnable is posted after
				// success or failure.
				try {
					// reloadContent runs only if restoreFromTrash returns normally; either caught
					// exception is shown to the user instead.
					trashManager.restoreFromTrash(getSelectedEntries(), new DefaultOperationListener());
					reloadContent();
				} catch (FileAlreadyExistsException e) {
					ErrorUtils.showThrowable(getLifecycleActivity(), e, null);
				} catch (CanceledException e2) {
					ErrorUtils.showThrowable(getLifecycleActivity(), e2, null);
				}
				NetworkUtils.runOnUiThread(reloadRunnable);
			}
		};
		// Request code 0; the callback above restores only when the permission is granted.
		CommonUtils.requestPermission(getLifecycleActivity(), "android.permission.WRITE_EXTERNAL_STORAGE", 0, permCb);
	}

	@Override
	public String resolveName(String str, String str2) {
		// The same fixed name is returned for any arguments.
		return "Trash";
	}

	@Override
	public void setupMoveButtons() {
		super.setupMoveButtons();
		// Hosts without a primary button (the browser) have nothing to relabel.
		if (container.getPrimaryButton() == null)
			return;
		// The primary button becomes a restore button whose clicks go to TrashEmptyClickListener.
		container.getPrimaryButton().setText(BaseApplication.get().getResources().getString(R.string.trash_restore));
		container.getPrimaryButton().setOnClickListener(new TrashEmptyClickListener(this));
	}

	@Override
	public boolean isAnalyzerEnabled() {
		return true;
	}

	@Override
	public boolean onItemClick(@NonNull FileEntry fileEntry, @NonNull View view) {
		// Premium users open non-root, non-archive entries through the base class; every other
		// click toggles selection and posts scrollRunnable.
		if (LicenseManager.getInstance().isPremium() && !fileEntry.isRoot() && !BaseEntry.isArchiveEntry(fileEntry)) {
			return super.onItemClick(fileEntry, view);
		}
		toggleSelection(fileEntry);
		NetworkUtils.runOnUiThread(scrollRunnable);
		return true;
	}

	@Override
	public boolean supportsSorting() {
		return false;
	}

	@Override
	public boolean isReadOnly() {
		return false;
	}

	@Override
	public void inflateMenu(Menu menu) {
		super.inflateMenu(menu);
		BasicDirFragment.setMenuItemVisible(menu, R.id.menu_new_folder, false);
		BasicDirFragment.setMenuItemVisible(menu, R.id.compress, false);
		BasicDirFragment.setMenuItemVisible(menu, R.id.create_shortcut, false);
		BasicDirFragment.setMenuItemVisible(menu, R.id.menu_delete, false);
		// With nothing selected, empty and restore-all are offered; with a selection, restore-selected.
		BasicDirFragment.setMenuItemVisible(menu, R.id.menu_trash_empty, selection.isEmpty());
		BasicDirFragment.setMenuItemVisible(menu, R.id.menu_trash_restore_all, selection.isEmpty());
		BasicDirFragment.setMenuItemVisible(menu, R.id.menu_trash_restore_selected, !selection.isEmpty());
		// The double negation equals selection.isEmpty(): with nothing selected, copy and cut are
		// hidden; otherwise paste is hidden.
		if (!!selection.isEmpty()) {
			BasicDirFragment.setMenuItemVisible(menu, R.id.menu_copy, false);
			BasicDirFragment.setMenuItemVisible(menu, R.id.menu_cut, false);
			return;
		}
		BasicDirFragment.setMenuItemVisible(menu, R.id.menu_paste, false);
	}

	@Override
	public boolean onOptionsItemSelected2(MenuItem menuItem, final FileEntry fileEntry) {

		if (menuItem.getItemId() == R.id.delete) {
			// A single entry is deleted through the task manager with the current uri, as in
			// deleteSelectedEntries.
			container.getTaskManager().deleteEntries(new FileEntry[]{fileEntry}, getUri2(), false, this);
		} else if (menuItem.getItemId() == R.id.restore_item) {
			// Without the feature the item still counts as handled, but nothing is restored.
			if (!PremiumFeatures.isAvailable(getLifecycleActivity(), PremiumFeatures.TRASH_RESTORE))
				return true;
			PermissionCallback permCb = new PermissionCallback() {

				@Override
				public void handleResult(boolean succeded) {
					if (!succeded)
						return;
					try {
						trashManager.restoreFromTrash(new FileEntry[]{fileEntry}, new DefaultOperationListener());
					} catch (FileAlreadyExistsException e) {
						ErrorUtils.showThrowable(getLifecycleActivity(), e, null);
					} catch (CanceledException e2) {
						ErrorUtils.showThrowable(getLifecycleActivity(), e2, null);
					}
					// reloadRunnable is posted after success or failure; this path does not call
					// reloadContent.
					NetworkUtils.runOnUiThread(reloadRunnable);
				}
			};
			CommonUtils.requestPermission(getLifecycleActivity(), "android.permission.WRITE_EXTERNAL_STORAGE", 0, permCb);
		} else if (menuItem.getItemId() == R.id.properties) {
			List<TrashFileEntry> arrayList = new ArrayList<>();
			// The cast requires a TrashFileEntry; the one-element list gives one original
			// location, read back with get(0).
			arrayList.add((TrashFileEntry) fileEntry);
			List<String> originalLocations = trashManager.getOriginalLocations(arrayList);
			String origLocation = originalLocations.get(0);
			List<Uri> uris = Arrays.asList(toUris(getTargetEntries(fileEntry)));
			// The properties dialog targets a file uri built from the entry's original path, not
			// its place in the trash.
			DirFragment.createPropertiesDialog(fileEntry, menuItem.getItemId(), Uri.fromFile(new File(origLocation)), null, uris).showFromFragment(this);
		} else {
			return super.onOptionsItemSelected2(menuItem, fileEntry);
		}
		return true;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Each attach makes a new manager.
		trashManager = new TrashManager();
	}

	@Override
	public DirLoader createLoader() {
		return new TrashItemsLoader();
	}

	@Override
	public void openEntryDefault(FileEntry fileEntry) {
	}

	@Override
	public void applySingleEntryMenu(FileEntry fileEntry, Menu menu) {
		super.applySingleEntryMenu(fileEntry, menu);
		BasicDirFragment.setMenuItemVisible(menu, R.id.add_bookmark, false);
		BasicDirFragment.setMenuItemVisible(menu, R.id.compress, false);
		BasicDirFragment.setMenuItemVisible(menu, R.id.copy, false);
		BasicDirFragment.setMenuItemVisible(menu, R.id.move, false);
		BasicDirFragment.setMenuItemVisible(menu, R.id.move_to_vault, false);
		BasicDirFragment.setMenuItemVisible(menu, R.id.unzip, false);
		BasicDirFragment.setMenuItemVisible(menu, R.id.delete_bookmark, false);
		// Restore is forced visible for a single entry.
		BasicDirFragment.setMenuItemVisible(menu, R.id.restore_item, true);
		BasicDirFragment.setMenuItemVisible(menu, R.id.share, false);
		BasicDirFragment.setMenuItemVisible(menu, R.id.set_as_wallpaper, false);
		BasicDirFragment.setMenuItemVisible(menu, R.id.create_shortcut, false);
	}

	@Override
	public void applyMultiSelectMenu(Menu menu) {
		super.applyMultiSelectMenu(menu);
		BasicDirFragment.setMenuItemVisible(menu, R.id.compress, false);
		BasicDirFragment.setMenuItemVisible(menu, R.id.move, false);
		BasicDirFragment.setMenuItemVisible(menu, R.id.share, false);
		BasicDirFragment.setMenuItemVisible(menu, R.id.move_to_vault, false);
		BasicDirFragment.setMenuItemVisible(menu, R.id.add_bookmark, false);
		BasicDirFragment.setMenuItemVisible(menu, R.id.delete_bookmark, false);
	}

	@Override
	public void createFolder(String name) throws Exception {
		// Folders cannot be created here; the message names the trash bin.
		throw new UnsupportedOperationException("Create new folder in "
				+ getLifecycleActivity().getString(R.string.trash_bin));
	}

	/**
	 * Passed to every emptyTrash and restoreFromTrash call in this fragment; it declares no
	 * members of its own.
	 */
	public static class DefaultOperationListener implements TrashManager.Progress {
	}

	@Override
	public boolean isRootLevel() {
		return false;
	}
}
