/*
 * Builds the entry list for the library shortcuts screen from the values CategoriesHolder passes
 * in. It adds one entry per category with a type, a vault entry when the vault size is positive
 * and the vault is premium, and then an APK entry.
 */
package analyzer.cards;

import android.net.Uri;

import com.fenlerel.analyzer2.AnalyzerCategoryItem;
import com.fenlerel.analyzer2.LibraryShortcutEntry;
import com.fenlerel.fc_common.library.LibraryType;
import com.fenlerel.filemano.R;

import app.ribbon.viewoptions.DirLoader;
import app.ribbon.viewoptions.DirState;
import app.ribbon.viewoptions.LoadResult;
import app.vault.crypto.VaultUtils;
import app.accounts.files.FileEntry;

import java.util.ArrayList;
import java.util.List;

public class LibraryShortcutsLoader extends DirLoader {

	public final List<AnalyzerCategoryItem> categories;
	public final long vaultSize;
	public final long         apkSize;
	public final Uri rootUri;

	public LibraryShortcutsLoader(
			Uri rootUri, List<AnalyzerCategoryItem> categories,
			long vaultSize, long apkSize) {
		this.categories = categories;
		this.rootUri = rootUri;
		this.vaultSize = vaultSize;
		this.apkSize = apkSize;
	}

	@Override
	public LoadResult loadData2(DirState h) {
		ArrayList<FileEntry> ret = new ArrayList<>();

		for (AnalyzerCategoryItem item : categories) {

			// The null-typed item carries the remaining space, which has no library to open, so it
			// is left out.
			if (item.type != null) {
				ret.add(new LibraryShortcutEntry(this.rootUri, item));
			}
		}

		// The vault entry takes no root URI and uses the vault URI instead.
		if(vaultSize > 0 && VaultUtils.isVaultPremium()) {
			ret.add(new LibraryShortcutEntry(
					vaultSize, null, FileEntry.vaultUri, R.string.fc_vault_title, R.drawable.ic_vault_colored));
		}

		// The APK entry is added even when apkSize is 0.
		ret.add(new LibraryShortcutEntry(
				apkSize, rootUri, LibraryType.apk.uri, R.string.apk_folder, R.drawable.ic_apk_colored));


		return new LoadResult(ret);
	}
}
