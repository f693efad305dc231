/*
 * Turns the base share picker into a bottom sheet. onCreate reads the serialized ShareArgs from
 * the "args" extra and puts a ChatBundle on the launching intent before the base class starts. It
 * then fills the header text and the two optional action rows. isSelectableTarget sets
 * bluetoothInfo aside, and onCreate reads it only after super.onCreate returns, so the Bluetooth
 * row appears only if targets were checked by then. prepareShareIntent and shareWithComponent
 * adjust the outgoing intent, and runWhenReady can record the file in recent files before the base
 * class continues.
 */
package com.fenlerel.android.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.core2.BaseApplication;
import app.share.picker.ActivityPickClickListener;
import app.share.picker.ContactSearchClickListener;
import app.share.picker.ShareFileActivity;
import app.share.picker.ShareLinkClickListener;
import app.core.base.ui.SharePickerHost;
import app.backup.ThemeHelper;
import app.backup.UriOps;
import app.recents.RecentFilesStore;
import connect.login.ConnectConfig;
import connect.login.RemoteConfig;
import app.about.OfflineFiles;
import app.about.utils.ActivityUtils;
import com.fenlerel.office.util.DialogUtils;
import com.fenlerel.fc_common.share.ShareArgs;
import com.fenlerel.filemano.R;
import com.fenlerel.office.chat.ChatBundle;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;

public class FcBottomSharePickerActivity extends ShareFileActivity implements SharePickerHost {
    /**
     * Null when the activity starts without the "args" extra, so most branches below check it
     * before reading its fields.
     */
    public ShareArgs shareArgs;
    /**
     * Set only in isSelectableTarget; while it stays null the Bluetooth row keeps its layout
     * visibility and gets no click listener.
     */
    public ActivityInfo bluetoothInfo;

    /**
     * onComponentChosen runs for both paths. With additional entries, the prepared shareIntent goes
     * straight to the chosen component as ACTION_SEND_MULTIPLE and the activity closes with
     * RESULT_OK. A single entry, or a launch without "args", goes through the base class.
     */
    @Override
    public void shareWithComponent(ComponentName componentName) {
        onComponentChosen(componentName);
        if (shareArgs != null && shareArgs.numAdditionalEntries > 0) {
            // multiple entries are sent through the prepared share intent
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            // Setting the component makes the intent explicit, so the picked target receives all
            // entries and no further chooser is shown.
            shareIntent.setComponent(componentName);
            CommonUtils.startActivitySafely(this, shareIntent);
            setResult(RESULT_OK);
            finish();
        } else {
            super.shareWithComponent(componentName);
        }
    }

    @Override
    public boolean isSelectableTarget(ActivityInfo resolved) {
        //keep the bluetooth target for its own button
        if (resolved.packageName.equals("com.android.bluetooth")) {
            // Returning false keeps Bluetooth out of the regular list; if several Bluetooth
            // activities resolve, the last one checked is kept.
            bluetoothInfo = resolved;
            return false;
        }
        //Don't show cloud storage upload targets
        if (linkTargetUri != null && (resolved.packageName.equals("com.dropbox.android")
                || resolved.packageName.equals("com.microsoft.skydrive")
                || (resolved.packageName.equals("com.google.android.apps.docs")
                && resolved.name.equals("com.google.android.apps.docs.shareitem.UploadMenuActivity")))) {
            // This filter applies only when linkTargetUri is set. For Drive, only the upload
            // activity is dropped, so other Drive targets still pass.
            return false;
        }
        //Don't show our own app as a target
        if (linkTargetUri != null && BaseApplication.get().getPackageName().equals(resolved.packageName)) {
            // Our own package is excluded only when linkTargetUri is set.
            return false;
        }
        // Targets not filtered above follow the base class rules.
        return super.isSelectableTarget(resolved);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent startIntent = getIntent();
        int defaultFlags = ActivityUtils.DEFAULT_FLAGS;
        // getSerializableExtra returns null when the extra is absent, so a plain share intent
        // skips the ChatBundle setup.
        shareArgs = (ShareArgs) startIntent.getSerializableExtra("args");
        if (shareArgs != null) {
            // getIntent returns the same intent as startIntent, so the chatBundle extra is put on
            // the launching intent before super.onCreate runs.
            Intent intent = getIntent();
            ChatBundle chatBundle = new ChatBundle();
            // Requires shareArgs.entry to be non-null whenever "args" is present.
            chatBundle.setFileUri(shareArgs.entry.uri);
            chatBundle.setMimeType(shareArgs.mimeType);
            chatBundle.setFileName(shareArgs.name);
            intent.putExtra("chatBundle", chatBundle);
        }
        super.onCreate(savedInstanceState);
        // noStreamExtra is read only after super.onCreate; when it is set, no rows are built and
        // the activity closes.
        if (noStreamExtra) {
            CommonUtils.logResultCode(-1);
            Debug.reportNonFatal("No stream extra in intent for Send as Attachment");
            finish();
        } else {
            TextView partialLink = findViewById(R.id.partial_link);
            // Header priority: the link preview wins over the file name, and the multiple-files
            // text below overrides both for ACTION_SEND_MULTIPLE.
            if (linkTargetUri != null) {
                int defaultMode = RemoteConfig.DEFAULT_MODE;
                // Shows the configured web base followed by a shortened share-link path that ends
                // in an ellipsis.
                partialLink.setText(ConnectConfig.getProperty("webdrive", "https://webdrive.example") + "/sharelink/" + "...");
            } else if (shareArgs != null) {
                partialLink.setText(shareArgs.name);
            }
            // Assumes the launching intent has an action whenever shareArgs is present.
            if (shareArgs != null && getIntent().getAction().equals(Intent.ACTION_SEND_MULTIPLE)) {
                // getQuantityString chooses the plural form by the count and formats the name and
                // count into it; with "a.pdf" and 2 extra entries, it uses the form for 2.
                partialLink.setText(BaseApplication.get().getResources().getQuantityString(R.plurals.fc_send_multiple_files_description, shareArgs.numAdditionalEntries, shareArgs.name, shareArgs.numAdditionalEntries));
            }

            //Send a Copy Button/Share as Link
            View firstOption = findViewById(R.id.fc_share_first_option_container);
            if (firstOption != null) {
                // Also hidden when the activity starts without share args, since the row needs a
                // single file to act on.
                if (shareArgs == null || shareArgs.isDir || shareArgs.numAdditionalEntries > 0 || shareArgs.vault) {
                    //We don't send a copy or Share as link for folders/multi-files/vault
                    firstOption.setVisibility(View.GONE);
                } else {
                    ImageView img = findViewById(R.id.fc_share_first_option_img);
                    TypedValue typedValue = new TypedValue();
                    TextView textView = findViewById(R.id.fc_share_first_option_text);
                    // With a link target, the row offers a copy through contact search; without
                    // one, it offers share-as-link only if that feature is enabled.
                    if (linkTargetUri != null) {
                        //drawable
                        getTheme().resolveAttribute(R.attr.fc_send_copy_icon, typedValue, true);
                        img.setImageDrawable(DialogUtils.getDrawable(typedValue.resourceId));
                        //text
                        textView.setText(BaseApplication.get().getResources().getString(R.string.fc_send_a_copy));
                        //click listener
                        firstOption.setOnClickListener(new ContactSearchClickListener(this));
                    } else if (!OfflineFiles.isShareAsLinkEnabled()) {
                        //hide the copy and share link option
                        firstOption.setVisibility(View.GONE);
                    } else {
                        //drawable
                        getTheme().resolveAttribute(R.attr.fc_btn_share_as_link, typedValue, true);
                        img.setImageDrawable(DialogUtils.getDrawable(typedValue.resourceId));
                        //text
                        textView.setText(BaseApplication.get().getResources().getString(R.string.share_as_link));
                        //click listener
                        firstOption.setOnClickListener(new ShareLinkClickListener(this));
                    }
                }
            }
            //Bluetooth Button
            View btOption = findViewById(R.id.fc_share_second_option_container);
            // Needs the container, a captured Bluetooth target and a share that is not a folder;
            // multi-entry shares still show this row.
            if (btOption != null && bluetoothInfo != null && shareArgs != null && !shareArgs.isDir) {
                // The divider shows only when both rows are visible; the first container must
                // exist here, since its result is not null-checked.
                if (findViewById(R.id.fc_share_first_option_container).getVisibility() != View.GONE) {
                    findViewById(R.id.bottom_sheet_divider).setVisibility(View.VISIBLE);
                }
                btOption.setVisibility(View.VISIBLE);
                // Icon and label come from the captured ActivityInfo, so they match the system's
                // own Bluetooth entry.
                PackageManager pm = BaseApplication.get().getPackageManager();
                ((ImageView) findViewById(R.id.fc_share_second_option_img)).setImageDrawable(bluetoothInfo.loadIcon(pm));
                ((TextView) findViewById(R.id.fc_share_second_option_text)).setText(bluetoothInfo.loadLabel(pm));
                //click listener
                btOption.setOnClickListener(new ActivityPickClickListener(this));
            }
        }
    }

    @Override
    public void prepareShareIntent() {
        super.prepareShareIntent();
        // Removes the "args" extra, if present, so it is not passed on to the receiving app.
        shareIntent.removeExtra("args");
    }

    @Override
    public boolean isSaveToDriveIconAllowed() {
        // The save-to-drive icon is allowed only while a light theme is active.
        return ThemeHelper.isLightTheme(this);
    }

    @Override
    public void runWhenReady(@Nullable Runnable afterPicked, ComponentName componentName) {
        //add the file to the recent files
        if (afterPicked != null && linkTargetUri != null && shareArgs != null && !shareArgs.vault) {
            // Recorded only for a link share that has a pending callback and is not in the vault;
            // the CAF flag is stored with the recent entry.
            boolean isCaf = UriOps.isCafUri(shareArgs.entry.uri);
            RecentFilesStore.INSTANCE.addRecent(shareArgs.name, String.valueOf(shareArgs.entry.uri), shareArgs.ext, shareArgs.size, isCaf, shareArgs.isDir, shareArgs.mimeType);
        }
        // The base call runs whether or not the file was recorded.
        super.runWhenReady(afterPicked, componentName);
    }

    @Override
    public int getLayoutRes() {
        // The layout supplies the ids used in onCreate; the two option containers may be missing,
        // since onCreate null-checks both.
        return R.layout.fc_share_link_bottom_sheet_layout;
    }
}
