/*
 * Static helpers for the storage permission and for starting activities. They check whether
 * storage access is already available, build the dialog texts for asking, being refused and going
 * to settings, and send the runtime request through an activity that routes the result back to a
 * DialogCallback. They also judge denial from the permission group and the rationale flag, spot
 * automated test runs and open this app's settings page. Other helpers read the status bar height
 * and guard activity starts against a missing handler.
 */
package app.files;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.filemano.R;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;

import app.core.DialogCallback;
import app.core.DialogHandler;
import app.storage.StoragePermissionHelper;
import app.core.PermissionRequestActivity;
import app.core2.BaseApplication;
import app.core2.PermissionResultRegistrar;
import connect.login.ConnectConfig;
import connect.login.RemoteConfig;

import java.util.List;

public class PermissionUtils extends PermissionBase {

   
   /**
    * Caches the firebase.test.lab system setting. It stays null until isAutomatedTest first reads
    * it.
    */
   static private Boolean firebaseTestLab;

    
    /**
     * True when media or write storage permission is held, and always below API 23, where
     * permissions are granted at install.
     */
    static public boolean hasStoragePermission()
    {
        return BaseApplication.hasMediaStoragePermission() ||
            Build.VERSION.SDK_INT < Build.VERSION_CODES.M || BaseApplication.hasWriteStoragePermission();
    }

    
    static public DialogHandler requestStorageSetup(
        Activity parent, DialogCallback callback)
    {
        // The handler carries the permission and request code that the result comes back with.
        DialogHandler dlg = new DialogHandler(Manifest.permission.WRITE_EXTERNAL_STORAGE, parent,
            PermissionRequestActivity.WRITE_EXTERNAL_STORAGE_REQUEST_CODE);

        dlg.callback = callback;

        String app = BaseApplication.get().getString(R.string.app_name);

        dlg.setNeutralButton(0, BaseApplication.get().getString(R.string.permission_storage_pre_request_dlg_msg, app),
                R.string.continue_btn, R.string.not_now_btn_label, R.drawable.permission_write_external_doc,
                    new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Positive goes on to dlg.show(false). Negative reports false to the callback, but
                // only if one is set. Any other button does nothing.
                switch(which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        dlg.show(false);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        if (dlg.callback != null)
                            dlg.callback.onResult(false);
                        break;
                }
            }
        });

        // Texts for after a refusal, offering retry or confirming the choice.
        dlg.setNegativeButton(R.string.permission_non_granted_dlg_title,
                BaseApplication.get().getString(R.string.permission_storage_post_request_dlg_msg, app),
                R.string.retry_btn_label, R.string.i_am_sure_btn_label, null);

        // Texts for when access is still not granted, offering the app settings screen.
        dlg.setPositiveButton(R.string.permission_non_granted_dlg_title,
                BaseApplication.get().getString(R.string.permission_storage_not_granted_dlg_msg, app),
                R.string.open_settings_dlg_btn, R.string.cancel, null);

        return dlg;
    }

    
    static public int getStatusBarHeight() {
        int result = 0;
        // The platform dimen is found by name, and the result stays 0 when no such resource
        // exists.
        int resourceId = BaseApplication.get().getResources()
            .getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = BaseApplication.get().getResources()
                .getDimensionPixelSize(resourceId);
        }
        return result;
    }

    static public boolean isLaunchable(Intent intent)
    {
        int flags = intent.getFlags();
        // False when either URI grant flag is set. For example, flags holding only
        // FLAG_ACTIVITY_NEW_TASK give true.
        return ((flags & Intent.FLAG_GRANT_READ_URI_PERMISSION) == 0) &&
                ((flags & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) == 0);
    }

    static public boolean isAutomatedTest()
    {
        // Outside a monkey run, a device whose setting is not "true" gives false. Otherwise the
        // answer is ConnectConfig.testMode.
        if (!ActivityManager.isUserAMonkey()) {
            if (firebaseTestLab == null) {
                String testLab = Settings.System.getString(
                    BaseApplication.get().getContentResolver(), "firebase.test.lab");
                firebaseTestLab = "true".equals(testLab);
            }
            if (!firebaseTestLab)
                return false;
        }

        int mode = RemoteConfig.mode;
        // testMode is loaded on first need only.
        if (ConnectConfig.testMode == null)
            ConnectConfig.loadTestMode();
        return ConnectConfig.testMode;
    }

    
    /**
     * The storage request with its explaining dialogs, ready to run (see StoragePermissionHelper).
     */
    static public StoragePermissionHelper showDialog(Activity activity, DialogCallback callback)
    {
        return StoragePermissionHelper.create(activity, callback);
    }

    static public void openAppSettings(Activity activity)
    {
        if (activity == null)
            return;

        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The package: URI selects this app's details page. The flags open it in a new task kept
        // out of history and recents.
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        activity.startActivity(intent);
    }

    /**
     * The storage permission request under its other name.
     */
    static public boolean requestPermission(Activity activity, int requestCode, DialogCallback callback) {
        return requestStoragePermission(activity, requestCode, callback);
    }

      static public boolean requestStoragePermission(Activity activity, int requestCode, DialogCallback callback)
      {
          // Results come back only through a PermissionResultRegistrar, so any other activity
          // fails a debug check and gets false.
          if (!(activity instanceof PermissionResultRegistrar)) {
              Debug.check(false);
              return false;
          }

          if (!(BaseApplication.hasMediaStoragePermission() ||
                  Build.VERSION.SDK_INT < Build.VERSION_CODES.M || BaseApplication.hasWriteStoragePermission()) )
          {
              ((PermissionResultRegistrar) activity).addOnRequestPermissionResultRunnable(requestCode, callback);

              // The callback was registered under requestCode just before the request, so the
              // result for that code reaches it. True means a request was sent. False means access
              // was already available, and the callback is then not called.
              VersionCompatibilityUtils.getInstance().requestPermissions(activity,
                      (String [])new String [] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                      requestCode);
            return true;
          }
          else
          {
              return false;
          }
      }

    
    static public boolean isPermissionPermanentlyDenied(String permission, Activity activity)
    {
        // Missing arguments return false after a silent debug check.
        if (Debug.checkSilently(permission == null || permission.isEmpty() || activity == null))
            return false;

        PackageManager pm = BaseApplication.get().getPackageManager();

        try {
            PermissionInfo current = pm.getPermissionInfo(permission, PackageManager.GET_META_DATA);
            String group = current.group;
            if (group != null) {
                List<PermissionInfo> sameGroup = pm.queryPermissionsByGroup(group, PackageManager.GET_META_DATA);
                if (sameGroup != null) {
                    // another granted permission of the same group means this one is not denied for good
                    for(PermissionInfo info : sameGroup) {
                        // Any other permission of the same group that is already granted makes the
                        // answer false.
                        if (info.equals(current))
                            continue;
                        if (BaseApplication.get().checkCallingOrSelfPermission(info.name) == PackageManager.PERMISSION_GRANTED)
                            return false;
                    }
                }
            }
        }
        catch(final PackageManager.NameNotFoundException e)
        {
            e.toString();
        }
        // Reached when nothing in the group is granted or the permission is unknown to the package
        // manager. The answer is whether the system would show a rationale.
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    
    static public void startActivityForResultSafe(Activity activity, Intent intent, int requestCode,
        ResultListener listener)
    {
        if (activity == null)
            return;

        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // With no activity to handle the intent, an error is shown instead of a crash.
            CommonUtils.showNoActivityError(-1);
        }
    }

    
    public static void startFragmentActivitySafe(Fragment fragment, Intent intent, int requestCode) {
        try {
            // The fragment variant, whose result comes back to the fragment.
            fragment.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            CommonUtils.showNoActivityError(-1);
        }
    }

    public interface PermissionGate
    {
        public boolean isAllowed();
    }

    public interface ResultListener
    {}
}
