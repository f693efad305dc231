/*
 * Activity that gets write access to the folder uri carried as its intent data. On a fresh start
 * it calls requestStorageAccess. On Android N through P that method first tries a scoped access
 * intent for the volume whose path prefixes the uri. Otherwise it shows a hint dialog whose OK
 * button opens the system document-tree picker. onActivityResult persists the granted permission
 * and finishes with RESULT_OK when SafFiles then finds a document for the original uri; otherwise
 * it shows an offer dialog, shows a denial toast and finishes, or starts the request again. The
 * flags and the request time survive recreation through the saved state, so a recreated activity
 * does not ask twice.
 */
package com.fenlerel.libfilemng.safpermrequest;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;

import app.core2.BaseApplication;
import app.core2.SecureActivity;
import app.files.saf.SafFiles;
import app.files.saf.SafHintClickListener;
import com.fenlerel.office.util.DialogUtils;
import app.files.PermissionUtils;
import app.storage.volumes.StorageVolumeManager;

import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class SafRequestHint extends SecureActivity implements DialogInterface.OnDismissListener {
	public static final int NO_VALUE = 0;
	/**
	 * Set once the picker has launched; it keeps onDismiss from finishing the activity and keeps
	 * onCreate from asking again after recreation.
	 */
	public boolean waitingResult;

	/**
	 * This flag and timeRequested are set together just before the scoped intent starts;
	 * onActivityResult reads both and then resets them.
	 */
	public boolean scopedAccessRequested;
	public long timeRequested;
	/**
	 * True while the offer dialog shown after a quick denial is up; onDismiss then adds the denial
	 * toast.
	 */
	public boolean offerShown;

	public AlertDialog dialog;

	public static Intent createIntent(Uri folderUri) {
		return new Intent(BaseApplication.get(), SafRequestHint.class).setData(folderUri);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (null != savedInstanceState) {
			waitingResult = savedInstanceState.getBoolean("com.fenlerel.libfilemng.SAFRequestHint.waitingResult");
			scopedAccessRequested = savedInstanceState.getBoolean("com.fenlerel.libfilemng.SAFRequestHint.scopedDirectoryAccessRequested");
			timeRequested = savedInstanceState.getLong("com.fenlerel.libfilemng.SAFRequestHint.timeScopedDirectoryAccessRequested");
		}
		// A timeRequested of 0 together with no pending picker result means nothing is
		// outstanding, so only then is access requested.
		if (0L == timeRequested && !waitingResult)
			requestStorageAccess();
	}

	public final void requestStorageAccess() {
	    boolean ok = false;
	    // Scoped access is tried only on API 24 to 28; other levels go straight to the dialog.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
	        Uri u = getIntent().getData();
	        if (!Debug.checkSilently(null == u)) {
                StorageManager sm = (StorageManager) BaseApplication.get().getSystemService(Context.STORAGE_SERVICE);
                List<StorageVolume> volumes = sm.getStorageVolumes();
                if (!Debug.checkSilently(null == volumes)) {
                    for (StorageVolume volume : volumes) {
                        String volumePath = StorageVolumeManager.getVolumePath(volume);
                        if (null != volumePath && u.getPath().startsWith(volumePath)) {
                            // A null directory name asks for access to the whole volume.
                            Intent intent = volume.createAccessIntent(null);
                            try {
                                scopedAccessRequested = true;
                                timeRequested = System.currentTimeMillis();
                                startActivityForResult(intent, 1);
                                ok = true;
                                break;
                            } catch (Throwable e) {
                                // If the launch throws, ok stays false and the loop tries the next
                                // matching volume.
                                Debug.logException(e);
                            }
                        }
                    }
                }
            }
        }

		if (ok)
		    return;

        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel leaves waitingResult false, so the dismissal that follows finishes the
                // activity.
                if (which != DialogInterface.BUTTON_POSITIVE)
                    return;

                try {
                    Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);

                    PermissionUtils.startActivityForResultSafe(SafRequestHint.this, i, 0, null);
                    // Set only when the launch did not throw, so the dismissal after the click
                    // keeps the activity alive for the result.
                    waitingResult = true;
                } catch (ActivityNotFoundException e) {
                    Debug.logException(e);
                }
            }
        };

		dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.hint_title)).setPositiveButton(
				getString(R.string.ok), clickListener).setNegativeButton(getString(R.string.cancel), clickListener)
				.setView(R.layout.storage_select).create();
		dialog.setOnDismissListener(this);
		DialogUtils.showDialog(dialog);
    }

	public final void showPermissionDeniedToast() {
		Toast.makeText(BaseApplication.get(), BaseApplication.get().getString(R.string.permission_not_granted_msg), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		offerShown = false;
		boolean permissionGranted = false;
		if (resultCode == Activity.RESULT_OK) {
			Uri dirUri = data.getData();
			if (dirUri != null) {
				try {
					getContentResolver().takePersistableUriPermission(dirUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					// Success is judged against the original intent uri, not the picked tree, so
					// picking an unrelated folder leaves permissionGranted false.
					permissionGranted = SafFiles.hasDocumentFile(getIntent().getData());
				} catch (Throwable e) {
                    Debug.reportException(e);
				}
			}
		} else {
			if (scopedAccessRequested) {
				// A denial arriving less than 600 ms after the scoped request, for example at 200
				// ms, shows the offer dialog; one arriving at 5 s finishes instead.
				if (System.currentTimeMillis() - timeRequested < 600L) {
					offerShown = true;
                    DialogInterface.OnClickListener l = new SafHintClickListener(this);
					dialog = (new AlertDialog.Builder(this))
                             .setPositiveButton(getString(R.string.open_app), l)
                             .setNegativeButton(getString(R.string.cancel), l)
                             .setMessage(R.string.fc_offer_documents_app_clear_data)
                             .create();
					dialog.setOnDismissListener(this);
					DialogUtils.showDialog(dialog);
				} else
					finish();
			}
		}
		// A failed picker result, where scopedAccessRequested is false, clears waitingResult and
		// calls requestStorageAccess, which shows the hint dialog again.
		if (permissionGranted) {
			setResult(RESULT_OK);
			finish();
		} else if (scopedAccessRequested) {
			if (!offerShown) {
	            showPermissionDeniedToast();
	            finish();
			}
        } else {
			waitingResult = false;
			requestStorageAccess();
		}
		// Reset so the next result is handled as coming from the picker.
		scopedAccessRequested = false;
		timeRequested = 0L;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("com.fenlerel.libfilemng.SAFRequestHint.waitingResult", waitingResult);
		outState.putBoolean("com.fenlerel.libfilemng.SAFRequestHint.scopedDirectoryAccessRequested", scopedAccessRequested);
		outState.putLong("com.fenlerel.libfilemng.SAFRequestHint.timeScopedDirectoryAccessRequested", timeRequested);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (null != dialog && dialog.isShowing())
			dialog.dismiss();
		dialog = null;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Only a dismissal with no picker result pending, and with the activity still alive, ends
		// the activity.
		if (!waitingResult && !isDestroyed()) {
			if (offerShown)
			    showPermissionDeniedToast();
			finish();
		}
	}
}
