/*
 * Assembles the entries of the root file-browser screen in a fixed order. First it fills an
 * exclusion set from the storage roots and cloud accounts. Then it adds My Documents, the storage
 * roots, a cloud sign-in entry, the current account and the account entries, then add-cloud, FTP,
 * local network, remote shares and Downloads, each gated by RootFragmentArgs flags. Next the
 * pluggable Populator may add more. Last, the first cloud account not titled My Documents is moved
 * to the top. Most entries are checked against the exclusion set, either by exact match or through
 * isExcludedUri's same-or-child test.
 */
package e.k.p0.p3.rootlisteners;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.libfilemng.entry.FixedPathEntry;
import com.fenlerel.libfilemng.entry.MyDocumentsEntry;
import com.fenlerel.libfilemng.entry.SpecialEntry;
import com.fenlerel.libfilemng.fragment.root.RootFragmentArgs;

import app.core2.BaseApplication;
import app.share.picker.DeviceUtils;
import app.about.OfflineFiles;
import app.cloud.listing.CloudUris;
import app.accounts.files.AccountFileEntry;
import app.accounts.files.FileEntry;
import app.about.utils.ActivityUtils;
import app.prinevan.FileHelpers;
import app.backup.FileManagerUtils;
import app.backup.UriOps;
import app.ribbon.viewoptions.DirLoader;
import app.ribbon.viewoptions.DirState;
import app.ribbon.viewoptions.LoadResult;
import app.files.Locations;
import app.storage.volumes.StorageVolumeManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class RootDirLoader extends DirLoader {
  /**
   * A static hook that runs after the built-in entries are added; replacing it changes every
   * loader instance. DEFAULT forwards to RootListPopulator.
   */
  @NonNull
  public static Populator defaultPopulator = Populator.DEFAULT;


  public RootFragmentArgs args;
  /**
   * One Bundle instance, set in the static block with "xargs-shortcut" true, is assigned as xargs
   * to both the My Documents entry and the Downloads entry.
   */
  public static final Bundle shortcutArgs;

  public RootDirLoader(RootFragmentArgs args) {
    this.args = args;
  }

  @Override
  public LoadResult loadData2(DirState dirState) throws Throwable {

    final List<FileEntry> entries = new ArrayList<>();
    // Receives every URI that args reports as an excluded root. It is filled completely before any
    // entry is added, so all later exclusion checks see the whole set.
    final Set<Uri> rarUris = new HashSet<>();

    FileEntry[] tasks = FileHelpers.getStorageRoots();
    for (FileEntry entry : tasks) {
      args.addIfChildOfExcludedRoot(entry, rarUris);
    }

    List<AccountFileEntry> accountFileEntries = OfflineFiles.listAccounts(true);
    for (FileEntry entry : accountFileEntries) {
      args.addIfChildOfExcludedRoot(entry, rarUris);
    }

    if (args.checkSaveOutsideDrive) {
      throw null;
    }

    Uri myDocumentsUri = args.myDocuments.uri;

    if (args.includeMyDocuments && !isExcludedUri(myDocumentsUri, rarUris)) {

      // A cloud account URI with an empty path, while a user is logged in, is replaced by the root
      // URI of the logged-in account's name.
      boolean accountMissing = UriOps.isCloudAccountUri(myDocumentsUri)
              && BaseApplication.getLoginService().isLoggedIn()
              && TextUtils.isEmpty(myDocumentsUri.getPath());

      if (accountMissing) {
        String cloudAccountName = BaseApplication.getLoginService().getAccountName();
        myDocumentsUri = CloudUris.buildRootUri(cloudAccountName);
      }

      // A cloud root URI gets an empty location line; any other URI gets its joined location
      // names. If the joined names come back null, the My Documents entry is skipped.
      String locationsString =
              CloudUris.isRootUri(myDocumentsUri)
              ? ""
              : Locations.joinLocationNames(UriOps.getLocationInfo2(myDocumentsUri));

      if (locationsString != null) {
        String name = BaseApplication.get().getString(R.string.my_documents);
        BaseEntry ent =
                new MyDocumentsEntry(
                        name,
                        R.drawable.ic_open,
                        myDocumentsUri,
                        locationsString,
                        R.layout.icon_two_list_item);
        // isNotDorleRia returns false whenever its second argument is false, so this entry stays
        // visible.
        ent.setHidden(isNotDorleRia(myDocumentsUri, false));
        ent.xargs = shortcutArgs;
        entries.add(ent);
      }
    }

    for (FileEntry entry : tasks) {

      // This is an exact-match test against the set, not the same-or-child test of isExcludedUri.
      if (rarUris.contains(entry.getUri())) {
        continue;
      }

      Uri uri = entry.getUri();
      String path = uri.getPath();
      boolean isPathExc = StorageVolumeManager.isPathRemovable(path);

      // A removable storage path is listed only when useSdCards is set; non-removable roots are
      // always listed.
      if (args.useSdCards || !isPathExc) {
        entry.setPermissions(R.layout.icon_two_list_item);
        entry.setHidden(false);
        entries.add(entry);
      }
    }

    // This reduces to !onlyLocal || treatDriveAsLocal. For example, with onlyLocal true and
    // treatDriveAsLocal false, it is false, and the sign-in entry is not offered.
    boolean showLoginBtn = !args.onlyLocal || (args.onlyLocal && args.treatDriveAsLocal);
    boolean showCloudEntry =
            showLoginBtn
                    && OfflineFiles.isChatSupported()
                    // The user is not logged in
                    && !BaseApplication.getLoginService().isLoggedIn()
                    && !args.collectExcludedRootUri(rarUris);

    if (showCloudEntry) {

      String name_new = BaseApplication.get().getString(R.string.fenlerel_cloud_title_new);
      UriOps.UriResolver resolver = UriOps.resolver;
      Uri someUri = CloudUris.buildRootUri(null);
      String info = BaseApplication.get().getString(R.string.dorleria_description_fc_v2);

      entries.add(
              new SpecialEntry(
                      name_new,
                      R.drawable.ic_mobidrive,
                      someUri,
                      info,
                      R.layout.icon_two_list_item));
    }


    boolean chatSupported = OfflineFiles.isChatSupported();
    boolean showLoginBtn2 = args.treatDriveAsLocal;
    // Unlike the sign-in entry, this depends only on treatDriveAsLocal, not on onlyLocal. It also
    // requires collectExcludedRootUri to return false.
    boolean showAccountEntry =
            chatSupported
                    && showLoginBtn2
                    && !args.collectExcludedRootUri(rarUris);

    if (showAccountEntry) {
      FileEntry currentAccount = OfflineFiles.getCurrentAccount();
      // getCurrentAccount may return null, for example with no account; then nothing is added.
      if (currentAccount != null) {
        currentAccount.setPermissions(R.layout.icon_two_list_item);
        entries.add(currentAccount);
      }
    }

    if (!this.args.onlyLocal) {
      FileManagerUtils.isAdFree();
      // These are the same account entries that were used to fill rarUris, so an account that is
      // itself an excluded root, or lies under one, is skipped here.
      for (FileEntry entry : accountFileEntries) {

        Uri entryUri = entry.getUri();
        boolean isExcludedUri = isExcludedUri(entryUri, rarUris);
        if (isExcludedUri) {
          continue;
        }

        entry.setPermissions(R.layout.icon_two_list_item);
        Uri cloudUri = entry.getUri();
        // With false as the second argument, isNotDorleRia returns false, so every account entry
        // that gets past the exclusion check is shown.
        boolean notDorleRia = isNotDorleRia(cloudUri, false);
        entry.setHidden(notDorleRia);
        entries.add(entry);
      }

      if (args.includeAddCloud) {
        // add cloud
        Drawable tintDrawable = ActivityUtils.getTintedDrawable(R.drawable.ic_add_cloud_account, -7829368);
        String name_add = BaseApplication.get().getString(R.string.menu_cloud);
        Uri remoteFilesUri = FileEntry.remoteFilesUri;

        FileEntry docs = new SpecialEntry(
                name_add, tintDrawable, remoteFilesUri, null, R.layout.icon_two_list_item);

        entries.add(docs);
      }
    }


    if (!this.args.onlyLocal) {
      FileManagerUtils.isCloudEnabled();

      String name = BaseApplication.get().getString(R.string.menu_ftp);
      Uri ftpUri = FileEntry.ftpUri;

      FileEntry docs = new SpecialEntry(
              name, R.drawable.ic_ftp, ftpUri, null, R.layout.icon_two_list_item , false);

      entries.add(docs);

      // The local-network entry is built unconditionally but added only off Chromebooks. FTP is
      // added whenever onlyLocal is false.
      boolean isNotChromebook = !DeviceUtils.isChromebook();

      String name1 = BaseApplication.get().getString(R.string.local_network);
      Uri smbUri = FileEntry.smbUri;

      FileEntry docs2 = new SpecialEntry(
              name1, R.drawable.ic_local_network, smbUri, null,  R.layout.icon_two_list_item, false);
      if (isNotChromebook) {
        entries.add(docs2);
      }
    }


    if (!this.args.onlyLocal) {
      boolean androidTV = VersionCompatibilityUtils.hasRemovableStorage();
      if (androidTV) {
        String name3 = BaseApplication.get().getString(R.string.remote_shares);
        Uri rsharesUri = FileEntry.rsharesUri;

        FileEntry docs3 = new SpecialEntry(
                name3, R.drawable.ic_remote_shares, rsharesUri, null,  R.layout.icon_two_list_item , false);

        entries.add(docs3);
      }
    }

    FileManagerUtils.isPremiumDisabled();
    // The Downloads entry is added even in onlyLocal mode, unless the public Downloads directory
    // is an excluded root or lies under one.
    final File externalStoragePublicDirectory =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

    Uri fromFile = Uri.fromFile(externalStoragePublicDirectory);

    int defaultFlags = ActivityUtils.defaultFlags;

    String name = BaseApplication.get().getString(R.string.downloads_folder);
    int downloads = R.drawable.ic_downloads_grey;

    FixedPathEntry docs = new FixedPathEntry(fromFile, name,  downloads, null, R.layout.icon_two_list_item);
    docs.setHidden(false);
    docs.xargs = shortcutArgs;

    if (!isExcludedUri(docs.getUri(), rarUris)) {
      entries.add(docs);
    }

    // The populator receives the same list and exclusion set, so anything it appends comes after
    // the built-in entries. It still takes part in the reordering below.
    defaultPopulator.populate(this, this.args, entries, rarUris);

    // Moves the first cloud account entry other than My Documents to the top
    for (int i = 0; i < entries.size(); i++) {
      if (UriOps.isCloudAccountUri(entries.get(i).getUri())) {
        String name2 = entries.get(i)
                .getName();
        String baseAppString = BaseApplication.get().getString(R.string.my_documents);
        if (!baseAppString.equals(name2)) {
          FileEntry entry = entries.get(i);
          entries.remove(i);
          entries.add(0, entry);
          break;
        }
      }
    }

    return new LoadResult(entries);
  }

  /**
   * Any cloud account URI counts as excluded whenever collectExcludedRootUri(null) returns true.
   * Otherwise the URI is excluded when Locations.isSameOrChildOf holds against any member of the
   * set, which means a linear scan. An empty set gives false unless the cloud rule applies.
   */
  public boolean isExcludedUri(Uri uri, @NonNull Set<Uri> rarPaths) {
    RootFragmentArgs rootFragmentArgs = this.args;
    boolean resolved = UriOps.isCloudAccountUri(uri);
    if (resolved && rootFragmentArgs.collectExcludedRootUri(null)) {
      return true;
    }
    Iterator<Uri> itr = rarPaths.iterator();
    while (itr.hasNext()) {
      Uri rarPath = itr.next();
      if (Locations.isSameOrChildOf(rarPath, uri)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns false whenever bool is false; otherwise true unless the authority is "dorleria", and
   * true for a null URI.
   */
  public final boolean isNotDorleRia(Uri parsedUri, boolean bool) {
    if(!bool){
      return false;
    }
    else
    {
      if (parsedUri != null) {
        String auth = parsedUri.getAuthority();
        if ("dorleria".equals(auth)) {
          return false;
        }
      }
    }
    return true;
  }

  static {
    // Runs once when the class loads, so shortcutArgs is ready before any loader attaches it to an
    // entry.
    Bundle bundle = new Bundle();
    shortcutArgs = bundle;
    shortcutArgs.putBoolean("xargs-shortcut" , true);
  }

  /**
   * Extension point that lets more root entries be added after the built-in ones, working on the
   * live list and exclusion set.
   */
  public interface Populator {
    void populate(
            RootDirLoader rootDirLoader,
            RootFragmentArgs rootFragmentArgs,
            List<FileEntry> list,
            @NonNull Set<Uri> set);

    public static final RootDirLoader.Populator DEFAULT =
            new RootDirLoader.Populator() {
              @Override
              public void populate(
                      RootDirLoader rootDirLoader,
                      RootFragmentArgs rootFragmentArgs,
                      List<FileEntry> list,
                      @NonNull Set<Uri> set) {
                RootListPopulator.populate(this, rootDirLoader, rootFragmentArgs, list, set);
              }
            };
  }
}
