/*
 * Base activity that opens a file from an incoming intent. onCreate picks a Component from the
 * intent's MIME type or file extension. It then either starts the EULA screen or registers a
 * download receiver and handles the intent. Handling checks storage permission first, and when the
 * permission is missing it requests it and defers the work to a callback. An http or https data
 * URI becomes a FileDownloadService request, and the "uri" and "title" extras update uriString and
 * the title through updateTitle. pendingIntent carries the launch intent across the EULA screen.
 */
package app.about;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import app.about.utils.ActivityUtils;
import app.core.PermissionCallback;
import app.core.PermissionRequestActivity;
import app.core2.BaseApplication;
import app.download.DownloadReceiver;
import app.download.FileDownloadService;
import app.eula.EulaUtils;
import app.files.FileUtils2;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.office.Component;

public abstract class BaseFileActivity extends PermissionRequestActivity implements DownloadReceiver.DownloadListener {

	/**
	 * Created in registerReceiverAndHandle; it stays null if that never ran, which is why
	 * onDestroy checks it before unregistering.
	 */
	public DownloadReceiver receiver;

	/**
	 * Component sent to the EULA screen; it falls back to Download when nothing was detected or
	 * the detected value is Recognizer or OfficeFileBrowser.
	 */
	public Component module = null;
	/**
	 * Component detected from the file and sent with download requests; only a null is replaced by
	 * Download, so unlike module it can stay Recognizer or OfficeFileBrowser.
	 */
	public Component fileComponent = null;
	/**
	 * Launch intent saved while the EULA is pending; registerReceiverAndHandle prefers it over
	 * getIntent().
	 */
	public Intent pendingIntent;

	public String uriString;

	@Override
	public abstract void updateTitle(String filePath, String uri);

	public abstract void onResultReceived(int id, int errno, String fileLocation);

	public abstract int getLayoutId();

	public abstract void initViews();

	public final void handleIncomingIntent(Intent intent) {
		// VIEW intent
		Uri u = intent.getData();
		// Only web URIs start a download; any other scheme goes straight to the extras handling
		// below.
		if (u != null && ("http".equalsIgnoreCase(u.getScheme()) || "https".equalsIgnoreCase(u.getScheme()))) {
			Intent download = new Intent(this, FileDownloadService.class);
			uriString = intent.getDataString();
			download.putExtra("actionMode", 1);
			download.putExtra("fileUrl", uriString);
			download.putExtra("fileComponent", fileComponent);
			download.putExtra("fileMimeType", intent.resolveType(BaseApplication.get()));
			ActivityUtils.startService(download);
		}

		// update view intent
		String uri = intent.getStringExtra("uri");
		// A "uri" extra overrides the data string stored above.
		if (uri != null) {
			uriString = uri;
		}
		String title = intent.getStringExtra("title");
		if (title != null) {
			// updateTitle gets the raw extra, which is null when only a title was sent.
			updateTitle(title, uri);
		}
	}

	@Override
	public void onBackPressed() {
		// disable the app back button
	}

	@Override
	public void finish() {
		// Any nonzero launch flag makes finishing also remove the task; otherwise a plain finish
		// is used.
		if (getIntent() != null && getIntent().getFlags() != 0) {
				finishAndRemoveTask();
		} else {
			super.finish();
		}
	}

	public final void registerReceiverAndHandle() {
		receiver = new DownloadReceiver(this, this);
		BaseApplication.registerReceiverSafely(receiver, new IntentFilter("com.fenlerel.services.DownloadUpdater.update"));
		// Falls back to the current intent when no EULA detour saved one.
		if (pendingIntent == null) {
			handleIntent(getIntent());
		} else {
			handleIntent(pendingIntent);
		}
	}

	public final void handleIntent(final Intent intent) {
		// Either the media storage permission or the write storage permission is enough, and below
		// Android M the check always passes.
		boolean hasPermissions = BaseApplication.hasMediaStoragePermission()
				|| (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
				|| BaseApplication.hasWriteStoragePermission());
		if (!hasPermissions) {
			// The callback is registered before the request so the result for this request code
			// finds it; a denial finishes the activity.
			addOnRequestPermissionResultRunnable(WRITE_EXTERNAL_STORAGE_REQUEST_CODE,
					new PermissionCallback() {
						@Override
						public void handleResult(boolean granted) {
							if (granted) {
								handleIncomingIntent(intent);
							} else {
								finish();
							}
						}
					});
			VersionCompatibilityUtils.getInstance().requestPermissions(this, new String[]{
					Manifest.permission.WRITE_EXTERNAL_STORAGE
			}, WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
		} else {
			handleIncomingIntent(intent);
		}
	}

	@Override
	public void onActivityResult(int req, int res, Intent data) {
		// 5954 is the request code used when starting the EULA screen below; the result code is
		// ignored and acceptance is read from EulaUtils.
		if (req == 5954) {
			if (EulaUtils.isAccepted()) {
				registerReceiverAndHandle();
			} else {
				finish();
			}
		} else {
			super.onActivityResult(req, res, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// When kitKatTaskHackOnCreate returns true, nothing else here runs, not even
		// super.onCreate.
		if (!kitKatTaskHackOnCreate()) {
			super.onCreate(savedInstanceState);

			Intent intent = getIntent();

			// Determine module
			if (intent != null && intent.getData() != null) {

				// Determine by mime type
				String fileType = intent.resolveType(BaseApplication.get());
				Component component;
				// A MIME type that maps to Recognizer is treated like an unknown type, so the
				// extension still gets a chance.
				if (fileType != null && (component = Component.fromMimeType(fileType)) != null && component != Component.Recognizer) {
					module = component;

					// Determine by extension
				} else {
					String path = intent.getData().getPath();
					if (path != null) {
                        // drop the query part
                        int queryStart = path.indexOf('?');
                        // Example: "/docs/report.docx?x=1" is cut to "/docs/report.docx" before
                        // the name is taken; a '?' at index 0 is not cut.
                        String fileName = FileUtils2.getFileName(queryStart > 0 ? path.substring(0, queryStart) : path);
                        if (fileName != null) {
                            String extension = FileUtils2.getFileExtension(fileName);
                            if (extension != null) {
                                module = Component.fromExtension(extension);
                            }
                        }
					}
				}
			}

			fileComponent = module;

			if (module == null || module == Component.Recognizer
					|| module == Component.OfficeFileBrowser) {
				module = Component.Download;
			}

			if (fileComponent == null) {
				fileComponent = Component.Download;
			}

			// show eula, if necessary
			if (!EulaUtils.isAccepted()) {
				// Saved so that registerReceiverAndHandle can process it once onActivityResult
				// sees the EULA accepted.
				pendingIntent = getIntent();

				Intent inEula = new Intent();

				inEula.setClassName(this, "com.fenlerel.eula.EulaActivity");

				String fileName = "";

				// Errors while reading the data string are swallowed, and the EULA screen then
				// gets an empty file name.
				try {
					if (intent != null && intent.getDataString() != null) {
						fileName = intent.getDataString();
					}
				} catch (Throwable e)
				{
				}

				inEula.putExtra("com.fenlerel.eula.EulaActivity.module", module);
				inEula.putExtra("com.fenlerel.eula.EulaActivity.fileName", fileName);
				startActivityForResult(inEula, 5954);
			} else {
				registerReceiverAndHandle();
			}

			// The layout is set and initViews runs in both branches, including while the EULA
			// screen is still pending.
			setContentView(getLayoutId());
			initViews();
		}
	}

	@Override
	public void onDestroy() {
		// As in onCreate, a true result from kitKatTaskHackOnDestroy skips super.onDestroy and the
		// receiver cleanup.
		if (!kitKatTaskHackOnDestroy()) {

			super.onDestroy();

			if (receiver != null) {
				BaseApplication.unregisterReceiverSafely(receiver);
			}
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// New intents go through the same permission check; the receiver is not registered again.
		handleIntent(intent);
	}
}
