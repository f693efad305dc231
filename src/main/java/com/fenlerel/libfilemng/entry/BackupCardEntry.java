/*
 * List entry that draws the backup status card and wires its buttons to navigation in the owning
 * FileBrowserActivity. bindViews picks exactly one state in priority order: backup off, waiting
 * for network with items left, any other error, empty configuration, backing up with items left,
 * and finally complete or checking. Each state sets the title, description, icon and the settings,
 * switch and upgrade controls through the static helpers, which are public and take any
 * EntryViewHolder.
 */
package com.fenlerel.libfilemng.entry;

import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.SwitchCompatOS;

import com.fenlerel.filemano.R;
import com.fenlerel.office.exceptions.BackupError;

import app.backup.common.CommonHelpers;
import app.core2.BaseApplication;
import app.share.picker.ViewUtils;
import app.backup.BackupManager;
import app.backup.FileBrowserActivity;
import app.backup.FileOps;
import e.k.p0.callbacks2.RunnableClickListener;
import e.k.p0.callbacks2.SwitchAnimationListener;
import e.k.p0.callbacks2.UpgradeLayoutHider;
import app.ribbon.viewoptions.EntryViewHolder;
import app.about.BackupOps;
import app.cloud.listing.CloudUris;
import app.accounts.files.FileEntry;
import app.backup.worker.ProgressCounter;

public class BackupCardEntry extends SubheaderListGridEntry
{
    public BackupCardEntry(FileBrowserActivity parentActivity)
    {
        // The same backup_card layout is passed to all three setters.
        super(BaseApplication.get().getString(R.string.fc_settings_back_up_title), -1);
        setPermissions(R.layout.backup_card);
        setGridLayoutResId(R.layout.backup_card);
        setGridDirectoryLayoutResId(R.layout.backup_card);
        this.parentActivity = parentActivity;
    }

    /**
     * Used only by the click handlers to navigate. It is assigned after super, so it is still null
     * while the superclass constructor runs.
     */
    private FileBrowserActivity parentActivity;

    /**
     * A positive icon id wins over the upload indicator. bindIcon(d, anyPositiveId, true) shows
     * only the icon, while bindIcon(d, 0, true) hides the icon and shows the upload arrow and the
     * progress bar.
     */
    public static void bindIcon(@NonNull EntryViewHolder d, int iconRes, boolean showUpload)
    {
        if (iconRes > 0)
        {
            d.getBackupIcon().setImageResource(iconRes);
            ViewUtils.show2(d.getBackupIcon());
            if (showUpload)
                showUpload = false;
        }
        else
        {
            ViewUtils.hideGone(d.getBackupIcon());
        }

        if (showUpload)
        {
            ViewUtils.show2(d.findView(R.id.backup_icon_upload));
            ViewUtils.show2(d.getProgressBar());
        }
        else
        {
            ViewUtils.hideGone(d.findView(R.id.backup_icon_upload));
            ViewUtils.hideGone(d.getProgressBar());
        }
    }

    /**
     * Resolves both string ids through BaseApplication and passes the results to bindTitleText.
     */
    public static void bindTitleResources(@NonNull EntryViewHolder d, @StringRes int title, @StringRes int description, @Nullable Runnable onSecondClick)
    {
        bindTitleText(d,
                BaseApplication.getStringRes(title),
                BaseApplication.getStringRes(description),
                onSecondClick);
    }

    /**
     * @param d              the view holder
     * @param title          the title. Must not be null.
     * @param description    the description text. Can be null.
     * @param onSecondClick  called when the description is clicked. Only if description is not null.
     */
    public static void bindTitleText(@NonNull EntryViewHolder d, @NonNull String title, @Nullable String description, @Nullable Runnable onSecondClick)
    {
        d.getLabel().setText(title);
        if (description != null)
        {
            d.getDescription().setText(description);

            if (onSecondClick != null)
            {
                // OR adds and AND-NOT removes only the underline bit, keeping the other paint
                // flags. The else branch also clears an underline and click action left by an
                // earlier bind of the same holder.
                d.getDescription().setPaintFlags(d.getDescription().getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                d.getDescription().setOnClickListener(new RunnableClickListener(onSecondClick));
            }
            else
            {
                d.getDescription().setPaintFlags(d.getDescription().getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                d.getDescription().setOnClickListener(null);
            }

            ViewUtils.show2(d.getDescription());
            // The description and the camera_turn view alternate, so exactly one of them is
            // visible.
            ViewUtils.hideGone(d.findView(R.id.backup_card_camera_turn));
        }
        else
        {
            ViewUtils.show2(d.findView(R.id.backup_card_camera_turn));
            ViewUtils.hideGone(d.getDescription());
        }
    }

    public void onGoPremiumClick(View view)
    {
        parentActivity.navigateTo(Uri.parse("go_premium://"), null, null);
    }

    public void onOpenSettingsClick(View view)
    {
        parentActivity.navigateTo(FileEntry.backupUri, null, null);
    }

    /**
     * backupOn decides which control shows: the settings link when true, the switch when false.
     * The switch's checked state is read from BackupManager, not from backupOn. The upgrade offer
     * appears only for NotEnoughStorageOfferUpgrade.
     */
    public final void bindBackupState(@NonNull EntryViewHolder d, boolean backupOn, @Nullable BackupError error)
    {
        // show open settings when backup is on
        View openSettings = d.findView(R.id.open_settings);
        ViewUtils.setVisible(openSettings, backupOn);
        if (backupOn)
        {
            openSettings.setOnClickListener(this::onOpenSettingsClick);
        }

        // show switch when backup is off
        boolean switchShow = !backupOn;
        SwitchCompatOS backupSwitch = (SwitchCompatOS) d.findView(R.id.backup_up_switch);
        ViewUtils.setVisible(backupSwitch, switchShow);
        if (switchShow)
        {
            backupSwitch.setChecked(BackupManager.INSTANCE.isBackUpOn());
            backupSwitch.setOnAnimationEndListener(new SwitchAnimationListener(d));
        }

        // show upgrade if there is not enough storage
        boolean showUpgrade = error == BackupError.NotEnoughStorageOfferUpgrade;
        View upgradeView = d.findView(R.id.upgrade_storage_layout);
        ViewUtils.setVisible(upgradeView, showUpgrade);
        if (showUpgrade)
        {
            // The subtitle argument is the literal "50 " followed by the localized gigabyte unit.
            String str = BaseApplication.get().getString(R.string.go_premium_popup_description_5_gb_v2,
                    CommonHelpers.newBuilder("50 ").
                            append(BaseApplication.get().getString(R.string.file_size_gb)).toString());

            TextView tv = (TextView) d.findView(R.id.upgrade_subtitle_text);
            tv.setText(str);
            upgradeView.setOnClickListener(this::onGoPremiumClick);

            d.findView(R.id.hide_upgrade_storage).setOnClickListener(new UpgradeLayoutHider(d));
        }
    }

    @Override
    public void bindViews(EntryViewHolder d)
    {
        BackupManager backupManager = BackupManager.INSTANCE;

        // show backup off if backing up is not on
        if (!backupManager.isBackUpOn())
        {
            // The off state passes a null description, so camera_turn shows in its place, and
            // passes false to bindBackupState, so the switch appears.
            bindTitleText(d, BaseApplication.getStringRes(R.string.fc_settings_back_up_title), null, null);
            bindIcon(d, R.drawable.ic_back_up_off, false);
            bindBackupState(d, false, null);
            return;
        }

        BaseApplication.hasReadStoragePermission();

        // show pending files because of no network
        if (FileOps.getBackupOps2().getError() == BackupError.NoNetwork)
        {
            boolean bound = false;
            BackupOps.BackupState state = FileOps.getBackupOps2().getState();
            // The backup state must be a ProgressCounter; anything else throws ClassCastException
            // here and in the later branches.
            ProgressCounter progress = (ProgressCounter) state;
            if(progress.getRemaining() > 0)
            {
                String msg, title;

                title = BaseApplication.getStringRes(R.string.pending_file_waiting_for_network_status);
                // The count is passed twice, once to pick the plural form and once as the format
                // argument. For 3 remaining items it selects the form for 3 and fills in 3.
                msg = BaseApplication.getQuantityStringFormatted(R.plurals.fc_backup_card_entry_items_left,
                        progress.getRemaining(), progress.getRemaining());
                bindTitleText(d, title, msg, null);


                bindIcon(d, R.drawable.ic_back_up_error, false);

                bindBackupState(d, true, null);
                bound = true;
            }
            if(bound)
                return;
        }

        // show backup error
        BackupError backupError = FileOps.getBackupOps2().getError();
        if (backupError != null)
        {
            BackupOps.BackupState state = FileOps.getBackupOps2().getState();
            String error = backupError.msg;
            ProgressCounter progress = (ProgressCounter) state;
            String msg = BaseApplication.getQuantityStringFormatted(R.plurals.fc_backup_card_entry_items_left, progress.getRemaining(), progress.getRemaining());
            bindTitleText(d, error, msg, null);
            bindIcon(d, R.drawable.ic_back_up_error, false);
            // the error decides whether the upgrade offer is shown
            bindBackupState(d, true, backupError);
            return;
        }

        // Reached only when backup is on and there is no error.
        if (backupManager.isConfigEmpty())
        {
            bindTitleResources(d, R.string.fc_backup_card_title_check_settings, R.string.fc_backup_card_nodirs, null);
            bindIcon(d, R.drawable.ic_back_up_error, false);
            bindBackupState(d, true, null);
            return;
        }

        boolean bound = false;

        // A complete state with items left still shows the backing-up card. For total 10 and done
        // 4, the bar gets max 10 and progress 4, with the upload indicator in place of an icon.
        if (FileOps.getBackupOps2().isComplete())
        {
            BackupOps.BackupState state = FileOps.getBackupOps2().getState();
            ProgressCounter progress = (ProgressCounter) state;
            int remaining = progress.getRemaining();
            if(remaining > 0)
            {
                String msg = BaseApplication.getQuantityStringFormatted(R.plurals.fc_backup_card_entry_items_left, remaining, remaining);
                bindTitleText(d, BaseApplication.getStringRes(R.string.fc_backup_card_title_backing_up), msg, null);
                d.getProgressBar().setMax(progress.total);
                d.getProgressBar().setProgress(progress.done);
                bindIcon(d, 0, true);
                bindBackupState(d, true, null);

                bound = true;
            }
        }

        // When the state is complete with nothing remaining, or not complete, flow continues to
        // the running check.
        if(bound)
            return;

        // When not running, the description is underlined and opens the backups list with
        // clearBackStack set. While running, the card shows the check-for-updates message with no
        // click action.
        if(!FileOps.getBackupOps2().isRunning())
        {
            bindIcon(d, R.drawable.ic_back_up_complete, false);
            bindTitleResources(d,
                    R.string.fc_backup_card_title_complete,
                    R.string.fc_backup_card_description_complete,
                    () -> {
                        Bundle extras = CommonHelpers.booleanBundle("clearBackStack", true);
                        parentActivity.navigateTo(CloudUris.getBackupsUri(), null, extras);
                    });
        }
        else
        {
            bindTitleResources(d, R.string.fc_settings_back_up_title, R.string.backup_check_for_updates_message, null);
            bindIcon(d, R.drawable.ic_back_up_complete, false);
        }

        // Both final states get the settings link, because backup is on in every path that reaches
        // this line.
        bindBackupState(d, true, null);
    }

    @NonNull
    @Override
    public Uri getUri()
    {
        // Every instance reports the same fixed URI.
        return FileEntry.backupCardUri;
    }

    /**
     * Always true, so the dirs-only and hidden-file filters never hide the card.
     */
    @Override
    public boolean matchesFilter(@Nullable Boolean dirsOnly, @Nullable Boolean showHiddenFiles)
    {
        return true;
    }
}
