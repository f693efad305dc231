/*
 * Runs the file browser screen: a navigation-drawer activity whose content container shows one
 * fragment per location, and which reacts to launch intents, deep links, login events and fragment
 * callbacks. Incoming intents go from onCreate or onNewIntent through handleDeepLink,
 * handleAppLink and handleIntent, and end in openUri, openUriLegacy and showFragment, which swap
 * the content fragment and its back stack. Fragments then report their location through
 * setBreadcrumbs and applyLocation, which bind the breadcrumbs, drawer selection, toolbar menus
 * and floating action button to the fragment shown. Dialogs and promotions share one queue,
 * pendingTasks, which runNextTask shows one at a time under the taskRunning flag; refreshUi can
 * hold that queue while a link is being resolved. Concrete screens subclass it and supply the
 * abstract parts, such as the home URI, the toolbar controller, the theme and the login-based
 * opening.
 */
package app.backup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Parcelable;
import android.os.TransactionTooLargeException;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.util.ObjectsCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.facebook.FacebookSdk;
import com.facebook.applinks.AppLinkData;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.fenlerel.analyzer2.AnalyzerFragment;
import com.fenlerel.android.ads.AdLogic;
import com.fenlerel.android.ui.BreadCrumbs;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.android.ui.fab.MSFloatingActionsMenu;
import com.fenlerel.android.ui.modaltaskservice.PrivoViaProgressActivity;
import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.debug.DebugFlags;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.FilesystemManager;
import com.fenlerel.libfilemng.PreferencesFragment;
import com.fenlerel.libfilemng.StorageRootConvertOp;
import com.fenlerel.libfilemng.copypaste.PrivoViaServiceImpl;
import com.fenlerel.libfilemng.copypaste.PasteArgs;
import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.libfilemng.filters.AllFilesFilter;
import com.fenlerel.libfilemng.filters.AudioFilesFilter;
import com.fenlerel.libfilemng.filters.DocumentsFilter;
import com.fenlerel.libfilemng.filters.FileExtFilter;
import com.fenlerel.libfilemng.filters.ImageFilesFilter;
import com.fenlerel.libfilemng.filters.VideoFilesFilter;
import com.fenlerel.libfilemng.fragment.DummyFragment;
import com.fenlerel.libfilemng.fragment.LocalSearchEditText;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.BasicDirFragment;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.base.DirViewMode;
import com.fenlerel.libfilemng.fragment.chats.ChatsFragment;
import com.fenlerel.libfilemng.fragment.chooser.ChooserMode;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragment;
import com.fenlerel.libfilemng.fragment.dialog.NameDialogFragment;
import com.fenlerel.libfilemng.fragment.dialog.OpenAsDialog;
import com.fenlerel.libfilemng.safpermrequest.FolderAndEntriesSafOp;
import com.fenlerel.libfilemng.safpermrequest.SafStatus;
import com.fenlerel.libfilemng.util.GoPremiumPopupDialog;
import com.fenlerel.login.ILogin;
import com.fenlerel.login.LifecycleLoginListener;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.office.Component;
import com.fenlerel.office.FileClipboard;
import com.fenlerel.office.FileSaver;
import com.fenlerel.office.chat.AvatarView;
import com.fenlerel.office.chat.ChatBundle;
import com.fenlerel.office.chat.MessagesActivity;
import com.fenlerel.office.chat.pending.PendingEventsIntentService;
import com.fenlerel.office.exceptions.BackupError;
import com.fenlerel.office.monetization.EngagementNotification;
import com.fenlerel.office.onlineDocs.AccountType;
import com.fenlerel.office.onlineDocs.accounts.BaseAccount;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;
import com.fenlerel.updatemanager.DirUpdateManager;
import com.fenlerel.util.LifecycleReceiver;
import com.fenlerel.util.StartCall;

import app.core.PermissionCallback;
import app.anon.ActionDialog;
import app.anon.DeepLinkSettings;
import app.anon.HuaweiBulletinInitializer;
import e.k.p0.badge.BadgeHelper;
import app.navdrawer.DrawerController;
import app.backup.drawer.DrawerTrace;
import app.navdrawer.NavDrawerActivity;
import e.k.navigation.open.ContextMenuHandler;
import e.k.navigation.open.DirFragmentOpener;
import e.k.navigation.open.FileBrowserHost;
import e.k.navigation.open.FragmentHelper;
import e.k.navigation.open.FragmentHost;
import e.k.navigation.open.ShortcutOpener;
import e.k.navigation.open.KeyItem;
import e.k.navigation.open.VaultMenuHost;
import app.backup.host.chooser.ChooserHost;
import e.k.navigation.open.FileFilterHost.FileFilterListener;
import e.k.navigation.open.MenuHost.MenuActionListener;
import app.files.saf.SafFiles;
import app.files.misc.FileMenuHandler;
import app.vault.crypto.VaultUtils;
import app.vault.crypto.VaultState;
import app.billing.ActionDialogHelper;
import app.billing.purchase.LicenseChangeReceiver;
import app.core2.BaseApplication;
import app.core2.PermissionResultRegistrar;
import app.core.StorageLocations;
import app.ads.AdEventListener;
import app.ads.AdUtils;
import app.ads.SmartAdBannerLayout;
import app.share.picker.ViewUtils;
import ui.fab.anchor.FabMenuListener;
import ui.fab.anchor.MenuCallbackForwarder;
import ui.fab.anchor.OverflowClickListener;
import ui.fab.anchor.FabOverflowController;
import app.library.LibraryUris;
import app.login.ApiCallback;
import app.login.LoginDialogHelper;
import app.login.PrefUtils;
import app.about.ExpiredPremiumDialog;
import app.about.IntentFactory;
import app.about.OfflineFiles;
import app.actions.OverlayManager;
import app.about.PremiumExpiredDialog;
import app.about.Refreshable;
import app.about.Restrictions;
import app.about.RestrictionsReceiver;
import app.about.SubscriptionExpiredDialog;
import app.analytics.events.Analytics;
import app.analytics.events.FirebaseEvent;
import app.chat.ChatHelper;
import app.chat.ChatPropertiesDialog;
import app.chat.UnreadCountListener;
import app.chat.UnseenEventsManager;
import app.chat.groups.GroupsConfigLoader;
import app.chat.groups.GroupsConfigurationManager;
import app.chat.pending.PendingChatCallbacks;
import app.versions.conflict.SendMessageTask;
import app.versions.conflict.VersionsClickListener;
import app.versions.conflict.VersionsDismissListener;
import app.cloud.listing.CloudUris;
import cloud.zalneren.tasks.LoginPopupGuard;
import app.accounts.files.AccountFileEntry;
import app.accounts.files.FileEntry;
import app.errors.ErrorUtils;
import app.eula.EulaUtils;
import app.iap.web.PurchaseHelper;
import app.logging.Logger2;
import e.k.x0.notification.ScreenGoPremiumPromotion;
import agitation.AgitationBar;
import agitation.AgitationBarController;
import app.about.utils.ActivityUtils;
import com.fenlerel.office.util.DialogUtils;
import app.prinevan.FileHelpers;
import app.overlay.api.OverlayConfig;
import prefs.sync.PrefsUtil;
import app.ratedialog.RateDialog;
import app.tags.TagManager;
import app.tasks.BgThread;
import app.tasks.ResultTask;
import app.files.FileUtils2;
import app.files.Locations;
import app.files.BroadcastRegistrar;
import app.files.PermissionUtils;
import app.files.RunnableIntentAction;
import app.files.TypefaceUtils;
import app.web.BackPressListener;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;

/**
 * The many interfaces let fragments, dialogs, receivers and helpers reach the browser through this
 * one activity; much of that surface is plain delegation to FragmentHelper or a fixed default that
 * a subclass can override.
 */
public abstract class FileBrowserActivity extends NavDrawerActivity implements FileBrowserHost, StorageMonitor.Listener,
                                                                               ChooserHost, LocationHost,
                                                                               RestrictionsReceiver.Listener,
                                                                               PermissionResultRegistrar, OpenAsDialog.OpenAsListener,
                                                                               LicenseChangeReceiver.LicenseChangeListener, PopupManager, Refreshable, UnreadCountListener, ILogin.ActionHandler,
                                                                               PendingChatCallbacks, FabOverflowController.MenuItemSelectListener, PermissionUtils.PermissionGate, ActionDialog,
                                                                               NameDialogFragment.NameDialogCallback, FileInfoListener {
	/**
	 * Browser settings store; settingsPrefs below is a second name for this same object, and the
	 * same store name is also fetched through PrefsUtil.getPrefs elsewhere in this class for the
	 * file-open count, the write-permission denial counter and the flags reset in onDestroy.
	 */
	public static final SharedPreferences PREFS = PrefsUtil.getPrefs("filebrowser_settings");
	public static final SharedPreferences settingsPrefs = PREFS;
	/**
	 * Counts write-permission popups queued in this process; maybeShowPremiumPopup queues one only
	 * while this is below 1, so at most one such popup is queued per process run.
	 */
	public static int writePermissionPopupCount = 0;
	public static String convertedFileUriKey = "converted_file_uri";
	/**
	 * The uri (as text) of the file a browser intent is about.
	 */
	public static final String EXTRA_FILE_URI = "com.fenlerel.office.OfficeIntent.ORIGINAL_URI";
	@Nullable
	public Fragment contentFragment;
	public Toast exitToast;
	/**
	 * Created in onCreate; before that updateFab and collapseFab see null and do nothing.
	 */
	public FabOverflowController fabController;
	/**
	 * Built once in onCreate by the abstract createToolbarController; it owns the action mode, the
	 * file filter, the selection count and the menu listener that the options menu, the drawer and
	 * the fragments share.
	 */
	public DirActionModeController toolbarController;
	/**
	 * Time in milliseconds of the Back press that showed the exit toast; handleBack exits only
	 * when the next press comes within 2000 ms of it.
	 */
	public long lastBackPressTime;
	/**
	 * The location last reported while no newer fragment was pending; openUriLegacy compares new
	 * URIs against it to skip reopening the same place, and onLocationChanged reselects it in the
	 * drawer.
	 */
	public LocationInfo currentLocation;
	/**
	 * Must be a MenuDelegate: updateFragmentUi casts it to that class, so an override of
	 * createPageFactory returning another type fails there.
	 */
	public ContextMenuHandler pageFactory;
	/**
	 * True while a queued popup is showing, or while refreshUi(true, ...) holds the queue; every
	 * enqueue path calls runNextTask only when it is false, and runNextTask clears it once the
	 * queue is empty.
	 */
	public volatile boolean taskRunning;
	/**
	 * The popup runNextTask polled last; dismissCurrent and onDestroy dismiss it while taskRunning
	 * is set.
	 */
	public Popup currentTask;
	/**
	 * Set when a dynamic link carried a valid collaboration invite pair, just before ApplyPairTask
	 * runs.
	 */
	public volatile boolean pendingInvite;
	/**
	 * Set by onCollaborationInvite when an invite arrives before the EULA is accepted or login is
	 * possible; the next call then takes its login and pass from ChatHelper.lastPair and clears
	 * the flag.
	 */
	public volatile boolean pendingCollaboration;
	public boolean loginDialogShown;
	/**
	 * Set between onSupportActionModeStarted and onSupportActionModeFinished; handleBack finishes
	 * it before passing Back to the superclass.
	 */
	public ActionMode supportActionMode;
	public BreadCrumbs breadCrumbs;
	public LocalSearchEditText searchEditText;
	public View searchLayout;
	public TextView searchResultsView;
	public LicenseChangeReceiver broadcastReceiver;
	/**
	 * Set by refreshUi(false, true), which leaves the popup queue held; the next onResume sees it
	 * and calls refreshUi(false, false), which releases the queue.
	 */
	public boolean refreshPending;
	@Nullable
	public Fragment locationFragment;
	@Nullable
	public Uri currentFolderUri;
	public boolean openedSharedLink = false;
	/**
	 * Cleared only by the deferred app link callback in checkFacebookAppLinks;
	 * maybeShowPremiumPopup queues the write-permission popup only once it is false.
	 */
	public boolean allowPermissionPrompt = true;
	/**
	 * Built lazily by a runnable that onResume posts 2 s later when this is still null; the
	 * synchronized null check means several posted runnables build it only once.
	 */
	public AlertDialog progressDialog = null;
	public View progressView = null;
	/**
	 * First-in, first-out queue of popups waiting to show; the concurrent queue lets popups be
	 * added from callbacks while runNextTask polls.
	 */
	public Queue<Popup> pendingTasks = new ConcurrentLinkedQueue<>();
	/**
	 * Notified by refreshContent before the current directory fragment reloads.
	 */
	public List<ContentChangeListener> contentListeners = new ArrayList<>();
	/**
	 * The GDPR step onResume queued; onResume queues a new one only while this is null, and
	 * onPopupClosed clears it when that step closes without dismissal.
	 */
	public GdprDialogStep currentDialogTask = null;
	public boolean activityResumed = false;
	// set when the night mode changes; saved so that the recreated activity knows it
	public boolean nightModeChanged = false;
	/**
	 * Restored in onCreate from the "onChangingTheme" state, which onSaveInstanceState writes from
	 * nightModeChanged; isChangingTheme reports it.
	 */
	public boolean changingTheme = false;
	/**
	 * Each listener hears every popup close from onPopupClosed, and gets onPopupClosed(null,
	 * false) when runNextTask finds the queue empty.
	 */
	public ArrayList<Popup.Callback> taskListeners = new ArrayList<>();
	/**
	 * Reacts to login-service events; onCreate ties it to the lifecycle with
	 * LifecycleLoginListener at ON_START, so it only hears events while the activity is started.
	 */
	public final ILogin.SessionListener sessionListener = new ActivityHolder(this) {
		@Override
		public void onSessionError(@Nullable String key) {
			// The drawer is refreshed first, so the signed-in state shows before any location
			// opens.
			FileBrowserActivity.this.refreshHost();
			// Both cloud keys open the signed-in account's cloud root; when the current fragment
			// holds a directory chooser child under its tag, the chooser opens it instead of the
			// activity, so a chooser that triggered the login continues in place.
			if ("open_ms_cloud_on_login_key".equals(key) ||
			    "open_ms_cloud_on_login_key_directory_chooser".equals(key)) {
				FragmentHost fh = FileBrowserActivity.this;
				Fragment f = FileBrowserActivity.this.getCurrentFragment();
				if (f != null) {
					Fragment df = f.getChildFragmentManager()
							.findFragmentByTag("com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragment.TAG");
					if (df != null && Debug.check(df instanceof DirectoryChooserFragment))
						fh = (DirectoryChooserFragment) df;
				}
				Bundle extras = new Bundle();
				extras.putBoolean("xargs-shortcut", true);
				fh.openUri(CloudUris.buildRootUri(BaseApplication.getLoginService().getAccountId()), null, extras);
			} else if ("open_collaboration_chats_on_login_key".equals(key)) {
				// The chats key, passed by openUriLegacy and handleDeepLink when they ask for
				// sign-in, opens the chats list once the session event arrives.
				FileBrowserActivity.this.openUri(FileEntry.chatsUri, null, null);
			}

			// The content refresh is posted, so it runs after this callback and after any openUri
			// above has started.
			BaseApplication.mainHandler.post(new ContentRefreshRunnable(this));
			// MonetizationUtils.enabled comes from the first_run flag read in onCreate, so on that
			// first launch the drawer closes until the welcome badge has been shown.
			if (MonetizationUtils.enabled) {
				SharedPreferences prefs = PrefsUtil.getPrefs("auto_sign_in_prefs");
				if (!prefs.getBoolean("welcome_badge_shown", false)) {
					FileBrowserActivity.this.closeDrawers();
				}
			}
		}

		@Override
		public void onLogout() {
			LoginDialogHelper.showDialog(this);
		}

		@Override
		public void onSyncChanged(boolean syncing) {
			LoginDialogHelper.setCancelable(this, syncing);
		}

		@Override
		public void onCancel() {
			LoginDialogHelper.clearFlags(this);
		}

		@Override
		public void onPermissions(Set set) {
			LoginDialogHelper.applyFlags(this, set);
		}

		@Override
		public void onLogin(@Nullable String key) {
			// A login started from the backup card turns backup on after reloading its config,
			// then broadcasts an update so the backup card redraws.
			if ("open_ms_cloud_on_login_key_backup".equals(key)) {
				BackupManager backupManager = BackupManager.INSTANCE;
				backupManager.reloadConfig();
				backupManager.setBackUpOn(true);
				DirUpdateManager.broadcastUpdate(FileEntry.backupCardUri);
			}
		}

		@Override
		public void onRefresh() {

		}
	};

	/**
	 * Builds the drawer entries for the listed accounts, each with the navigation item layout and
	 * an icon chosen from its account type; readableForPdf is passed straight to
	 * OfflineFiles.listAccounts.
	 */
	public static List<FileEntry> getAccountEntries(boolean readableForPdf) {
		List<AccountFileEntry> accounts = OfflineFiles.listAccounts(readableForPdf);
		ArrayList<FileEntry> accountEntries = new ArrayList<>();
		for (FileEntry entry : accounts) {
			if (DebugFlags.LIB2_NO_CLOUDS.on && !UriOps.isCloudUri(entry.getUri())) {
				// do not show accounts if clouds are disabled
				continue;
			}
			((BaseEntry) entry).setLayoutResId(R.layout.navigation_list_item);
			AccountType type = AccountType.fromUri(entry.getUri());
			int iconId = entry.getIcon();

			// icons by the ordinal of the account type
			switch (type.ordinal()) {
				case 0:
					iconId = R.drawable.ic_nd_box_dark;
					break;
				case 1:
					iconId = R.drawable.ic_nd_dropbox_dark;
					break;
				case 2:
					iconId = R.drawable.ic_nd_skysdrive_dark;
					break;
				case 3:
					iconId = R.drawable.ic_google_drive_logo_mono;
					break;
				case 4:
					iconId = R.drawable.ic_nd_amazon_dark;
					break;
				case 5:
					iconId = R.drawable.ic_mobidrive;
					break;
			}

			// Ordinals past 5 keep entry.getIcon(); only a non-zero id is applied, so an entry
			// with no icon of its own and an unmapped type is left as it was.
			if (iconId != 0) {
				((BaseEntry) entry).setIconResId(iconId);
			}

			accountEntries.add(entry);
		}

		return accountEntries;
	}

	/**
	 * Returns false while the rate dialog is due or the remote flag is off; otherwise true on the
	 * first threshold and on every step after it. With both defaults of 3: counts 3, 6 and 9 give
	 * true, 4 gives (4 - 3) % 3 = 1 and 5 gives 2, both false, and any count below 3 is false.
	 */
	public static boolean shouldShowInterstitial(int fileOpenCount) {
		if (RateDialog.shouldShow()) {
			return false;
		}

		if (!TagManager.getBooleanOrDefault("showInterstitialAdFilesOpened", false)) {
			return false;
		}

		final int showInterstitialAdAfterNumFilesOpened = TagManager.getInt("showInterstitialAdAfterNumFilesOpened", 3);
		final int showInterstitialAdEveryNumFilesOpened = TagManager.getInt("showInterstitialAdEveryNumFilesOpened", 3);

		return (fileOpenCount >= showInterstitialAdAfterNumFilesOpened) &&
		       ((fileOpenCount - showInterstitialAdAfterNumFilesOpened) % showInterstitialAdEveryNumFilesOpened == 0);
	}

	/**
	 * Multi-window mode never shows the interstitial; otherwise the stored file-open count, 0 when
	 * absent, decides through shouldShowInterstitial.
	 */
	public static boolean shouldShowInterstitialOnOpen(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			if (activity.isInMultiWindowMode()) {
				return false;
			}
		}

		int fileOpenCount = PrefsUtil.getPrefs("filebrowser_settings").getInt("fileOpenCount", 0);
		return shouldShowInterstitial(fileOpenCount);
	}

	/**
	 * Marks the intent as launched from the suite, then starts it: the listed editor and viewer
	 * launchers get an advert-request extra and a new task and go through startActivitySafely; any
	 * other intent starts from the given activity, and nothing starts when that activity is null.
	 */
	public static void startActivityFromOffice(final Intent intent, Activity from) {
		if (!intent.hasExtra("IS_CALLED_FROM_OFFICE_SUITE")) {
			intent.putExtra("IS_CALLED_FROM_OFFICE_SUITE", true);
		}

		String name = null;
		if (intent.getComponent() != null) {
			name = intent.getComponent().getClassName();
		}

		if (name != null && (name.equals(Component.Word.launcherName) || name.equals(Component.Recognizer.launcherName) || name.equals(Component.PowerPoint.launcherName) || name.equals(Component.MessageViewer.launcherName) || name.equals(Component.Pdf.launcherName) || name.equals(Component.Excel.launcherName))) {
			intent.putExtra("show_advert_request_extra", 5);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			CommonUtils.startActivitySafely(from, intent);
		} else if (from != null) {
			try {
				from.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// Before Lollipop a system chooser is tried as the fallback; from Lollipop on the
				// no-app error is shown instead.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					final Intent chooserIntent = Intent.createChooser(intent, null);
					if (chooserIntent == null) {
						CommonUtils.showNoAppError(-1);
					}
					CommonUtils.startActivitySafely(from, chooserIntent);
				} else {
					CommonUtils.showNoAppError(-1);
				}
			} catch (SecurityException e) {
				Debug.reportNonFatal(e);
				String errMsg = e.getClass().getSimpleName() + ":" + e.getMessage();
				Toast toast = Toast.makeText(BaseApplication.get(), errMsg, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				toast.show();
			} catch (Exception e) {
				final Throwable cause = e.getCause();
				if (cause instanceof TransactionTooLargeException) {
					BaseApplication.showShortToast(R.string.toast_too_many_files_selected);
				} else {
					throw e;
				}
			}
		}
	}

	/**
	 * Acts only on picker or shortcut intents; their content URI is replaced with the resolved URI
	 * while the MIME type is kept, and a URI that does not resolve leaves the intent unchanged.
	 */
	public static void fixContentUri(Intent intent) {
		if (!FileSaver.isFromPicker(intent) && !intent.hasExtra("is-shortcut"))
			return;

		Uri uri = intent.getData();
		if (uri != null && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()))
			if ((uri = UriOps.resolveContentUri(intent.getData(), true)) != null)
				intent.setDataAndType(uri, intent.getType());
	}

	public ContextMenuHandler createPageFactory() {
		return new MenuDelegate();
	}

	@Override
	public Fragment getCurrentFragment() {
		return getSupportFragmentManager().findFragmentById(R.id.content_container);
	}

	/**
	 * Routes a browse, view, pick, show-in-folder, progress or pending-uploads intent to the
	 * matching screen or fragment; each branch that does not return early ends with the
	 * exception_extra check at the end.
	 */
	public void handleIntent(Intent intent) {
		@Nullable Uri scrollTo = null;
		// The filter goes to the toolbar first, so the folder opened below is already filtered.
		FileExtFilter filter = intent.getParcelableExtra("com.fenlerel.filemanager.filter");
		if (filter != null) {
			toolbarController.setFilter(filter);
		}

		// These extras travel to the fragment; xargs-shortcut is always set here, and
		// show_in_folder sets it again after copying the intent's extras.
		Bundle extras = new Bundle();
		extras.putBoolean("xargs-shortcut", true);
		if (intent.hasExtra("flurry_analytics_module"))
			extras.putString("flurry_analytics_module", intent.getStringExtra("flurry_analytics_module"));

		Uri uri = intent.getData();
		String action = intent.getAction();

		Component openingComp = (Component) intent.getSerializableExtra("opened_from_component");

		// The music player component and music shortcuts are not handled by the browser, so
		// nothing here runs for them, not even the exception check.
		if (intent.getComponent().getClassName().equals("com.fenlerel.files.MusicPlayerActivity")) {
			return;
		}

		if (intent.getBooleanExtra("is-music-shortcut", false)) {
			return;
		}

		// The convert component's intent is parsed by ParseIntentTask instead of opening a folder.
		if (intent.getComponent().getClassName().equals("com.fenlerel.files.Convert")) {
			new ParseIntentTask(this, true, intent).execute2();
			return;
		} else if (Intent.ACTION_GET_CONTENT.equals(action)
				|| Intent.ACTION_VIEW.equals(action)
				|| "com.fenlerel.libfilemng.FileBrowserActivity.BROWSE".equals(action)) {
			// This reads the activity's launching intent, not the argument. For a pick, ringtone
			// or file-item view whose data is a file path, the data is rewritten to the parent
			// folder and the file becomes the entry to scroll to.
			Intent i = getIntent();
			if (i != null) {
				String gotAction = i.getAction();
				if ("org.openintents.action.PICK_FILE".equals(gotAction) ||
						"android.intent.action.RINGTONE_PICKER".equals(gotAction) ||
						Intent.ACTION_VIEW.equals(gotAction) && "vnd.android.cursor.item/file".equals(i.getType())) {
					if ("android.intent.action.RINGTONE_PICKER".equals(gotAction)) {
						String t = i.getType();
						if (t == null || t.length() <= 0)
							i.setDataAndType(i.getData(), "audio/*");
					}
					scrollTo = i.getData();
					if (scrollTo != null) {
						String scheme = scrollTo.getScheme();
						if (scheme == null || scheme.equals(ContentResolver.SCHEME_FILE)) {
							String path = scrollTo.getPath();
							if (path != null && !new File(path).isDirectory()) {
								// Example: "/sdcard/a/b.txt" has its last separator at index 9, so
								// the parent path is "/sdcard/a/"; a path ending in a separator or
								// with none gives no parent and no scroll target.
								int lastPathPos = path.lastIndexOf(File.separatorChar);
								if (lastPathPos >= 0 && lastPathPos < path.length() - 1) {
									String parentPath = path.substring(0, lastPathPos + 1);
									File parent = new File(parentPath);
									if (parent.isDirectory()) {
										i.setDataAndType(Uri.fromFile(parent), i.getType());
										uri = i.getData();
										// only a viewed file is kept as the entry to scroll to
										if (!Intent.ACTION_VIEW.equals(gotAction)) {
											scrollTo = null;
										}
									} else {
										scrollTo = null;
									}
								} else {
									scrollTo = null;
								}
							} else {
								scrollTo = null;
							}
						} else {
							scrollTo = null;
						}
					}
				} else {
					scrollTo = null;
				}
			}

			// Without a target from the data, the scrollToUri extra is used; for a picker, a
			// content URI target is resolved to its real URI when possible and otherwise kept as
			// it is.
			if (scrollTo == null)
				scrollTo = intent.getParcelableExtra("scrollToUri");
			if (FileSaver.isFromPicker(intent) && scrollTo != null &&
			    ContentResolver.SCHEME_CONTENT.equals(scrollTo.getScheme())) {
				Uri resolved = UriOps.resolveContentUriOrSelf(scrollTo, false, true);
				if (resolved != null)
					scrollTo = resolved;
			}

			if (uri == null) {
				Intent.ACTION_VIEW.equals(action);
			}

			if (intent.hasExtra("highlightWhenScrolledTo"))
				extras.putBoolean("highlightWhenScrolledTo", intent.getBooleanExtra("highlightWhenScrolledTo", false));
			if (intent.hasExtra("on_back_task_id"))
				extras.putInt("on_back_task_id", intent.getIntExtra("on_back_task_id", -1));
			// GET_CONTENT remembers the folder it opened; a later GET_CONTENT with no data reopens
			// the remembered folder, and with nothing remembered no folder opens.
			if (Intent.ACTION_GET_CONTENT.equals(action)) {
				if (uri == null) {
					String lastOpened = PrefsUtil.getPrefs("last_opened_uri_shared_preds_name")
							.getString("last_opened_uri_key", null);
					if (lastOpened == null) {
						uri = null;
					} else {
						uri = Uri.parse(lastOpened);
					}
				} else {
					PrefsUtil.putString2("last_opened_uri_shared_preds_name", "last_opened_uri_key", uri.toString());
				}
			}
			if (uri != null) {
				if (Intent.ACTION_GET_CONTENT.equals(action)) {
					PrefsUtil.putString2("last_opened_uri_shared_preds_name", "last_opened_uri_key", uri.toString());
				}
				// For a picker, the target or folder entry is looked up on the dialog thread pool;
				// a file, not a directory, is added to StorageLocations, and a failed lookup gives
				// null and adds nothing.
				if (FileSaver.isFromPicker(intent)) {
					final Uri fuscrollTo = scrollTo;
					final Uri fuuri = uri;
					new ResultTask<Object>() {
						@Override
						public Object compute() {
							FileEntry e = null;
							try {
								e = UriOps.getEntry(fuscrollTo != null ? fuscrollTo : fuuri, null);
							} catch (Throwable t) {
							}
							return e;
						}

						@Override
						public void onPostExecute(@Nullable Object entry) {
							final FileEntry rootEntry = (FileEntry) entry;
							if (rootEntry != null && !rootEntry.isDirectory())
								StorageLocations.instance.add(rootEntry);
						}
					}.executeOnExecutor(DialogUtils.ThreadPool);
				}
				// These tell the fragment to highlight the scroll target, keep the intent's action
				// and type, and offer the auto-convert dialog.
				extras.putBoolean("highlightWhenScrolledTo", true);
				extras.putString("xargs-action", action);
				extras.putString("xargs-type", intent.getType());
				extras.putBoolean("fromAutoConvert", intent.getBooleanExtra("fromAutoConvert", false));
				extras.putBoolean("shouldShowAutoConvertDialog", true);

				Parcelable savePath = intent.getParcelableExtra("save_as_path");
				if (savePath != null) {
					extras.putParcelable("save_as_path", savePath);
				}

				if (intent.getBooleanExtra("open_context_menu", false)) {
					extras.putBoolean("open_context_menu", true);
				}

				// Posted to the main handler, so the folder opens after the current intent
				// handling has finished.
				BaseApplication.mainHandler.post(new OpenDirTask(this, uri, scrollTo, extras));
			}
		} else if ("show_in_folder".equals(action) ||
		           ("com.fenlerel.ACTION_ONGOING_SHORTCUTS_NOTIFICATION".equals(action) &&
		            (FileEntry.templatesUri.equals(uri) || FileEntry.osHomeUri.equals(uri)))) {
			// Show-in-folder, and the ongoing-shortcuts notification for the templates or home
			// URI, copy all intent extras, pop the current fragment and open the URI with its
			// scroll target.
			boolean goingBack = ActivityUtils.getExtra(intent, "on_back_intent") instanceof Intent;
			Uri scrollToUri = intent.getParcelableExtra("scrollToUri");
			if (intent.getExtras() != null)
				extras.putAll(intent.getExtras());
			extras.putBoolean("xargs-shortcut", true);
			popBackStackSafely(getCurrentFragment());
			openUri(uri, scrollToUri, extras);
		} else if (PrivoViaProgressActivity.ACTION_PROGRESS.equals(action)) {
			// For a progress intent, when the task that started the operation differs from this
			// one and is still listed, that task is brought to the front and nothing more happens
			// here.
			int tid = intent.getIntExtra("activityTaskId", -1);
			boolean alreadyFinishedTask = false;
			if (getTaskId() != tid) {
				boolean isValidTaskId = false;
				ActivityManager am = (ActivityManager) BaseApplication.get().getSystemService(Context.ACTIVITY_SERVICE);
				List<ActivityManager.RecentTaskInfo> taskInfo = new ArrayList<ActivityManager.RecentTaskInfo>();
				// From Lollipop on, this app's own tasks are listed, skipping any whose info
				// cannot be read; before that, the recent-task list is filtered to this package
				// and non-negative ids.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					List<ActivityManager.AppTask> appTasks = am.getAppTasks();
					for (ActivityManager.AppTask at : appTasks) {
						ActivityManager.RecentTaskInfo ti = null;
						try {
							ti = at.getTaskInfo();
						} catch (Throwable t) {
						}
						if (ti != null && ti.id >= 0) {
							taskInfo.add(ti);
						}
					}
				} else {
					taskInfo = am.getRecentTasks(1000, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
					for (Iterator<ActivityManager.RecentTaskInfo> it = taskInfo.iterator(); it.hasNext(); ) {
						ActivityManager.RecentTaskInfo recentTaskInfo = it.next();
						if (recentTaskInfo == null || recentTaskInfo.id < 0 ||
								!recentTaskInfo.baseIntent.getComponent().getPackageName().
										equals(BaseApplication.get().getPackageName())) {
							it.remove();
						}
					}
				}

				for (ActivityManager.RecentTaskInfo info : taskInfo) {
					if (info.id == tid) {
						isValidTaskId = true;
						break;
					}
				}

				if (isValidTaskId) {
					VersionCompatibilityUtils.get().moveTaskToFront(tid, 0);
					alreadyFinishedTask = true;
				}
			}

			if (!alreadyFinishedTask) {
				// A version conflict shows a dialog instead: OK only closes it, the negative
				// button opens the versions of the original file, a touch outside does not cancel
				// it, and dismissal reports the task id.
				if (intent.getBooleanExtra("com.fenlerel.office.OfficeIntent.SHOW_VERSION_CONFLICT", false)) {
					// EXTRA_FILE_URI must be present here, since Uri.parse throws on a null
					// string.
					Uri originalUri = Uri.parse(intent.getStringExtra(EXTRA_FILE_URI));
					int taskId = intent.getIntExtra("taskId", -1);

					ConcurrentMap<SendMessageTask.SourceKey, SendMessageTask> tasks = SendMessageTask.activeTasks;
					AlertDialog.Builder versionConflictDialog = new AlertDialog.Builder(this);
					versionConflictDialog.setMessage(getString(R.string.file_versions_conflict_message));
					versionConflictDialog.setOnDismissListener(new VersionsDismissListener(taskId));
					versionConflictDialog.setPositiveButton(getString(R.string.ok), null);

					versionConflictDialog.setNegativeButton(getString(R.string.versions_context_menu_title_v2),
							new VersionsClickListener(this, originalUri));
					Dialog dialog = versionConflictDialog.create();
					dialog.setCanceledOnTouchOutside(false);
					DialogUtils.showDialog(dialog);
				} else {
					// Otherwise the progress screen opens for the copy-paste service task,
					// carrying the task id, message and error texts from the intent.
					Intent progressIntent = new Intent(this, PrivoViaProgressActivity.class);
					progressIntent.putExtra("taskId", intent.getIntExtra("taskId", -1));
					progressIntent.putExtra("serviceClassName", PrivoViaServiceImpl.class.getName());
					progressIntent.putExtra("default_message", intent.getStringExtra("default_message"));
					progressIntent.putExtra("show_error", intent.getBooleanExtra("show_error", false));
					progressIntent.putExtra("error_text", intent.getStringExtra("error_text"));
					progressIntent.putExtra("show_hide_button", intent.getBooleanExtra("show_hide_button", false));
					startActivity(progressIntent);
				}
			}
		} else if ("SHOW_PENDING_UPLOADS".equals(intent.getAction())) {
			FileSaver.showPendingUploads(this, null);
		}

		// A Throwable in exception_extra is shown through a posted ShowErrorTask, after the branch
		// above has run.
		Serializable exception = intent.getSerializableExtra("exception_extra");
		if (exception instanceof Throwable) {
			BaseApplication.mainHandler.post(new ShowErrorTask(this, (Throwable) exception));
		}
	}

	/**
	 * Tries the storage-root fragment first, which also records folder_uri in its arguments; only
	 * when that gives null does createFragment build the fragment. A scroll target is stored in
	 * the arguments when they exist.
	 */
	public Fragment createFragmentForUri(final Uri uri, @Nullable Uri scrollTo, @Nullable String mimeExt, @Nullable Bundle args) {
		Fragment f = createStorageRootFragment(uri, args);
		if (f != null) {
			Bundle frgArgs = f.getArguments();
			if (frgArgs == null) {
				frgArgs = new Bundle();
				f.setArguments(frgArgs);
			}
			frgArgs.putParcelable("folder_uri", uri);
		}
		if (f == null)
			f = createFragment(uri, args);
		if (f != null && scrollTo != null && Debug.check(f.getArguments() != null)) {
			f.getArguments().putParcelable("scrollToUri", scrollTo);
		}

		return f;
	}

	/**
	 * onNewIntent calls this when dynamic links are disabled; it handles the invite sign-in case,
	 * then promotion links, and passes anything else to handleIntent, with shortcuts checked
	 * before they open.
	 */
	public void handleDeepLink(final Intent freeTrialIntent, String action, final boolean isBase64Uri, String input, Uri deeplinkUri) {
		final Uri dataUri = freeTrialIntent.getData();
		// An https invite link at the checked path, opened by a signed-out user who has logged in
		// before, shows the sign-in dialog with the chats key, so onSessionError opens the chats
		// list after login.
		ILogin login;
		if (dataUri != null
				&& !TextUtils.isEmpty(dataUri.getQuery())
				&& dataUri.getQuery().startsWith("collaborationinvite")
				&& "https".equals(dataUri.getScheme())
				&& "/GetOfficeSuite".equals(dataUri.getPath())
				&& !(login = BaseApplication.getLoginService()).isFirstLogin()
				&& !login.isSignedIn()) {
			BaseApplication.getLoginService().createSignInDialog(false, PrefUtils.isLoginMandatory(),
					"open_collaboration_chats_on_login_key", 4, true);
			closeDrawers();
			return;
		}

		fixContentUri(freeTrialIntent);

		// A promotion-screen intent, or a Base64 link, that is not the personal promotion is only
		// logged through logDeepLink and reported as an analytics event.
		if (ScreenGoPremiumPromotion.isScreenIntent(freeTrialIntent) || isBase64Uri) {
			final Uri dataUrl = freeTrialIntent.getData();
			if ((dataUrl != null ? !"PersonalPromo".equalsIgnoreCase(dataUrl.getLastPathSegment()) : true)
					&& !"PersonalPromo".equalsIgnoreCase(input)) {
				logDeepLink("deepLink", action);

				FirebaseEvent firebaseAnalyticsEvent = Analytics.create("fb_deep_link_received");
				firebaseAnalyticsEvent.put("type", "deep_link");
				firebaseAnalyticsEvent.send();
				return;
			}
		}

		// The personal promotion caches its in-app price first, then shows the premium popup for
		// the deep link.
		if ("PersonalPromo".equalsIgnoreCase(input) && isBase64Uri) {
			PurchaseHelper.cacheIapPriceForSku(MonetizationUtils.getSkuFor("promo_popup_personal_notification"), OverlayConfig.getIapProvider(), null);

			GoPremiumPopupDialog.newInstance(GoPremiumPopupDialog.Type.PREMIUM_POPUP_PERSONAL, deeplinkUri)
					.initPromotion(deeplinkUri, getSupportFragmentManager());
		} else if (!freeTrialIntent.hasExtra("is-shortcut")) {
			handleIntent(freeTrialIntent);
		} else {
			new ResultTask<Object>() {
				@Override
				public Object compute() {
					return !Debug.wtf(freeTrialIntent.getData() == null) ? UriOps.getEntry(freeTrialIntent.getData(), null) : null;
				}

				@Override
				public void onPostExecute(Object entry) {
					final FileEntry e = (FileEntry) entry;
					if (e != null && BaseEntry.canBrowse(e, null)) {
						FileBrowserActivity.this.handleIntent(freeTrialIntent);
					} else {
						if (freeTrialIntent.hasExtra("is-dir-shortcut")) {
							Toast.makeText(BaseApplication.get(), R.string.error_text_while_cannot_access_deleted_account_folder, Toast.LENGTH_LONG).show();
						} else if (freeTrialIntent.hasExtra("is-archive-shortcut")) {
							Toast.makeText(BaseApplication.get(), R.string.anon_file_not_found, Toast.LENGTH_LONG).show();
						}
					}
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		}
	}

	/**
	 * Dismisses every dialog fragment in the activity's manager, except a NavigationDismissible
	 * that asks to stay; dismissAllowingStateLoss lets this run after state has been saved.
	 */
	public void dismissDialogFragments() {
		for (Fragment frg : getSupportFragmentManager().getFragments()) {
			if (frg instanceof DialogFragment) {
				if (frg instanceof NavigationDismissible) {
					NavigationDismissible dismissible = (NavigationDismissible) frg;
					if (!dismissible.shouldDismiss()) {
						continue;
					}
				}
				((DialogFragment) frg).dismissAllowingStateLoss();
			}
		}
	}

	/**
	 * Opens a shared file through FileOpener2 with login; processIntent becomes resultOnly, so
	 * when true the result is not passed to onFileOpenRequest.
	 */
	public void openSharedFile(FileId fileId, FileOpener2.LoginInfo linkParams, boolean processIntent) {
		FileOpener2.OpenRequest req = new FileOpener2.OpenRequest(fileId);
		req.fragment = getCurrentFragment();
		req.activity = this;
		req.silent = false;
		req.loginInfo = linkParams;
		req.resultOnly = processIntent;
		req.callback = new ApiCallback() {
			@Override
			public void onError(ApiException error) {
				// Either outcome calls refreshUi with pending false, which releases the popup
				// queue that handleAppLink held; success postpones that release until the next
				// onResume.
				FileBrowserActivity.this.refreshUi(false, false);
				if (error != null) {
					FileBrowserActivity.this.showMessageWithAction(ErrorUtils.getErrorMessage(error, null, null), null, null);
				}
			}

			@Override
			public void onSuccess(Object result) {
				FileOpener2.OpenRequest request = (FileOpener2.OpenRequest) result;
				if (!request.resultOnly) {
					FileBrowserActivity.this.onFileOpenRequest(request);
				}
				FileBrowserActivity.this.refreshUi(false, true);
			}
		};
		FileOpener2.openFileWithLogin(req);
	}

	@Override
	public void setCurrentFolder(String folderName, @Nullable String searchHint) {
		if (searchHint == null)
			searchHint = getString(R.string.global_search_hint);

		String searchHintToApply = DialogUtils.isTablet(this, false) ? folderName : searchHint;
		if (Debug.check(searchEditText != null))
			searchEditText.setHint(searchHintToApply);
	}

	@Deprecated
	public final void popBackStackSafely(Fragment toReplace) {
		if (isStateLost())
			return;
		try {
			getSupportFragmentManager().popBackStackImmediate();
		} catch (Throwable e) {
			if (e.getMessage() == null || !e.getMessage().contains("after onSaveInstanceState"))
				Debug.logException(e);
		}
	}

	@Override
	public final void onStorageChanged(final String path) {
		if (isDestroyed())
			return;
		final Runnable doCheckVolumesRunnable = new Runnable() {
			public void run() { FileBrowserActivity.this.refreshContentDelayed(); }
		};
		BaseApplication.mainHandler.postDelayed(doCheckVolumesRunnable, 2000);
	}

	/**
	 * Walks back through the back stack while the top location belongs to a removed account or
	 * needs a sign-in that is missing, and opens the home URI when the stack runs out. It stops at
	 * the first fragment that is not a directory, a shared location, or a location still backed by
	 * an account.
	 */
	public void popToMatchingLocation() {
		if (getSupportFragmentManager().isStateSaved())
			return;

		// The account cards are listed once, so each pass of the loop compares against the same
		// list.
		List<FileEntry> accCards = getAccountEntries(true);

		boolean accMatched = false;

		while (true) {
			Fragment f = getCurrentFragment();

			if (!(f instanceof DirFragment))
				return;
			Bundle extras = f.getArguments();
			if (extras != null && extras.containsKey("xargs-is-shared") && extras.getBoolean("xargs-is-shared"))
				return;
			Uri uri = UriOps.getRealUri(((DirFragment) f).getUri());
			Uri accountUri;
			// Library URIs are mapped to the account they come from; when that mapping gives null,
			// the URI itself is used.
			if ("lib".equals(uri.getScheme()) && uri.getLastPathSegment() != null) {
				accountUri = LibraryUris.toAccountUri(uri);
			} else {
				accountUri = uri;
			}
			if (accountUri == null) {
				accountUri = uri;
			}
			String scheme = accountUri.getScheme();

			// The chats list stays while signed in; otherwise it is popped.
			if ("chats".equals(scheme)) {
				if (BaseApplication.getLoginService().isSignedIn()) {
					return;
				}
			} else if ("account".equals(scheme)) {
				// An account location stays while its path, without the trailing slash, starts
				// with a listed account URI trimmed the same way; otherwise it is popped.
				String path = Locations.trimTrailingSlash(accountUri);
				for (FileEntry entry : accCards) {
					if (path.startsWith(Locations.trimTrailingSlash(entry.getUri()))) {
						return;
					}
				}
				// accMatched is set only when the account came from a library URI; from then on,
				// other locations are popped too instead of ending the walk.
				if (!accMatched && !uri.equals(accountUri)) {
					accMatched = true;
				}
			} else if (!accMatched) {
				return;
			}
			// Each successful pop repeats the checks on the new top; an IllegalStateException ends
			// the walk, and an empty back stack opens the home URI.
			try {
				if (getSupportFragmentManager().popBackStackImmediate()) {
					continue;
				}
			} catch (IllegalStateException e) {
				Debug.logException(e);
				return;
			}
			openUri(getHomeUri(), null, null);
			return;
		}
	}

	/**
	 * Shows the text as a snackbar through MessagesActivity, with an optional action button; the
	 * FAB controller and the content container id are passed along.
	 */
	public void showMessageWithAction(CharSequence text, CharSequence btnText,
									   View.OnClickListener handler) {
		MessagesActivity.showSnackbar(text, btnText, 0, handler, this, null, fabController, getContentContainerId(), getContentContainerId());
	}

	/**
	 * The helpers' name (ShowErrorTask, GroupCreatedCallback) for showMessageWithAction.
	 */
	public void showError(CharSequence text, CharSequence btnText, View.OnClickListener handler) {
		showMessageWithAction(text, btnText, handler);
	}

	@Override
	public void showAction(CharSequence title, CharSequence subTitle, View.OnClickListener okClickListener) {
		showMessageWithAction(title, subTitle, okClickListener);
	}

	/**
	 * The count is cached in BadgeHelper before the drawer refreshes, so the drawer reads the new
	 * value; failures are only logged.
	 */
	@Override
	public void onUnreadCountChanged(int count) {
		try {
			BadgeHelper.cachedBadgeCount = count;
			refreshHost();
		} catch (Exception e) {
			Debug.logException(e);
		}
	}

	@Override
	public final void onMediaMounted(final String path) {
		if (isDestroyed())
			return;
		final Runnable refresRunnable = new Runnable() {
			public void run() {
				FileBrowserActivity.this.refreshForKey(path);
			}
		};
		BaseApplication.mainHandler.postDelayed(refresRunnable, 500);
	}

	// mode: 1 - replace the current fragment, 2 - clear the back stack, 3 - replace all
	public void showFragment(Fragment f, @NonNull int mode) {
		// The drawer closes first, even when the activity is finishing and nothing else happens.
		closeDrawers();

		if (isFinishing())
			return;
		EngagementNotification.trackAppOpened(false);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		BasicDirFragment dbf = (f instanceof BasicDirFragment) ? (BasicDirFragment) f : null;
		try {
			// Mode 3 skips a directory fragment for the folder that mode 3 already shows, and
			// records the new folder's URI otherwise.
			if (mode == 3 && Debug.check(dbf != null)) {
				if (dbf.getUri().equals(currentFolderUri))
					return;
				currentFolderUri = dbf.getUri();
			}
			// Modes 2 and 3 pop the whole back stack before the replace; on M and below
			// onStateNotSaved is called first.
			if (mode != 1) {
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
					onStateNotSaved();
				}
				fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			} else if (dbf != null) {
				currentFolderUri = null;
				if (contentFragment != null) {
					dbf.inheritLocationPrefix(contentFragment);
				} else {
					dbf.inheritLocationPrefix(getCurrentFragment());
				}
			}

			// Mode 3 replaces without a back-stack entry, so it becomes the root; modes 1 and 2
			// add one, so Back returns to the previous fragment.
			if (mode == 3)
				ft.replace(R.id.content_container, f);
			else {
				ft.addToBackStack(null)
						.replace(R.id.content_container, f);
			}

			// A non-null back-stack tag names the entry, and in mode 3 also puts the transaction
			// on the back stack.
			if (dbf != null) {
				String tag = dbf.getBackStackTag();
				if (tag != null)
					ft.addToBackStack(tag);
			}

			// Set before the commit, so a location report arriving from the old fragment does not
			// overwrite currentLocation.
			this.contentFragment = f;
			if (f instanceof FileFilterListener) {
				Uri key = ((FileFilterListener) f).getUri2();
				if (Debug.check(key != null)) {
					ft.setBreadCrumbTitle(key.toString());
				}
			}

			// commitAllowingStateLoss lets the switch happen after the state was saved; such a
			// change is not kept if the activity is recreated.
			ft.setReorderingAllowed(true);
			ft.commitAllowingStateLoss();
		} catch (Exception e) {
			Debug.logException(e);
		}
	}

	/**
	 * Fetches the deferred app link once per install, and only when accountReadyInCbSuccess is
	 * true: onNewIntent passes true and onResume false. In any other case the write-permission
	 * popup may be queued, unless the premium popup fragment is already showing.
	 */
	public final void checkFacebookAppLinks(Intent intent, boolean accountReadyInCbSuccess) {
		if (EulaUtils.isAccepted() && FacebookSdk.isInitialized()
				&& !PrefsUtil.getPrefs("applink_data").getBoolean("data_fetched_once", false) && accountReadyInCbSuccess) {
			// The flag is written before the fetch, so a second call during the fetch does not
			// start another, and a fetch that never completes is not retried.
			PrefsUtil.putBoolean2("applink_data", "data_fetched_once", true);
			AppLinkData.fetchDeferredAppLinkData(
				BaseApplication.get(),
				getString(R.string.facebook_app_id),
				new ResumeHandler() {
					@Override
					public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
						FileBrowserActivity activity = FileBrowserActivity.this;
						// Clearing this is what later lets maybeShowPremiumPopup queue the
						// write-permission popup.
						activity.allowPermissionPrompt = false;
						if (appLinkData != null) {
							// A fetched link goes to handleAppLink marked as coming from Facebook;
							// no link data runs ResumeRunnable on the UI thread instead.
							activity.handleAppLink(intent, true, appLinkData.getTargetUri());
						}

						if (appLinkData == null) {
							FileBrowserActivity.this.runOnUiThread(new ResumeRunnable(this));
						}
					}
				}
			);
		} else if (getSupportFragmentManager().findFragmentByTag("premiumPopupTag") == null) {
			maybeShowPremiumPopup();
		}
	}

	/**
	 * Asks the smart banner inside the ad container to re-evaluate its state; a missing container
	 * or a banner of another class is ignored.
	 */
	public void updateAdBanner() {
		View rootView = findViewById(R.id.ad_banner_container);
		if (rootView instanceof ViewGroup) {
			View adBanner = rootView.findViewById(R.id.ad_layout);
			if (adBanner instanceof SmartAdBannerLayout) {
				((SmartAdBannerLayout) adBanner).refreshAdState();
			}
		}
	}

	/**
	 * The browser's refresh (both as Refreshable and as FileBrowserHost): reloads the content.
	 */
	@Override
	public void refresh() {
		refreshContent();
	}

	/**
	 * Listeners are told first; only a directory fragment then reloads, through its reload
	 * runnable posted by ActivityUtils.
	 */
	public void refreshContent() {
		for (ContentChangeListener l : contentListeners)
			l.onContentChanged();
		Fragment currentFragment = getCurrentFragment();
		if (!(currentFragment instanceof BasicDirFragment)) {
			return;
		}

		ActivityUtils.post(((BasicDirFragment) currentFragment).reloadRunnable);
	}

	@Override
	public void onCreateSaveNotice(final Bundle arg) {
		Intent intent = new Intent(this, FileSaver.class);
		onPickFilePrepare();
		intent.putExtra("path", FileEntry.rootUri);
		intent.putExtra("mode", ChooserMode.PickFile);
		startActivityForResult(intent, 4329);
	}

	public void resumeAdsNow() {
		SmartAdBannerLayout.resumeAds(this);
	}

	@Override
	public void openUri(@Nullable Uri uri, @Nullable FileEntry modDate, @Nullable String displayName, @Nullable Bundle callback) {
		OpenRequest ofr = new OpenRequest(uri, modDate, null, callback, this, getCurrentFragment());
		OpenFileCallback openCallback = new OpenFileCallback(this, ofr);
		UriOps.resolveDownloadUriAsync(ofr.fileUri, ofr.entry, openCallback, ofr);
	}

	/**
	 * Showing marks the banner licensed, makes it visible and refreshes it; hiding only marks it
	 * unlicensed and hides it.
	 */
	public void setAdVisibility(boolean visibility) {
		View rootView = findViewById(R.id.ad_banner_container);
		if (rootView instanceof ViewGroup) {
			View adBanner = rootView.findViewById(R.id.ad_layout);
			if (adBanner instanceof SmartAdBannerLayout) {
				if (visibility) {
					SmartAdBannerLayout banner = (SmartAdBannerLayout) adBanner;
					banner.licenseState = Boolean.TRUE;
					ViewUtils.show(banner);
					banner.refreshAdState();
				} else {
					SmartAdBannerLayout banner = (SmartAdBannerLayout) adBanner;
					banner.licenseState = Boolean.FALSE;
					ViewUtils.hide(banner);
				}
			}
		}
	}

	@Override
	public final void setBreadcrumbs(List<LocationInfo> locationInfo, Fragment dbf) {
		if (dbf == locationFragment)
			return;
		locationFragment = dbf;
		applyLocation(locationInfo, dbf);
	}

	/**
	 * The fragments' home indicator: the menu icon, or the back arrow in up mode.
	 */
	@Override
	public void setMode(int resId) {
		getSupportActionBar().setHomeAsUpIndicator(resId);
	}

	/**
	 * Before EULA acceptance or when login is not possible, a non-empty invite is only marked
	 * pending; the next call replaces its arguments with ChatHelper.lastPair. hasLogin is
	 * still taken from the original arguments.
	 */
	public void onCollaborationInvite(String login, String pass) {
		boolean hasLogin = !TextUtils.isEmpty(login);
		ILogin loginService = BaseApplication.getLoginService();
		if (EulaUtils.isAccepted() && loginService.canLogIn()) {
			if (pendingCollaboration) {
				pendingCollaboration = false;
				Pair invite = ChatHelper.lastPair;
				String first = (String) invite.first;
				pass = (String) invite.second;
				login = first;
			}
			// An invite with a login that the login service does not match to the current account
			// shows the mismatch on the UI thread; otherwise the abstract openWithLogin opens it.
			if (hasLogin && !loginService.isCurrentAccount(pass)) {
				runOnUiThread(new InviteMismatchRunnable(this, login));
			} else {
				openWithLogin(login, pass);
			}
		} else if (hasLogin) {
			pendingCollaboration = true;
		}
	}

	@Override
	public boolean isOfflineAvailable() {
		if (OfflineFiles.isAvailable()) {
			return true;
		}
		return false;
	}

	/**
	 * Shows at most one of the stored expiry dialogs per call, in a fixed priority, and removes
	 * only that flag, so the others wait for later calls from onResume or onLicenseChanged. The
	 * first flag is removed even when the user is not signed in and no dialog is shown.
	 */
	public void showPendingDialogs() {
		SharedPreferences prefs = PREFS;
		boolean premiumExpiredDialog = prefs.getBoolean("showPremiumExpiredDialog", false);
		boolean premiumSubscriptionExpiredDialog = prefs.getBoolean("showPremiumSubscriptionExpiredDialog", false);
		boolean monCoPremiumNotAvailableDialog = prefs.getBoolean("showMSConnectPremiumNotAvailableDialog", false);
		Popup dialog = null;
		if (monCoPremiumNotAvailableDialog) {
			if (BaseApplication.getLoginService().isSignedIn()) {
				dialog = new ExpiredPremiumDialog();
			}
			SharedPreferences.Editor editor = prefs.edit();
			editor.remove("showMSConnectPremiumNotAvailableDialog");
			editor.apply();
		} else if (premiumSubscriptionExpiredDialog) {
			dialog = new SubscriptionExpiredDialog();
			SharedPreferences.Editor editor = prefs.edit();
			editor.remove("showPremiumSubscriptionExpiredDialog");
			editor.apply();
		} else if (premiumExpiredDialog) {
			dialog = new PremiumExpiredDialog();
			SharedPreferences.Editor editor = prefs.edit();
			editor.remove("showPremiumExpiredDialog");
			editor.apply();
		}
		// The dialog joins the popup queue and starts at once only when nothing is running.
		if (dialog != null) {
			pendingTasks.add(dialog);
			if (!taskRunning) {
				runNextTask();
			}
		}
	}

	/**
	 * Polls the next popup and shows it with this activity as its callback; an empty queue, or a
	 * finishing activity, clears taskRunning and tells the listeners with a null popup. A popup
	 * polled while finishing is dropped, not requeued.
	 */
	public void runNextTask() {
		if ((currentTask = pendingTasks.poll()) != null && !isFinishing()) {
			taskRunning = true;
			currentTask.setCallback(this);
			currentTask.show(this);
		} else {
			taskRunning = false;
			for (Popup.Callback l : taskListeners)
				l.onPopupClosed(null, false);
		}
	}

	/**
	 * Returns null unless the storage root needs a permission request or a conversion; then the
	 * operation starts and a DummyFragment stands in, so openUriLegacy only closes the drawer and
	 * shows no new fragment.
	 */
	public Fragment createStorageRootFragment(Uri uri, @Nullable Bundle args) {
		FolderAndEntriesSafOp op = new StorageRootConvertOp(uri, this);
		SafStatus safStatus = SafFiles.getProtectionStatus(op.folder.uri);
		if (safStatus != SafStatus.REQUEST_NEEDED && safStatus != SafStatus.CONVERSION_NEEDED) {
			return null;
		}
		op.start2(this);
		return new DummyFragment();
	}

	public void maybeShowPremiumPopup() {
		// Queues the write-permission popup only after the deferred link callback cleared
		// allowPermissionPrompt, only once per process, and only while fewer than 3 sequential
		// denials are stored.
		if (!allowPermissionPrompt && writePermissionPopupCount < 1) {
			final int counter = PrefsUtil.getPrefs("filebrowser_settings").getInt("WRITE_SEQUENTIAL_DENIALS_COUNTER", 0);
			if (counter < 3) {
				writePermissionPopupCount++;
				Popup popup = new WritePermissionPopup();
				pendingTasks.add(popup);
				if (!taskRunning) {
					runNextTask();
				}
			}
		}
	}

	public void startActivityWithFallback(final Intent intent, final String path) {
		final FileBrowserActivity activity = this;
		Runnable r = new Runnable() {
			public void run() {
				try {
					// On one distribution channel, files with an iWork extension are made to fail
					// as if no app could open them, so they take the no-app path below.
					if (OverlayConfig.getChannel().equals("fileman_kyocera_featured")) {
						if (path != null && FileUtils2.isIWorkExtension(FileUtils2.getExtension(path))) {
							throw new ActivityNotFoundException("IWork files are disabled for FC Northwind!");
						}
					}
					// Request code 6 is used for both the direct launch and the pre-Lollipop
					// chooser.
					FileBrowserActivity.this.startActivityForResult(intent, 6);
				} catch (ActivityNotFoundException e) {
					FirebaseEvent firebaseAnalyticsEvent = Analytics.create("no_app_can_perform_this_action_error");
					String ext = path != null ? FileUtils2.getExtension(path) : "";
					firebaseAnalyticsEvent.put("file_extension", ext);
					try {
						// For a compressed or backup suffix the inner extension is reported too:
						// "a.tar.gz" has its last dot at 5, the dot before that at 1, so ext2 is
						// "tar.gz"; a name such as ".tar.gz" gives 0 there and is not reported.
						if ("gz".equals(ext) || "xz".equals(ext) || "bz2".equals(ext) || "bak".equals(ext)) {
							int end = path.lastIndexOf('.');
							int start2 = path.substring(0, end).lastIndexOf('.');
							if (start2 > 0) {
								firebaseAnalyticsEvent.put("ext2", path.substring(start2 + 1).toLowerCase(Locale.ENGLISH));
							}
						}
					} catch (Throwable t) { /**/ }
					firebaseAnalyticsEvent.send();

					// From Lollipop on, a centred no-application toast is shown; before that a
					// system chooser is tried.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						Toast toast = Toast.makeText(BaseApplication.get(), R.string.noApplications, Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
						toast.show();
					} else {
						PermissionUtils.startActivityForResultSafe((Activity) activity, Intent.createChooser(intent, null), 6, null);
					}
				} catch (SecurityException e) {
					Debug.reportError(e);
					BaseApplication.showShortToast(R.string.dropbox_stderr);
				}
			}
		};

		// On the premium device variant that VersionCompatibilityUtils reports, a launch into a
		// reader package waits in the popup queue behind a bridge popup that runs it; any other
		// launch runs at once.
		if (VersionCompatibilityUtils.isKddiPremium() && IntentFactory.isReaderPackage(intent.getPackage())) {
			Popup popup = new KddiBridgePopup(r);
			pendingTasks.add(popup);
			if (!taskRunning) {
				runNextTask();
			}
		} else {
			r.run();
		}
	}

	@Override
	public void applyOverrideConfiguration(Configuration overrideConfiguration) {
		// On a fixed-density device the override sets densityDpi to 420 before the configuration
		// is applied.
		if (VersionCompatibilityUtils.isFixedDensityDevice()) {
			overrideConfiguration.densityDpi = 420;
		}
		super.applyOverrideConfiguration(overrideConfiguration);
	}

	@Override
	public void attachBaseContext(Context newBase) {
		// On a fixed-density device with dark-mode setting 1 or -1, an empty override
		// configuration is applied here, so the density above is set before the base context is
		// attached.
		int mode = ThemeHelper.getDarkModeSetting();
		if (VersionCompatibilityUtils.isFixedDensityDevice() && (mode == 1 || mode == -1)) {
			applyOverrideConfiguration(new Configuration());
		}
		super.attachBaseContext(newBase);
	}

	@Override
	public LocalSearchEditText getSearchBox() {
		return searchEditText;
	}

	@Override
	public boolean isChangingTheme() {
		return changingTheme;
	}

	/**
	 * The FAB is hidden when the fragment is not a VaultMenuHost, has a fabSuppressor, or reports it
	 * hidden; it is shown only once a coordinator is set.
	 */
	@Override
	public void updateFab() {
		if (fabController == null) {
			return;
		}
		Fragment fragment = getCurrentFragment();
		if (fragment == null) {
			fragment = getSupportFragmentManager().findFragmentById(R.id.content_container);
		}
		boolean isFabProvider = fragment instanceof VaultMenuHost;
		Drawable noIcon = null;
		VaultMenuHost provider;
		KeyItem config;
		if (isFabProvider) {
			provider = (VaultMenuHost) fragment;
			// A directory fragment with a FAB suppressor, or a provider in editing mode, gets no
			// config, which hides the FAB below.
			if (fragment instanceof DirFragment && ((DirFragment) fragment).fabSuppressor != null || provider.isEditing()) {
				config = null;
			} else {
				config = provider.getOptions();
			}
		} else {
			config = null;
			provider = null;
		}
		FabOverflowController controller = fabController;
		// The FAB container is shown and animated in only when it was hidden and the coordinator
		// exists.
		if (config != null && !controller.fabVisible && controller.coordinator != null) {
			ViewUtils.show(controller.fabContainer);
			controller.fabVisible = true;
			controller.animateIn();
		}
		controller.fabProvider = provider;
		MSFloatingActionsMenu fabMenu = controller.fabMenu;
		if (fabMenu != null) {
			if (config == null) {
				fabMenu.collapse(true);
				if (controller.coordinator != null && controller.fabVisible) {
					ViewUtils.hide(controller.fabContainer);
					controller.fabVisible = false;
				}
			} else {
				// A different menu id collapses the open menu before it is replaced.
				if (config.index != fabMenu.getMenuId()) {
					controller.fabMenu.collapse(true);
				}
				MSFloatingActionsMenu menu = controller.fabMenu;
				int menuId = config.index;
				boolean menuFlag = config.enabled;
				// The menu is rebuilt only when its id or flag changes, not on every call.
				if (menu.menuId != menuId || menu.menuFlag != menuFlag) {
					menu.menuId = menuId;
					menu.menuFlag = menuFlag;
					menu.rebuildMenu();
				}
				// config.length is used as the icon resource id; a value of 0 or below gives no
				// icon.
				int iconRes = config.length;
				Drawable icon = iconRes > 0 ? DialogUtils.getDrawable(iconRes) : noIcon;
				controller.fabMenu.setFabIcon(icon, true, config.label);
				controller.fabMenu.setTag(R.id.fab_menu_tag_id, Integer.valueOf(1));
				controller.fabMenu.showMenu();
			}
		}
	}

	@Override
	public void onAccountAdded(BaseAccount account) {
		if (isDestroyed()) {
			return;
		}
		postFragmentSafe(() -> openAccountFolder(account));
	}

	/**
	 * Resolves a launch link to a shared file or a collaboration invite. The popup queue is held
	 * first and released on every outcome: a direct share-link path opens the file, otherwise
	 * Firebase Dynamic Links resolves the intent and its result decides.
	 */
	public void handleAppLink(Intent intent, boolean fromFacebook, Uri targetUri) {
		boolean handled = true;
		refreshUi(true, false);
		Uri data = intent.getData();
		if (data != null) {
			List<String> pathSegments = data.getPathSegments();
			FileId id;
			if (pathSegments != null) {
				int index = 0;
				// The segment after "sharelink" is the file id: segments [x, sharelink, ABC] stop
				// with index 2 and parse "ABC"; when "sharelink" is absent or last, the index
				// reaches the size and no id is parsed.
				for (String segment : pathSegments) {
					if (ObjectsCompat.equals(segment, "sharelink")) {
						index++;
						break;
					}
					index++;
				}
				if (index < pathSegments.size()) {
					id = AvatarView.ShareLinks.parseFileId(pathSegments.get(index));
				} else {
					id = null;
				}
			} else {
				id = null;
			}
			if (id != null) {
				// With the default handlesFileOpenRequests of true, resultOnly is false, so a
				// successful open reaches onFileOpenRequest.
				openSharedFile(id, null, !handlesFileOpenRequests());
			} else {
				handled = false;
			}
		} else {
			handled = false;
		}
		if (handled) {
			return;
		}
		OnSuccessListener<PendingDynamicLinkData> successListener = new LinkHandler() {
			@Override
			public void onSuccess(PendingDynamicLinkData pendingData) {
				// No dynamic link data posts HandleLinkRunnable with the original arguments.
				if (pendingData == null) {
					Handler handler = BaseApplication.mainHandler;
					handler.post(new HandleLinkRunnable(this, intent, fromFacebook, targetUri));
				} else {
					FileBrowserActivity activity = FileBrowserActivity.this;
					Pair<String, String> pair = null;
					Uri uri = pendingData.getLink();
					boolean opened;
					openLink: {
						FileOpener2.LoginInfo linkParams;
						FileId fileId;
						// An openfile link needs both the file key and the file account; when
						// either is empty it is not opened here and falls through to the invite
						// check.
						if (uri.toString().contains("openfile")) {
							String account = uri.getQueryParameter("account");
							String fileKey = uri.getQueryParameter("filekey");
							String fileAccount = uri.getQueryParameter("fileaccount");
							String exchangeCode = uri.getQueryParameter("xchangecode");
							if (!TextUtils.isEmpty(fileKey) && !TextUtils.isEmpty(fileAccount)) {
								linkParams = new FileOpener2.LoginInfo(account, null, null, exchangeCode);
							} else {
								linkParams = null;
							}
							if (linkParams == null) {
								opened = false;
								break openLink;
							}
							fileId = new FileId(fileAccount, fileKey);
						} else {
							fileId = null;
							linkParams = null;
						}
						// A share link given as a query parameter is parsed when no file id came
						// from an openfile link; the link counts as opened even when no id could
						// be parsed.
						if (fileId != null || uri.toString().contains("sharelink")) {
							if (fileId == null) {
								String shareLink = uri.getQueryParameter("sharelink");
								if (TextUtils.isEmpty(shareLink)) {
									fileId = null;
								} else {
									fileId = AvatarView.ShareLinks.parseFileId(shareLink);
								}
							}
							if (!Debug.wtf(fileId == null)) {
								activity.openSharedFile(fileId, linkParams, false);
							}
							opened = true;
						} else {
							opened = false;
						}
					}
					if (opened) {
						activity.openedSharedLink = true;
						activity.refreshUi(false, false);
					} else {
						// The invite is URL-safe Base64 without padding or wrapping; invalid
						// Base64 becomes an empty string, and an unsupported charset leaves the
						// text as it came.
						String invite = uri.getQueryParameter("collaborationinvite");
						if (invite != null) {
							try {
								invite = new String(Base64.decode(invite, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), "UTF-8");
							} catch (UnsupportedEncodingException e) {
							} catch (IllegalArgumentException e) {
								invite = "";
							}
							// Only exactly two colon-separated parts make a pair: "a:b" does,
							// while "a:b:c" or an empty string does not, and then the queue is
							// only released.
							String[] parts = invite.split(":");
							if (parts.length == 2) {
								ChatHelper.lastPair = new Pair<>(parts[0], parts[1]);
								pair = ChatHelper.lastPair;
							}
						}
						if (pair != null) {
							activity.pendingInvite = true;
							activity.refreshUi(false, false);
							activity.runOnUiThread(new ApplyPairTask(activity, pair));
						} else {
							activity.refreshUi(false, false);
						}
					}
				}
			}
		};
		OnFailureListener failureListener = new ErrorHandler() {
			@Override
			public void onFailure(@NonNull Exception e) {
				Debug.reportNonFatal(e, "getDynamicLink:onFailure");
				BaseApplication.mainHandler.post(new FailureRunnable(this));
			}
		};
		// Resolution failures are reported and handled by the posted FailureRunnable; a
		// RuntimeException thrown before that releases the queue directly.
		try {
			FirebaseDynamicLinks.getInstance().getDynamicLink(intent)
					.addOnSuccessListener(this, successListener).addOnFailureListener(this, failureListener);
		} catch (RuntimeException e) {
			Debug.reportNonFatal(e);
			refreshUi(false, false);
		}
	}

	@Override
	public boolean isActivityPaused() {
		return !activityResumed;
	}

	@Override
	public boolean onPopupClosed(Popup u, boolean dismissed) {
		for (Popup.Callback l : taskListeners)
			l.onPopupClosed(u, dismissed);
		if (u instanceof DismissableStep) {
			for (Popup u2 : pendingTasks) {
				if (u2 instanceof DismissableStep) {
					String tag = ((DismissableStep) u).message;
					DismissableStep step = (DismissableStep) u2;
					if (tag.equals(step.message)) {
						step.closed = true;
					}
				}
			}
		} else if (u instanceof GdprDialogStep) {
			GdprDialogStep gdpr = (GdprDialogStep) u;
			Dialog shown = gdpr.dialog;
			if (shown != null && shown.isShowing()) {
				AppCompatDialog dialog = gdpr.dialog;
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		}
		if (dismissed) {
			finish();
		} else {
			if (u == currentDialogTask)
				currentDialogTask = null;
			runNextTask();
		}
		return false;
	}

	@Override
	public void showFragment(@NonNull Fragment f) {
		if (f.getArguments().getBoolean("clearBackStack")) {
			showFragment(f, 2);
		} else {
			showFragment(f, 1);
		}
	}

	@Override
	public TextView getSearchResultsView() {
		return searchResultsView;
	}

	@Override
	public void openFile(String mimeType, Uri uri, Uri parentUri, String name) {
		if (!mimeType.isEmpty()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, mimeType);
			intent.putExtra("flurry_analytics_module", "File commander");
			intent.putExtra("open_with_type", true);
			FileOpener.startActivityForFile(new OpenRequest(uri, parentUri, name, this), intent);
			return;
		}
		List<ActivityInfo> activities = FileHelpers.queryViewers(false, uri, null);
		if (activities.isEmpty()) {
			return;
		}
		int size = activities.size();
		Intent[] intents = new Intent[size];
		for (int i = 0; i < size; i++) {
			intents[i] = new Intent(Intent.ACTION_VIEW);
			intents[i].setDataAndType(uri, "*/*");
			intents[i].setClassName(activities.get(i).packageName, activities.get(i).name);
			intents[i].putExtra("flurry_analytics_module", "File commander");
			intents[i].putExtra("open_with_type", true);
		}
		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					FileOpener.startActivityForFile(new OpenRequest(uri, parentUri, name, FileBrowserActivity.this), intents[position]);
				} catch (Throwable t) {
				}
			}
		};
		ListView listView = new ListView(this);
		listView.setDividerHeight(0);
		listView.setAdapter(new OpenWithAdapter(activities, this));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.fc_menu_open_with);
		builder.setView(listView);
		AlertDialog dialog = builder.create();
		// The dialog is dismissed around the item click; a failed launch of the chosen viewer is
		// ignored.
		listView.setOnItemClickListener(new DismissingItemClickListener(dialog, itemClickListener));
		DialogUtils.showDialog(dialog);
	}

	/**
	 * The launcher's name for refreshHost.
	 */
	public void refreshHost2() {
		refreshHost();
	}

	/**
	 * While the sign-in dialog shows, the popup queue is held as by refreshUi(true, ...); closing
	 * it releases the queue.
	 */
	public void setLoginDialogShown(boolean shown, boolean postponed) {
		loginDialogShown = shown;
		refreshUi(shown, postponed);
	}

	/**
	 * The back stack is corrected first, so the drawer and content refreshes that follow apply to
	 * the location that remains.
	 */
	public void onFolderChanged(Uri uri) {
		popToMatchingLocation();
		refreshHost();
		refreshContent();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Keeps the low 16 bits, so codes compared with it, 210 and 8, also match when higher bits
		// are set: 0x100D2 & 0xffff gives 210.
		int maskedCode = 0xffff & requestCode;
		// Request code 0 returns the picked result to the caller and closes; code 1 only refreshes
		// the drawer.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		} else if (requestCode == 1 && resultCode == RESULT_OK) {
			refreshHost();
		} else {
			long chatId = -1L;
			boolean sending = false;
			// A chat share result shows either its API error or a message naming the groups, with
			// a button that opens the chat; chat type 3 counts as still sending and is resent, and
			// a resend error shows a not-found message.
			if (requestCode == 200 && resultCode == RESULT_OK && data != null) {
				if (data.hasExtra("apiError")) {
					showMessageWithAction(ChatHelper.getErrorMessage((ApiException) data.getSerializableExtra("apiError")), null, null);
					return;
				}
				ChatBundle chatBundle = (ChatBundle) data.getSerializableExtra("chatBundle");
				if (chatBundle != null) {
					chatId = chatBundle.getChatId();
					sending = chatBundle.getChatType() == 3;
				}
				showMessageWithAction(ChatHelper.formatGroupMessage(sending ? R.string.chat_message_files_sending_to
						: R.string.chat_message_files_send_to, (List) data.getSerializableExtra("groupInfo")),
						getText(R.string.chat_button_open_chat), new OpenMessagesClick(this, chatId));
				if (sending) {
					ChatHelper.resendChat(chatBundle, new ApiCallback() {
						@Override
						public void onError(ApiException error) {
							FileBrowserActivity activity = FileBrowserActivity.this;
							activity.showMessageWithAction(activity.getResources().getString(R.string.anon_file_not_found), null, null);
						}

						@Override
						public void onSuccess(Object result) {
						}
					}, null);
				}
			} else if (maskedCode == 210 && resultCode == RESULT_OK && data != null) {
				if (data.hasExtra("apiError")) {
					showMessageWithAction(ChatHelper.getErrorMessage((ApiException) data.getSerializableExtra("apiError")), null, null);
					return;
				}
				ChatBundle chatBundle = (ChatBundle) data.getSerializableExtra("chatBundle");
				ChatsFragment.openChat(this, chatBundle != null ? chatBundle.getChatId() : chatId, -1, false);
			} else if (requestCode == 103 && resultCode == RESULT_OK && chatProperties != null) {
				chatProperties.loadGroup(chatProperties.groupId);
			} else if (maskedCode == 8 && resultCode == RESULT_OK) {
				openFile(data.getStringExtra("EXTRA_MIME"), (Uri) data.getParcelableExtra("EXTRA_URI"),
						(Uri) data.getParcelableExtra("EXTRA_PARENT"), data.getStringExtra("EXTRA_NAME"));
			} else if (requestCode == 13 && resultCode == RESULT_OK) {
				Fragment fragment = getCurrentFragment();
				if (!(fragment instanceof DirFragment)) {
					return;
				}
				Uri[] uris = {data.getData()};
				FileClipboard clipboard = new FileClipboard();
				clipboard.uris = java.util.Arrays.asList(uris);
				clipboard.baseUri = FileEntry.rootUri;
				clipboard.cut = false;
				clipboard.save();
				PasteArgs args = new PasteArgs();
				args.forceDuplicate = true;
				args.showPdfFabDialog = false;
				CommonUtils.requestPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE", 0, new PasteCallback(fragment, args));
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		if (fragment instanceof BasicDirFragment) {
			setAdVisibility(true);
		}
	}

	@Override
	public void onBackPressed() {
		Fragment fr = getCurrentFragment();
		if (fr instanceof BackPressListener && ((BackPressListener) fr).onBackPressed()) {
			return;
		}
		handleBack(false);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		toolbarController.activity.supportInvalidateOptionsMenu();
		DirActionModeController toolbarCtr = toolbarController;
		ActionMode mode = toolbarCtr.actionMode;
		if (mode != null) {
			mode.invalidate();
		}
		updateActionBar();
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate, as it must be before any views are inflated.
		applyTheme();
		SharedPreferences prefs = PrefsUtil.getPrefs("first_run");
		// MonetizationUtils.enabled is true only while the stored first_run flag is still unset,
		// and the flag is set to false at once, so later launches see false.
		MonetizationUtils.enabled = prefs.getBoolean("first_run", true);
		prefs.edit().putBoolean("first_run", false).apply();
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			changingTheme = savedInstanceState.getBoolean("onChangingTheme");
		}

		Intent intent = getIntent();
		fixContentUri(intent);

		if ("com.fenlerel.libfilemng.FileBrowserActivity.BROWSE".equals(intent.getAction())) {
			intent.getData();
		}

		ConditionVariable cv = new ConditionVariable();
		// The search setup runs on a background thread while the layout inflates; cv.block() waits
		// until the condition passed to it is opened.
		new BgThread(new StartSearchRunnable(intent, cv)).start();

		setContentView(R.layout.file_browser);
		cv.block();

		Toolbar actionBar = findViewById(R.id.inner_action_bar);
		if (actionBar != null)
			setSupportActionBar(actionBar);

		if ((drawerHost = createHost()) != null) {
			Debug.check(contentViewSet);
			Debug.check(hasToolbar);
			// useDrawer is true when the layout has no sliding pane; onPostCreate opens that pane
			// otherwise.
			useDrawer = (drawerController = new DrawerController(drawerHost)).getSlidingPane() == null;
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			View v = findViewById(R.id.design_navigation_view);
			if (v != null) {
				v.setFocusable(false);
			}
		}

		EngagementNotification.trackAppOpened(true);

		DrawerLayout drawerLayout = getDrawerLayout();
		if (drawerLayout != null) {

			drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, 0, 0) {
				@Override
				public void onDrawerClosed(View drawerView) {
					super.onDrawerClosed(drawerView);
				}

				@Override
				public void onDrawerOpened(View drawerView) {
					super.onDrawerOpened(drawerView);
					OverlayConfig.trackScreen();
					FileBrowserActivity.this.onDrawerOpenedHook();
				}

				@Override
				public void onDrawerSlide(View drawerView, float slideOffset) {
					// Sliding the drawer collapses the app bar while the agitation bar's prompt is
					// running.
					super.onDrawerSlide(drawerView, slideOffset);
					AgitationBar.Controller barCtrl = FileBrowserActivity.this.getNavigationModel();
					if (barCtrl != null) {
						AgitationBarController agitBar = (AgitationBarController) barCtrl;
						if (agitBar.promptItem != null && agitBar.promptItem.isRunningNow()) {
							FileBrowserActivity.this.getAppBar().setExpanded(false);
						}
					}
					// Any opening of the drawer ends the action mode, marked as a pending destroy,
					// and hides the keyboard; at rest closed, the action mode restarts when items
					// are still selected.
					if (slideOffset > 0.0F) {
						DirActionModeController toolbarCtr = FileBrowserActivity.this.toolbarController;
						ActionMode mode = toolbarCtr.actionMode;
						if (mode != null) {
							toolbarCtr.pendingDestroy = true;
							mode.finish();
							toolbarCtr.actionMode = null;
						}
						View focused = toolbarCtr.activity.getCurrentFocus();
						if (focused != null) {
							InputMethodManager imm = (InputMethodManager) toolbarCtr.activity
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
						}
					} else {
						DirActionModeController toolbarCtr2 = FileBrowserActivity.this.toolbarController;
						if (toolbarCtr2.selectedCount > 0 && toolbarCtr2.actionMode == null)
							toolbarCtr2.activity.startSupportActionMode(toolbarCtr2);
					}
				}

				@Override
				public void onDrawerStateChanged(int newState) {
					super.onDrawerStateChanged(newState);
					// Only the settling state acts: the drawer and toggle sync, the action bar
					// updates now and again 50 ms later.
					if (newState != DrawerLayout.STATE_SETTLING) {
						return;
					}
					BaseApplication.mainHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							FileBrowserActivity.this.updateActionBar();
						}
					}, 50);

					FileBrowserActivity.this.refreshHost();
					syncState();
					FileBrowserActivity.this.updateActionBar();
				}
			};
			DrawerLayout mDrawer = getDrawerLayout();
			// Both the toggle and the drawer host hear drawer events, and the drawer controller
			// gets the layout and the start edge.
			mDrawer.addDrawerListener(drawerToggle);
			mDrawer.addDrawerListener(drawerHost);

			DrawerController controller = drawerController;
			controller.drawerLayout = mDrawer;
			controller.gravity = Gravity.START;
		} else {
			updateActionBar();
		}

		// Breadcrumb taps navigate through BreadCrumbsNavigation on the support fragment manager.
		BreadCrumbs crumbs = (BreadCrumbs) findViewById(R.id.breadcrumbs);
		breadCrumbs = crumbs;
		if (crumbs != null) {
			FragmentManager fm = getSupportFragmentManager();
			BreadCrumbsNavigation bcnl = new BreadCrumbsNavigation(crumbs, fm, this);
			breadCrumbs.setBreadCrumbsListener(bcnl);
			breadCrumbs.setViewsFocusable(true);
			breadCrumbs.setFocusable(true);
		}

		searchEditText = (LocalSearchEditText) findViewById(R.id.searchTextToolbar);
		searchLayout = findViewById(R.id.search_layout);
		searchResultsView = (TextView) findViewById(R.id.searchTextToolbarResults);
		searchEditText.setHintTextColor(ContextCompat.getColor(this, R.color.color_50242424_b3ffffff));

		searchLayout.findViewById(R.id.clear_search_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FileBrowserActivity.this.searchEditText.setText("");
			}
		});
		// The typed text goes to the listing shown, which filters (or deep-searches) by it.
		searchEditText.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				Fragment f = getCurrentFragment();
				if (f instanceof DirFragment)
					((DirFragment) f).setSearchText(s.toString());
			}
		});

		// Created after the search views are found and before refreshHost and the first fragment,
		// which use it.
		toolbarController = createToolbarController(this);

		refreshHost();

		// A fresh start clears overlays and seen login URIs, shows the home fragment as root, and
		// handles the launch intent once the EULA is accepted; a recreated activity keeps its
		// restored fragments.
		if (savedInstanceState == null) {
			OverlayManager.reset();
			try {
				LoginPopupGuard.seenUris.clear();
			} catch (Throwable e) {
				e.printStackTrace();
			}

			showFragment(createFragmentForUri(getHomeUri(), null, null, null), 3);
			setAdVisibility(true);

			if (EulaUtils.isAccepted()) {
				onNewIntent(getIntent());
			}
		}

		pageFactory = createPageFactory();

		// The FAB controller is wired to the event spy and ad container views, then to its
		// container and coordinator, which updateFab needs before it will show the button.
		fabController = new FabOverflowController(
				findViewById(R.id.fab_event_spy),
				findViewById(R.id.ad_banner_container),
				findViewById(R.id.ad_banner_container));

		View fabContainer = findViewById(R.id.fb_fab_outer);
		FabOverflowController controller = fabController;
		controller.fabContainer = fabContainer;
		controller.coordinator = (ViewGroup) findViewById(R.id.coordinator);

		FabOverflowController menuController = fabController;
		MSFloatingActionsMenu mainFabIn = (MSFloatingActionsMenu) fabContainer.findViewById(R.id.fab_button_container);
		// The controller is reset and any old menu loses its listeners before the new menu is
		// attached.
		menuController.reset(true);
		MSFloatingActionsMenu oldMenu = menuController.fabMenu;
		if (oldMenu != null) {
			oldMenu.setListener(null);
			menuController.fabMenu.setOnFloatingActionsMenuUpdateListener(null);
		}
		menuController.fabMenu = mainFabIn;
		if (mainFabIn != null) {
			// a wired menu may collapse (after an item's tap, a tap on the overlay, Back)
			menuController.menuEnabled = true;
			mainFabIn.setOnFloatingActionsMenuUpdateListener(new FabMenuListener(menuController));
			menuController.fabMenu.setListener(new MenuCallbackForwarder(menuController));
			mainFabIn.findViewById(com.getbase.floatingactionbutton.R.id.fab_expand_menu_button).setOnClickListener(v -> menuController.onFabClicked());
		}

		FabOverflowController overflowController = fabController;
		View overflowButton = fabContainer.findViewById(R.id.fab_button_overflow);
		View oldOverflow = overflowController.overflowButton;
		if (oldOverflow != null) {
			oldOverflow.setOnClickListener(null);
		}
		// The overflow button gets the show and hide animators and its click listener; an older
		// button loses its listener first.
		overflowController.overflowButton = overflowButton;
		if (overflowButton != null) {
			overflowController.showAnimator.setTarget(overflowButton);
			overflowController.hideAnimator.setTarget(overflowController.overflowButton);
			overflowController.overflowButton.setOnClickListener(new OverflowClickListener(overflowController));
		}
		fabController.itemSelectListener = this;

		// Registration is synchronized on the shared listener list, matching the removal in
		// onDestroy.
		List<UnreadCountListener> unreadCountListeners = UnseenEventsManager.listeners;
		synchronized (unreadCountListeners) {
			unreadCountListeners.add(this);
		}

		PendingEventsIntentService.register(this);

		FilesystemManager.get().reloadRoot();

		GroupsConfigurationManager groupsManager = GroupsConfigurationManager.getInstance();
		// Group configuration loads on a new thread only when offline files are available.
		if (OfflineFiles.isAvailable()) {
			new Thread(new GroupsConfigLoader(groupsManager)).start();
		}
		HuaweiBulletinInitializer.initHuaweiBulletin(this);

		// Synced account data (bookmarks, accounts) shows in the drawer and the current list.
		Runnable refreshTask = () -> {
			refreshHost();
			refreshContent();
		};
		Lifecycle.Event event = Lifecycle.Event.ON_START;
		// The data-refreshed broadcast and the session listener are both tied to ON_START by their
		// lifecycle helpers.
		new LifecycleReceiver(this, "com.fenlerel.login.CONNECT_DATA_REFRESHED", BroadcastRegistrar.INSTANCE,
				event, StartCall.NONE, new RunnableIntentAction(refreshTask));
		new LifecycleLoginListener(this, event, sessionListener);
		FileManagerUtils.createAccountReceiver(this, this::closeDrawers);

		DrawerTrace.mark("app-startup");
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		DirActionModeController ctrl = toolbarController;
		if (ctrl.selectedCount <= 0) {
			MenuActionListener listener = ctrl.menuListener;
			if (listener != null && listener.getMenuResId() > 0) {
				ctrl.activity.getMenuInflater().inflate(ctrl.menuListener.getMenuResId(), menu);
				MenuItem viewModeItem = menu.findItem(R.id.menu_switch_view_mode);
				if (viewModeItem != null) {
					viewModeItem.setIcon(ctrl.viewMode == DirViewMode.List ? R.drawable.ic_grid_view_grey : R.drawable.ic_list_view_grey);
				}
				MenuItem sortItem = menu.findItem(R.id.menu_sort);
				if (sortItem != null) {
					FileExtFilter filter = ctrl.currentFilter;
					// The sort icon shows the active filter; an unknown filter class fails a debug
					// check and falls back to the plain sort icon.
					boolean allFiles = AllFilesFilter.isAllFiles(filter);
					int defaultIcon = R.drawable.ic_sort;
					int filterIcon;
					if (allFiles) {
						filterIcon = R.drawable.ic_sort;
					} else if (filter instanceof DocumentsFilter) {
						filterIcon = R.drawable.ic_filter_indicator_document;
					} else if (filter instanceof VideoFilesFilter) {
						filterIcon = R.drawable.ic_filter_indicator_video;
					} else if (filter instanceof AudioFilesFilter) {
						filterIcon = R.drawable.ic_filter_indicator_music;
					} else if (filter instanceof ImageFilesFilter) {
						filterIcon = R.drawable.ic_filter_indicator_photo;
					} else {
						Debug.fail();
						filterIcon = -1;
					}
					int icon = filterIcon > 0 ? filterIcon : defaultIcon;
					sortItem.setIcon(DialogUtils.getTintedDrawable(ctrl.activity, icon));
				}
				ctrl.menuListener.inflateMenu(menu);
				ctrl.actionMenu = new MenuBuilder(ctrl.activity);
				ctrl.activity.getMenuInflater().inflate(ctrl.menuListener.getMenuResId(), ctrl.actionMenu);
				ctrl.updateOverflowMenu(menu);
				if (ctrl.menuListener.isVisible2()) {
					ctrl.updateMenuIcons(menu, false, false);
				}
			}
		}
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		List<UnreadCountListener> listeners = UnseenEventsManager.listeners;

		synchronized (listeners) {
			listeners.remove(this);
		}
		PendingEventsIntentService.unregister(this);
		UriOps.accountBridge.removeGlobalNewAccountListener(this);
		SmartAdBannerLayout.destroyAds(this);
		if (taskRunning && currentTask != null) {
			currentTask.dismiss();
		}
		taskRunning = false;
		try {
			SharedPreferences.Editor editor = PrefsUtil.getPrefs("filebrowser_settings").edit();
			editor.putBoolean("iapTestMode", false);
			editor.putBoolean("ms_timeout", false);
			editor.apply();
		} catch (Throwable t) {
		}
	}

	@SuppressLint("RestrictedApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Fragment f = getCurrentFragment();
		BasicDirFragment dbf = (f instanceof BasicDirFragment) ? (BasicDirFragment) f : null;

		if (dbf != null && dbf.handleKeyDown(keyCode, event)) {
			return true;
		}

		if (ActivityUtils.isKeyCombo(event, 1, KeyEvent.KEYCODE_F10)) {
			getSupportActionBar().openOptionsMenu();
			return true;
		}

		// With no pane open, space and the other listed key codes go to the directory fragment,
		// and its answer is returned.
		if (!isPaneOpen() && dbf != null && ActivityUtils.isKeyCombo(event, KeyEvent.KEYCODE_SPACE, 122, 123, 92, 93, 61)) {
			return dbf.handleKeyDown(keyCode, event);
		}

		// Escape from a hardware keyboard, not the soft keyboard, acts as Back.
		if (dbf != null && ActivityUtils.isKey(event, KeyEvent.KEYCODE_ESCAPE) &&
				(event.getFlags() & KeyEvent.FLAG_SOFT_KEYBOARD) == 0) {
			handleBack(true);
			return true;
		}

		if (ActivityUtils.isKeyCombo(event, 1, KeyEvent.KEYCODE_F10)) {
			Toolbar tb = findViewById(R.id.inner_action_bar);
			if (tb != null) {
				tb.requestFocusFromTouch();
				return true;
			}
		} else {
			OverlayConfig.onKeyPressed();

			// F1 opens the help screen.
			if (keyCode == KeyEvent.KEYCODE_F1) {
				RateDialog.showHelp(this, null);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onLicenseChanged(boolean premiumFeaturesSupportedByLicense, int result) {
		refreshHost();
		refreshContent();
		Fragment f = getCurrentFragment();
		if (f instanceof LicenseChangeReceiver.LicenseChangeListener)
			((LicenseChangeReceiver.LicenseChangeListener) f).onLicenseChanged(premiumFeaturesSupportedByLicense, result);
		toolbarController.activity.supportInvalidateOptionsMenu();
		DirActionModeController toolbarCtr = toolbarController;
		ActionMode mode = toolbarCtr.actionMode;
		if (mode != null) {
			mode.invalidate();
		}
		if (!isActivityPaused()) {
			showPendingDialogs();
		}
		if (UriOps.backup().getError() == BackupError.NotEnoughStorageOfferUpgrade) {
			UriOps.backup().setShowUpgradeOffer(true);
		}
	}

	@Override
	public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
		super.onMultiWindowModeChanged(isInMultiWindowMode);
		updateAdBanner();
	}

	@Override
	public final void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (!DeepLinkSettings.isDynamicLinksEnabled()) {
			handleDeepLink(intent, null, false, "", null);
			refreshUi(false, false);
			return;
		}
		checkFacebookAppLinks(getIntent(), true);
		handleAppLink(intent, false, null);
	}

	@Override
	public void onNightModeChanged(int mode) {
		// The flag is saved in onSaveInstanceState under "onChangingTheme", so the recreated
		// activity restores it as changingTheme.
		nightModeChanged = true;
		super.onNightModeChanged(mode);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		DirActionModeController ctrl = toolbarController;
		int id = item.getItemId();
		MenuActionListener l = ctrl.menuListener;

		if (l instanceof DirFragment)
			((DirFragment) l).logMenuAction(id, true, false);
		MenuActionListener current = ctrl.menuListener;
		if (current != null && current.onMenuItemSelected(item))
			return true;

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		activityResumed = false;
		SmartAdBannerLayout.pauseAds(this);

		WeakHashMap<Activity, RestrictionsReceiver> receivers = Restrictions.receivers;
		synchronized (receivers) {
			RestrictionsReceiver receiver = receivers.get(this);
			if (receiver != null) {
				try {
					BaseApplication.unregisterReceiverSafely(receiver);
					receivers.remove(this);
				} catch (Throwable t) {
					String msg = "while removing receiver" + t;
				}
			}
		}
		StorageMonitor.get().unregister(this);
		super.onPause();
		LicenseChangeReceiver receiver = broadcastReceiver;
		if (receiver != null) {
			BroadcastHelper.localManager.unregisterReceiver(receiver);
		}
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The sliding pane opens on first creation, or when it was open before recreation, only in
		// the pane layout.
		if ((savedInstanceState == null || savedInstanceState.getBoolean("twopaneLayoutOpen")) && drawerHost != null && !useDrawer) {
			drawerController.getSlidingPane().openPane();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onResume() {
		super.onResume();
		activityResumed = true;
		updateActionBar();
		popToMatchingLocation();
		(broadcastReceiver = new LicenseChangeReceiver(this)).register();
		UriOps.accountBridge.replaceGlobalNewAccountListener(this);
		resumeAdsNow();

		// On the device variant VersionCompatibilityUtils reports, a class loaded by reflection
		// decides whether to start its own screen; any reflection failure is reported and treated
		// as not showing.
		if (!EulaUtils.needsAcceptance()) {
			boolean shouldShow = false;
			if (VersionCompatibilityUtils.isAuSmartPass()) {
				try {
					Class<?> c = Class.forName("jp.upswell.upswausp.UPSWAuSPActivity");
					Method m = c.getMethod("shouldShow");
					Object oRes = m.invoke(null);
					shouldShow = (Boolean) oRes;
				} catch (Throwable e) {
					Debug.reportException(e, "UPSWAuSPActivity.shouldShow not found");
					shouldShow = false;
				}
			}
			if (shouldShow) {
				try {
					Class<?> c = Class.forName("jp.upswell.upswausp.UPSWMethods");
					Method m = c.getMethod("startSelf", Activity.class);
					m.invoke(null, this);
				} catch (Throwable e) {
					Debug.reportException(e, "UPSWMethods.startSelf not found");
				}
			}
		}

		// A GDPR step is queued only when none is pending and the user is eligible for the
		// promotion.
		if (currentDialogTask == null && MonetizationUtils.isPromoEligible()) {
			enqueue(currentDialogTask = new GdprDialogStep());
		}

		TextView title = findViewById(R.id.drawer_header_text);

		if (title != null) {
			TypefaceUtils.applyTypeface(title, "Roboto-Regular");
		}

		OverlayConfig.trackScreen();

		updateAdBanner();
		StorageMonitor.get().register(this);
		Restrictions.applyDeviceRestrictions();
		// From Lollipop on, a restrictions receiver is registered and kept per activity, so
		// onPause can find and unregister it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			WeakHashMap<Activity, RestrictionsReceiver> receivers = Restrictions.receivers;
			synchronized (receivers) {
				RestrictionsReceiver r = new RestrictionsReceiver(this);
				BaseApplication.registerReceiverSafely(r,
				                                       new IntentFilter(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED));
				receivers.put(this, r);
			}
		}

		if (progressDialog == null) {
			BaseApplication.mainHandler.postDelayed(
					new Runnable() {
						@Override
						public void run() {
							FileBrowserActivity thisTmp = FileBrowserActivity.this;
							synchronized (thisTmp) {
								if (thisTmp.progressDialog == null) {
									thisTmp.progressView = thisTmp.getLayoutInflater().inflate(R.layout.progress_dialog_material, null, false);
									thisTmp.progressDialog = new AlertDialog.Builder(thisTmp).setView(thisTmp.progressView).create();
								}
							}
						}
					},
					2000);
		}

		checkFacebookAppLinks(getIntent(), false);

		if (EulaUtils.isAccepted()) {
			onAppLinkCheck();
		}

		ActionDialogHelper.refresh();
		updateFab();
		toolbarController.activity.supportInvalidateOptionsMenu();

		// A refresh postponed by refreshUi(false, true) is completed here, releasing the popup
		// queue.
		if (refreshPending) {
			refreshUi(false, false);
		}
		showPendingDialogs();
	}

	@Override
	public void onResumeFragments() {
		super.onResumeFragments();
		Fragment fragment = getCurrentFragment();
		if (fragment instanceof BasicDirFragment) {
			setAdVisibility(true);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (isPaneOpen())
			outState.putBoolean("twopaneLayoutOpen", true);
		outState.putBoolean("onChangingTheme", nightModeChanged);
	}

	@Override
	public void onStart() {
		super.onStart();
		refreshHost();
	}

	@Override
	public void onSupportActionModeFinished(ActionMode mode) {
		super.onSupportActionModeFinished(mode);
		supportActionMode = null;
	}

	@Override
	public void onSupportActionModeStarted(ActionMode mode) {
		super.onSupportActionModeStarted(mode);
		supportActionMode = mode;
	}

	/** Shows the search bar (the launcher's setAdVisibilityPending shows and hides it). */
	@Override
	public void onStartSearch() {
		setAdVisibilityPending(true);
	}

	@Override
	public void closeSearch() {
		setAdVisibilityPending(false);
		toolbarController.activity.supportInvalidateOptionsMenu();
	}

	/**
	 * An open drawer only closes; after Escape, focus returns to the main layout 500 ms later.
	 * Otherwise an action mode ends together with one Back step, a non-empty back stack pops, and
	 * an empty one needs two presses within 2000 ms to exit.
	 */
	public void handleBack(boolean isESCAPE) {
		if (isStartDrawerOpen()) {
			closeDrawers();
			if (isESCAPE) {
				BaseApplication.mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						View toolbar = FileBrowserActivity.this.findViewById(R.id.main_layout);
						if (toolbar != null)
							toolbar.requestFocusFromTouch();
					}
				}, 500);
			}
			return;
		}
		try {
			ActionMode mode = supportActionMode;
			if (mode != null) {
				mode.finish();
				super.onBackPressed();
			} else if (getSupportFragmentManager().getBackStackEntryCount() != 0 &&
					!getSupportFragmentManager().isStateSaved()) {
				super.onBackPressed();
			} else {
				// Example: with lastBackPressTime 10000, a press at 11500 is 1500 ms later and
				// exits; a press at 12500 is 2500 ms later and shows the toast again.
				long backPressTime = System.currentTimeMillis();
				if ((backPressTime - lastBackPressTime) > 2000) {
					lastBackPressTime = backPressTime;
					exitToast = Toast.makeText(this, R.string.press_again_to_exit, Toast.LENGTH_SHORT);
					exitToast.show();
				} else {
					if (exitToast != null) {
						exitToast.cancel();
						exitToast = null;
					}
					onBackFallback();
					super.onBackPressed();
				}
			}
		} catch (Throwable t) {
			Debug.logException(t);
		}
	}

	/**
	 * pending true holds the popup queue by setting taskRunning. pending false releases it:
	 * postponed false runs the next popup now, postponed true leaves it for onResume. In both
	 * release cases onRefreshPosted is posted.
	 */
	public void refreshUi(boolean pending, boolean postponed) {
		if (pending) {
			taskRunning = true;
			return;
		}
		if (!postponed) {
			refreshPending = false;
			runNextTask();
		} else {
			refreshPending = true;
		}
		postFragmentSafe(this::onRefreshPosted);
	}

	public void refreshForKey(String borrowedVolume) {
		refreshHost();
		Fragment foreground = getCurrentFragment();
		// Only a directory fragment reloads here, and any other fragment fails the debug check.
		if (Debug.check(foreground instanceof BasicDirFragment)) {
			ActivityUtils.post(((BasicDirFragment) foreground).reloadRunnable);
		}
	}

	/**
	 * The list must not be empty, since its last element is the location shown. Leaving the vault
	 * clears its caches and calls onLocationHidden; the report clears contentFragment when it
	 * comes from that fragment, and currentLocation changes only when no newer fragment is
	 * pending.
	 */
	public void applyLocation(List<LocationInfo> locationInfo, Fragment contentFragment) {
		currentFolderUri = null;
		LocationInfo lastLoc = locationInfo.get(locationInfo.size() - 1);
		if (VaultUtils.isVaultReady() && !VaultState.isVaultUri(UriOps.getRealUri(lastLoc.uri))) {
			VaultUtils.clearCaches();
			onLocationHidden();
		}

		if (contentFragment == this.contentFragment)
			this.contentFragment = null;
		// Breadcrumbs and the drawer selection follow every report, then the toolbar, menus and
		// FAB are bound to the reporting fragment.
		breadCrumbs.updateLocations(locationInfo);

		if (drawerHost != null)
			drawerController.selectLocation(lastLoc);
		if (this.contentFragment == null)
			currentLocation = lastLoc;

		updateFragmentUi(contentFragment);
		updateFab();
	}

	/**
	 * Binds the toolbar's filter, menu listener and the context menu listener to the fragment, or
	 * unbinds them when it offers none.
	 */
	public void updateFragmentUi(@Nullable Fragment contentFragment) {
		if (contentFragment instanceof FileFilterListener)
			toolbarController.setBrowserState((FileFilterListener) contentFragment);
		else
			toolbarController.setBrowserState(null);

		if (contentFragment instanceof MenuActionListener) {
			// The listener is attached to the controller, and the menu holder, when there is one,
			// is pointed at it too.
			DirActionModeController ctrl = toolbarController;
			MenuActionListener listener = (MenuActionListener) contentFragment;
			ctrl.menuListener = listener;
			if (listener != null) {
				listener.attachTo(ctrl);
			}
			FileMenuHandler target = ctrl.menuHolder;
			if (target != null) {
				target.listener = ctrl.menuListener;
			}
		} else {
			DirActionModeController ctrl = toolbarController;
			ctrl.menuListener = null;
			FileMenuHandler target = ctrl.menuHolder;
			if (target != null) {
				target.listener = null;
			}
		}

		if (contentFragment instanceof ContextMenuHandler.ContextMenuListener) {
			((MenuDelegate) pageFactory).setListener((ContextMenuHandler.ContextMenuListener) contentFragment);
		} else {
			((MenuDelegate) pageFactory).setListener(null);
		}
	}

	@Override
	public void dismissCurrent() {
		// Dismisses the popup of the queue that is showing, if any.
		if (taskRunning && currentTask != null)
			currentTask.dismiss();
	}

	/**
	 * Selecting belongs to the action mode; ending it clears the selection.
	 */
	@Override
	public void clearSelection() {
		DirActionModeController ctrl = toolbarController;
		if (ctrl != null && ctrl.actionMode != null)
			ctrl.actionMode.finish();
	}

	@Override
	public boolean hasPermission() {
		return FragmentHelper.isEditable(this);
	}

	@Override
	public boolean isAutoLoad() {
		return true;
	}

	@Override
	public boolean isReadOnly() {
		return false;
	}

	@Override
	public boolean isRefreshing() {
		return false;
	}

	@Override
	public boolean isSaving() {
		return FragmentHelper.hasPendingTask(this);
	}

	@Override
	public boolean isTabsShown() {
		return FragmentHelper.canGoBack(this);
	}

	@Override
	public void saveState(Bundle state) {
		FragmentHelper.onRestoreState(this, state);
	}

	/**
	 * Pending chat events go to the host with the highest count first; the browser takes what no
	 * other host does.
	 */
	@Override
	public int getPendingCount() {
		return 0;
	}

	@Override
	public View getContentArea() {
		return findViewById(R.id.progress_layout);
	}

	@Override
	public void onLocationChanged() {
		LocationInfo toRefresh = currentLocation;
		if (drawerHost != null)
			drawerController.selectLocation(toRefresh);
	}

	/**
	 * Same reload as refreshForKey, without its debug check: the drawer refreshes, and only a
	 * directory fragment reloads.
	 */
	public void refreshContentDelayed() {
		refreshHost();
		Fragment f = getCurrentFragment();
		if (f instanceof BasicDirFragment) {
			ActivityUtils.post(((BasicDirFragment) f).reloadRunnable);
		}
	}

	@Override
	@Deprecated
	public void openUriLegacy(@NonNull Uri uri, @Nullable Uri parentUr, @Nullable Bundle extras) {
		if ("chats".equals(uri.getScheme())) {
			if (PermissionUtils.isAutomatedTest()) {
				return;
			}
			if (!BaseApplication.getLoginService().isSignedIn()) {
				BaseApplication.getLoginService().createSignInDialog(
						false,
						PrefUtils.isLoginMandatory(),
						"open_collaboration_chats_on_login_key",
						4, true);
				closeDrawers();
				return;
			}
		}

		// A location counts as shared by the extra, or by a shared URI with more than one path
		// segment.
		boolean isShared = extras != null && extras.getBoolean("xargs-is-shared") ||
				uri.getPathSegments().size() > 1 && UriOps.isSharedUri(uri);
		if (UriOps.isCloudUri(uri) && !isShared && !BaseApplication.getLoginService().isSignedIn()) {
			BaseApplication.getLoginService().createSignInDialog(
					false,
					PrefUtils.isLoginMandatory(),
					"open_ms_cloud_on_login_key",
					3, true);
			closeDrawers();
			return;
		}

		applyExtras(extras, uri);

		if (DirFragmentOpener.isSupportedUri(uri)) {
			Restrictions.showAccessDenied(this);
			return;
		}

		if (extras == null || !extras.containsKey("xargs-dialogs-dismissmed-later")) {
			dismissDialogFragments();
			BaseApplication.getLoginService().dismissDialogs(ILogin.DismissDialogs.ALL);
		}

		// Shortcut parts and forced location changes always reopen; otherwise the same URI, or a
		// child of a current deep search, only closes the drawer, scrolls to the given parent URI
		// and, for chats, merges the extras into the fragment. An analyzer fragment always
		// reopens.
		boolean ready = extras != null && extras.getBoolean("xargs-part-of-shortcut");
		boolean reload = extras != null && extras.getBoolean("xargs-force-trivial-location-change");
		if (!ready && !reload) {
			boolean locationChanged = true;
			Fragment f = getSupportFragmentManager().findFragmentById(R.id.content_container);
			if (f instanceof BasicDirFragment &&
					((BasicDirFragment) f) instanceof AnalyzerFragment) {
			} else if (currentLocation != null) {
				Uri uriTmp = Locations.removeQueryParams(uri, "clearBackStack");
				Uri currentLocationUri = UriOps.getRealUri(currentLocation.uri);
				if (Locations.areUrisEqual(uriTmp, currentLocationUri) ||
						"deepsearch".equals(currentLocation.uri.getScheme()) &&
								Locations.isSameOrChildOf(uriTmp, currentLocationUri)) {
					locationChanged = false;
				}
			}

			if (!locationChanged) {
				boolean closeDrawer = true;
				if (extras != null) {
					closeDrawer = extras.getBoolean("close_drawer_extra", true);
				}
				if (closeDrawer) {
					closeDrawers();
				}

				if (getCurrentFragment() instanceof DirFragment) {
					DirFragment backStackFragment = (DirFragment) getCurrentFragment();

					if (parentUr != null) {
						backStackFragment.scrollToUri(parentUr);
					}

					if (extras != null && "chats".equals(uri.getScheme())) {
						Bundle frgExtras = backStackFragment.getArguments();
						if (frgExtras != null) {
							frgExtras.putAll(extras);
						} else {
							backStackFragment.setArguments(new Bundle(extras));
						}
					}
				}
				return;
			}
		}

		String mimeExt = extras != null ? extras.getString("xargs-ext-from-mime") : null;
		Fragment f = createFragmentForUri(uri, parentUr, mimeExt, extras);

		if (f == null) {
			BaseApplication.showShortToast(BaseApplication.get().getResources().getString(R.string.unsupported_file_format));
			return;
		}
		// Mode 3 for the home URI, mode 2 when clearBackStack is in the extras or the query, else
		// mode 1.
		boolean isRootFragment = getHomeUri().equals(uri);
		final int mode = isRootFragment ? 3 :
				(extras != null && extras.getBoolean("clearBackStack") ||
						uri.getQueryParameter("clearBackStack") != null) ? 2 : 1;

		// A DummyFragment only closes the drawer while its storage request runs; a dialog fragment
		// shows under the tag "FC".
		if (f instanceof DummyFragment) {
			closeDrawers();
		} else if (f instanceof DialogFragment) {
			DialogFragment dialog = (DialogFragment) f;
			dialog.show(getSupportFragmentManager(), "FC");
			closeDrawers();
		} else {
			if (extras != null) {
				Bundle frgExtras = f.getArguments();
				if (frgExtras == null) {
					frgExtras = new Bundle();
					f.setArguments(frgExtras);
				}
				frgExtras.putAll(extras);
			}

			PermissionCallback permissionCallback = new PermissionCallback() {
				@Override
				public void handleResult(boolean granted) {
					if (!granted)
						return;
					FileBrowserActivity.this.showFragment(f, mode);
				}
			};

			// Library URIs show only after the read-storage permission is granted; a refusal shows
			// nothing.
			if (uri.getScheme().equals("lib")) {
				CommonUtils.requestPermission(this,
						"android.permission.READ_EXTERNAL_STORAGE", 1793094999, permissionCallback);
			} else {
				permissionCallback.onResult(true);
			}
		}
	}

	@Override
	public View getRootView() {
		return searchLayout;
	}

	/**
	 * Adds to the popup queue and starts it only when nothing is running or held.
	 */
	@Override
	public void enqueue(Popup d) {
		pendingTasks.add(d);
		if (!taskRunning) {
			runNextTask();
		}
	}

	/**
	 * A preferences fragment keeps its own home indicator; a directory fragment sets its own;
	 * anything else gets the menu icon.
	 */
	public void updateActionBar() {
		if (getCurrentFragment() instanceof PreferencesFragment) {
			return;
		}
		if (getSupportActionBar() == null) return;
		Fragment currentFragment = getCurrentFragment();
		if (currentFragment instanceof BasicDirFragment) {
			((BasicDirFragment) currentFragment).updateHomeIndicator();
			return;
		}
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu);
	}

	@Override
	public AppBarLayout getAppBar() {
		return (AppBarLayout) findViewById(R.id.app_bar_layout);
	}

	@Override
	public boolean collapseFab() {
		// Returns false without a controller; otherwise reports what collapseMenu returns.
		FabOverflowController controller = fabController;
		if (controller == null) {
			return false;
		}
		return controller.collapseMenu(false);
	}

	/**
	 * The drawer refreshes before the account's folder opens as a shortcut.
	 */
	public void openAccountFolder(BaseAccount account) {
		refreshHost();
		Uri newJalreVia = account.toUri();
		Bundle extras = new Bundle();
		extras.putBoolean("xargs-shortcut", true);
		openUri(newJalreVia, null, extras);
	}

	@Override
	public boolean isBackAllowed() {
		return FragmentHelper.isBackAllowed(this);
	}

	@Override
	public int getCurrentMode() {
		return FragmentHelper.getCurrentMode(this);
	}

	@Override
	public Button getActionButton() {
		return FragmentHelper.getActionButton(this);
	}

	/**
	 * Called once in onCreate, after the search views are found and before the first fragment is
	 * shown.
	 */
	public abstract DirActionModeController createToolbarController(FileBrowserActivity activity);

	/**
	 * Hook run by openUriLegacy after the sign-in checks, before the URI is checked and opened.
	 */
	public void applyExtras(Bundle extras, Uri uri) {
	}

	/**
	 * Hook run just before the second Back press closes the activity.
	 */
	public void onBackFallback() {
	}

	/**
	 * Hook run on each resume once the EULA is accepted.
	 */
	public void onAppLinkCheck() {
	}

	@Override
	public void setTitleText(CharSequence title) {
		FragmentHelper.setTitleText(this, title);
	}

	public void refreshExtras() {
	}

	@Override
	public void setBackEnabled(boolean b) {
		FragmentHelper.setBackEnabled(this, b);
	}

	/**
	 * Hook run when a reported location leaves the vault, after its caches are cleared.
	 */
	public void onLocationHidden() {
	}

	@Override
	public boolean isMultiSelect() {
		return FragmentHelper.isMultiSelect(this);
	}

	/**
	 * Null here, which makes the drawer slide skip the agitation bar check.
	 */
	public AgitationBar.Controller getNavigationModel() {
		return null;
	}

	public void onDrawerOpenedHook() {
	}

	@Override
	public int getTitleResource() {
		return 0;
	}

	@Nullable
	public ViewGroup getTree(@Nullable ViewGroup parent, boolean attach) {
		return null;
	}

	/**
	 * Action-mode start and end only recolour through the abstract updateActionModeColors.
	 */
	public void onActionModeToggle(boolean started, ActionMode mode) {
		updateActionModeColors(started, mode);
	}

	/**
	 * A FAB menu item goes to the host's menu handling.
	 */
	@Override
	public void onItemSelected(MenuItem item) {
		handleBack(item);
	}

	/**
	 * handleAppLink passes its negation as processIntent, so true means shared files open through
	 * onFileOpenRequest.
	 */
	public boolean handlesFileOpenRequests() {
		return true;
	}

	@Override
	public boolean isSearchAvailable() {
		return FragmentHelper.isSearchAvailable(this);
	}

	@NonNull
	public abstract Uri getHomeUri();

	public void onDrawerReady() {
	}

	/** Hook run when FileOpener hands a PDF from this browser to a viewer (FileOpener.startActivityForFile). */
	public void onLayoutReady() {
	}

	@Override
	public boolean isSearchBoxVisible() {
		return false;
	}

	public void onDrawerReset() {
	}

	@Override
	public boolean isEmptyState() {
		return FragmentHelper.isEmptyState(this);
	}

	public int getContentContainerId() {
		return R.id.content_container;
	}

	@Override
	public boolean isEntrySelected(FileEntry e) {
		return FragmentHelper.isEntrySelected(this, e);
	}

	@Override
	@Deprecated
	public abstract void logDeepLink(@NonNull String source, @Nullable String action);

	@Override
	public int indexOfEntry(FileEntry e) {
		return FragmentHelper.indexOfEntry(this, e);
	}

	@Override
	public boolean isVisibleToUser() {
		return FragmentHelper.isVisibleToUser(this);
	}

	@Override
	public boolean hasFilter() {
		return true;
	}

	@Override
	public void refresh2() {
		FragmentHelper.refresh2(this);
	}

	@Override
	public boolean isToolbarVisible() {
		return FragmentHelper.isToolbarVisible(this);
	}

	@Override
	public boolean isSelectionMode() {
		return FragmentHelper.isSelectionMode(this);
	}

	@Override
	public void setTitleRes(int id) {
		FragmentHelper.setTitleRes(this, id);
	}

	/**
	 * Hook posted by each releasing refreshUi call.
	 */
	public void onRefreshPosted() {
	}

	/**
	 * Hook run by onCreateSaveNotice before the picker starts.
	 */
	public void onPickFilePrepare() {
	}

	@Override
	public void showError(Throwable e) {
		FragmentHelper.showError(this, e);
	}

	@Override
	public void setLoading(boolean b) {
		FragmentHelper.setLoading(this, b);
	}

	public void onPreCreate() {
	}

	/**
	 * False here; popBackStackSafely skips its pop and isAllowed reports true when an override
	 * returns true.
	 */
	public boolean isStateLost() {
		return false;
	}

	/**
	 * Busy while a popup of the queue is showing; hints, onboarding and trial screens wait.
	 */
	public boolean isBusy() {
		return taskRunning;
	}

	/**
	 * True once the activity's state is lost: the trial screen and the agitation bars then show
	 * nothing (no window leak).
	 */
	@Override
	public boolean isAllowed() {
		return isStateLost();
	}

	/**
	 * The settings screens' name for setBackEnabled.
	 */
	public void setBackNavigation(boolean enabled) {
		setBackEnabled(enabled);
	}

	/**
	 * The hints' name for startGoPremium.
	 */
	public void launchPremium(String feature, String tag) {
		startGoPremium(feature, tag);
	}

	@Override
	@NonNull
	public int getMenuResource() {
		return 2;
	}

	@Override
	public void openUri(Uri uri, Uri scrollToUri, Bundle extras) {
		ShortcutOpener.openWithBreadcrumbs(this, uri, scrollToUri, extras);
	}

	/**
	 * Called by onCollaborationInvite with the invite's login and pass, after the account check.
	 */
	public abstract void openWithLogin(String login, String pass);

	/**
	 * Opens after the login check; the other name of openWithLogin.
	 */
	public void openWithLoginCheck(String login, String pass) {
		openWithLogin(login, pass);
	}

	// ---- the launcher's part of the browser: each browser screen supplies these ----

	public abstract int A1();

	public abstract Button getDeleteButton();

	public abstract Button getMoveButton();

	public abstract void onPrepareOpen(Bundle args, Uri uri);

	public abstract void onAppExit();

	/**
	 * onStartSearch passes true and closeSearch false.
	 */
	public abstract void setAdVisibilityPending(boolean show);

	/**
	 * The launcher's name for setAdVisibility.
	 */
	public void updateAdVisibility(boolean show) {
		setAdVisibility(show);
	}

	public abstract void attachBanner();

	public abstract void onAdClosed();

	public abstract void onAdLoaded();

	public abstract void onAdFailedToLoad();

	public abstract void refreshGoPremiumCard();

	public abstract ViewGroup bindGoPremiumCard(ViewGroup group, boolean force);

	public abstract FileEntry createGoPremiumEntry();

	public abstract void startGoPremium(String feature, String tag);

	public abstract AgitationBar.Controller getAgitationBarController();

	public abstract void initAgitationBar();

	public abstract void updateActionModeColors(boolean actionModeOn, ActionMode mode);

	/**
	 * Receives the FAB menu items from onItemSelected.
	 */
	public abstract void handleBack(MenuItem item);

	public abstract void onPreResume();

	public abstract boolean shareLink(FileEntry entry);

	/**
	 * The fragment for a URI that needs no storage request; screens add their own URIs and fall
	 * back to this. The "xargs-ext-from-mime" extra names the type of a file without extension.
	 */
	public Fragment createFragment(Uri uri, Bundle bundle) {
		return DirFragmentOpener.openFragment(uri, bundle != null ? bundle.getString("xargs-ext-from-mime") : null);
	}

	public abstract int getColumnSpan(FileEntry entry);

	public abstract boolean isSelectionActive();

	public abstract void onSelectionCountChanged(int selectedItems);

	public abstract void onListLoaded();

	public abstract app.backup.open.FileOpenListener createFileOpenListener();

	public abstract boolean isRemoteShareActive();

	public abstract boolean onFileSelected(Uri uri, Uri parentUri, FileEntry entry, String mimeType, String extension, String name);

	public abstract void setBreadcrumbsScrollFlags(boolean enabled);

	/**
	 * Called in onCreate before super.onCreate.
	 */
	public abstract void applyTheme();

	public abstract void onUriRemovedFromRecent(Uri uri);

	public abstract void showSignInDialog(String whatsNewVersion, String whatsNewUrl);

	public abstract void openInRecents(FileOpener2.OpenRequest request);

	public abstract void refreshUi();

	public abstract void onLoginChanged(String lastSegment);

	public abstract void onDeleteFinished();

	@Override
	public void onAfterDelete() {
		onDeleteFinished();
	}

	public abstract boolean isChatAvailable();

	public abstract void openVaultSettings();

	/**
	 * Receives shared files opened by openSharedFile unless resultOnly was set; does nothing here.
	 */
	public void onFileOpenRequest(FileOpener2.OpenRequest request) {
	}

	@Override
	public void setBreadcrumbsDummy() {
	}

	@Override
	public boolean accepts(ChatBundle bundle) {
		return true;
	}

	/** The chat properties whose rename dialog or people picker is open (RenameGroupClickListener, MemberListAdapter): the name typed there goes to its group, people added reload its members. */
	public ChatPropertiesDialog chatProperties;

	@Override
	public void onNameEntered(Bundle args, NameDialogFragment.NameDlgType dlgType, String name) {
		// Only a group rename with a non-null name reaches the open chat properties; any other
		// name dialog result is ignored here.
		if (dlgType == NameDialogFragment.NameDlgType.RenameGroupName && name != null && chatProperties != null)
			chatProperties.rename(name);
	}

	@Override
	public boolean isNameAvailable(@Nullable Uri parentUri, String name, @Nullable boolean[] isDirTest) {
		return true;
	}

	@Override
	public boolean isEditable() {
		return FragmentHelper.isEditable(this);
	}

	@Override
	public boolean isDrawerEnabled() {
		return FragmentHelper.isDrawerEnabled(this);
	}

	@Override
	public Button getSecondaryButton() {
		return FragmentHelper.getSecondaryButton(this);
	}

	@Override
	public boolean isHostAvailable() {
		return FragmentHelper.isHostAvailable(this);
	}

	/**
	 * Forwards interstitial events to one callback: closing, opening or leaving the app all fire
	 * it, load failures are only logged, and a load sets the loaded flag.
	 */
	public static class InterstitialAdListener2 implements AdEventListener
	{
		/**
		 * Becomes true on the first successful load and is never reset here.
		 */
		public boolean loaded = false;
		public AdLogic.AdEventCallback adCallback;

		public InterstitialAdListener2(AdLogic.AdEventCallback adCallback)
		{
			this.adCallback = adCallback;
		}

		/**
		 * Does nothing when the callback is null.
		 */
		public final void dismissAd()
		{
			AdLogic.AdEventCallback callback = adCallback;
			if (callback != null)
			{
				callback.onAdEvent();
			}
		}

		@Override
		public void onAdClosed() {
			dismissAd();
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			Logger2.log(Log.DEBUG, AdUtils.TAG, "Interstitial FailedToLoad " + AdUtils.errorCodeName(errorCode));
		}

		@Override
		public void onAdLeftApplication() {
			dismissAd();
		}

		@Override
		public void onAdLoaded() {
			loaded = true;
			Logger2.log(Log.DEBUG, AdUtils.TAG, "Interstitial loaded");
		}

		@Override
		public void onAdOpened() {
			dismissAd();
		}
	}

	/**
	 * The Facebook deferred app link callback; ResumeRunnable reaches the activity through owner.
	 */
	public abstract class ResumeHandler implements AppLinkData.CompletionHandler {
		public final FileBrowserActivity owner = FileBrowserActivity.this;
	}

	/**
	 * The dynamic link callback; HandleLinkRunnable reaches the activity through owner.
	 */
	public abstract class LinkHandler implements OnSuccessListener<PendingDynamicLinkData> {
		public final FileBrowserActivity owner = FileBrowserActivity.this;
	}

	/**
	 * The dynamic link failure callback; FailureRunnable reaches the activity through owner.
	 */
	public abstract class ErrorHandler implements OnFailureListener {
		public final FileBrowserActivity owner = FileBrowserActivity.this;
	}

	/**
	 * Implemented by listeners added to contentListeners; refreshContent calls each before the
	 * directory reload is posted.
	 */
	public interface ContentChangeListener {
		void onContentChanged();
	}
}
