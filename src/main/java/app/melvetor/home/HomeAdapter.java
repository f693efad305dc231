/*
 * Backs a staggered home-screen grid. Each HomeItem subclass maps to one of five view-type codes,
 * and each code gets its own layout and holder. Binding fills library tiles with a backup status
 * icon, category tiles with an unread badge on the chats entry, full-width storage tiles with
 * usage bars and analyzer controls, and a go-premium card. All holders share the adapter's
 * clickEnabled flag: a tap clears it, waits 300 ms, dispatches to the listener cast to
 * MelveTorFragment, and then sets the flag again, so a second tap on any tile during the wait is
 * dropped. Directory updates rebind every tile.
 */
package app.melvetor.home;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.fenlerel.android.ui.ImageViewThemed;
import com.fenlerel.fc_common.library.LibraryType;
import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.files.GoPremium.GoPremiumCardLayout;
import com.fenlerel.files.home.MelveTorFragment;
import com.fenlerel.login.ILogin;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.registration2.types.LicenseLevel;
import com.fenlerel.registration2.types.PremiumFeatures;

import app.accounts.files.FileEntry;
import app.backup.BackupManager;
import app.backup.FileManagerUtils;
import app.backup.FileOps;
import app.backup.ThemeHelper;
import e.k.p0.badge.BadgeDrawable;
import e.k.p0.badge.BadgeHelper;
import app.billing.purchase.IapConfig;
import app.billing.purchase.LicenseManager;
import app.cloud.listing.CloudUris;
import app.core2.BaseApplication;
import e.k.dirupdate.DirUpdateListener;
import app.navdrawer.DriveSpaceCache;
import app.navdrawer.NavDrawerHost;
import app.overlay.api.OverlayConfig;
import app.storage.StoragePermissionHelper;
import app.storage.volumes.SpaceInfo;
import app.util.DensityUtils;
import com.fenlerel.office.util.DialogUtils;
import app.vault.crypto.VaultUtils;
import connect.login.ConnectClientManager;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class HomeAdapter extends RecyclerView.Adapter implements DirUpdateListener {
    public final HomeListener listener;
    /**
     * Shared by every holder's click handler; while false, taps anywhere in the grid are ignored
     * until the pending delayed run restores it.
     */
    public boolean clickEnabled = true;
    /**
     * Makes the scroll-to-top after a go-premium mode change post at most once for this adapter's
     * lifetime.
     */
    public boolean goPremiumShown = false;
    /**
     * Binding and delayed clicks both index this list by adapter position, so it must match what
     * the adapter was last notified about.
     */
    public List<HomeItem> items;
    /**
     * Once true, binding a storage tile skips the upgrade check and treats the analyzer as hidden
     * for as long as it stays true.
     */
    public boolean premiumChecking = false;
    public final Fragment fragment;

    public HomeAdapter(List<HomeItem> items, HomeListener listener, Fragment fragment) {
        this.items = items;
        this.listener = listener;
        this.fragment = fragment;
    }

    @Override
    public void onDirectoryUpdate(@NonNull Uri uri,@Nullable Boolean addedFiles,@Nullable Boolean canceled) {
        notifyDataSetChanged();
    }

    @Override public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Codes: 0 library, 1 premium card, 2 cloud/storage, 3 named account, 4 default category.
        // Checks run in this order, so an item matching more than one type gets the first code.
        // onCreateViewHolder must use the same codes.
        HomeItem entry = items.get(position);
        if (entry instanceof LibraryHomeEntry) {
            return 0;
        } else if(entry instanceof DefaultHomeEntry) {
            return 4;
        } else if(entry instanceof NamedHomeEntry) {
            return 3;
        } else if (entry instanceof CloudLocationItem) {
            return 2;
        } else if (entry instanceof PremiumHomeEntry) {
            return 1;
        }
        else throw new IllegalStateException("Unknown item in HomeScreen's adapter");
    }



    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BaseViewHolder h = (BaseViewHolder) holder;
        // The code is recomputed from the item so the casts below match the holder that
        // onCreateViewHolder built for it.
        final int viewType = getItemViewType(position);

        if (viewType == 0) {
            ItemViewHolder vh = (ItemViewHolder) h;
            LibraryHomeEntry item = (LibraryHomeEntry) items.get(position);
            vh.name.setText(item.title);
            vh.icon.setImageResource(item.iconResId);
            // Holders are recycled, so the vault tag is cleared on every other bind; otherwise a
            // reused view would keep marking a non-vault tile.
            if (VaultUtils.isVaultPremium() && item.resolveUri().equals(FileEntry.vaultUri))
                h.itemView.setTag("VAULT_TILE_TAG");
            else
                h.itemView.setTag(null);
            if(BackupManager.INSTANCE.isEnabled()){
                LibraryType libraryType = ((LibraryHomeEntry) item).libraryType;
                // && binds tighter than ||, so this reads as (image and images selected) or (video
                // and videos selected). Error or empty config takes precedence over running, and
                // running takes precedence over complete.
                if (libraryType == LibraryType.image && BackupManager.INSTANCE.shouldBackUpImages() || libraryType == LibraryType.video && BackupManager.INSTANCE.shouldBackUpVideos()) {
                    vh.backupIcon.setVisibility(View.VISIBLE);
                    if (FileOps.getBackupOps2().getError() != null || BackupManager.INSTANCE.isConfigEmpty())
                        vh.backupIcon.setImageResource(R.drawable.ic_back_up_error);
                    else if (FileOps.getBackupOps2().isRunning())
                        vh.backupIcon.setImageResource(R.drawable.ic_backup_progress);
                    else vh.backupIcon.setImageResource(R.drawable.ic_back_up_complete);
                } else vh.backupIcon.setVisibility(View.GONE);
            } else vh.backupIcon.setVisibility(View.GONE);
        } else { h.itemView.setTag(null); }

        if (viewType == 3) {
            AccountViewHolder vh = (AccountViewHolder) h;
            NamedHomeEntry item = (NamedHomeEntry) items.get(position);

            vh.name.setText(item.title);
            vh.icon.setImageResource(item.accountIcon);
        }  else if (viewType == 4) {
            DefaultHomeEntry item = (DefaultHomeEntry) items.get(position);
            CategoryViewHolder vh = (CategoryViewHolder) h;
            vh.name.setText(item.title);
            vh.icon.setImageResource(item.iconResId);

            // Only the chats entry swaps its icon, adding a badge when the cached count is above
            // zero; a count of 0 shows the plain icon.
            if (item.resolveUri().equals(FileEntry.chatsUri)) {
                Drawable icon = fragment.getContext().getResources().getDrawable(R.drawable.ic_message_black_24dp);
                final int newMessages = BadgeHelper.cachedBadgeCount;
                if (newMessages > 0) {
                    // One digit gets 8 dp corners and 4 dp padding, giving a rounder badge; 10 or
                    // more gets 4 dp corners and 2 dp padding so wider text fits. The eight radii
                    // are the x/y pairs for the four corners.
                    final int radius = DensityUtils.dpToPx(newMessages < 10 ? 8 : 4);

                    ShapeDrawable badgeBkgDrawable = new ShapeDrawable(new RoundRectShape(new float[]{radius, radius, radius, radius, radius, radius, radius, radius}, null, null));
                    badgeBkgDrawable.getPaint().setColor(fragment.getContext().getResources().getColor(R.color.color_f62626));

                    BadgeDrawable badgeDrawable = new BadgeDrawable(fragment.getContext(), 0, icon);

                    badgeDrawable.getBadgeLayer().setCount(newMessages);
                    badgeDrawable.getBadgeLayer().badgeDrawable = badgeBkgDrawable;

                    messagecenter.popup.BadgeDrawable textLayer = badgeDrawable.getBadgeLayer();
                    float textSize = DensityUtils.dpToPx(8);
                    textLayer.textPaint.setTextSize(textSize);
                    textLayer.textPaint.getFontMetrics();
                    // Each size, padding and offset change is followed by invalidateBounds so the
                    // layer recomputes its bounds from the new values.
                    textLayer.invalidateBounds();

                    messagecenter.popup.BadgeDrawable paddingLayer = badgeDrawable.getBadgeLayer();
                    paddingLayer.padding = DensityUtils.dpToPx(newMessages < 10 ? 4 : 2);
                    paddingLayer.invalidateBounds();

                    messagecenter.popup.BadgeDrawable offsetLayer = badgeDrawable.getBadgeLayer();
                    int offsetX = DensityUtils.dpToPx(4);
                    // The badge sits 4 dp right of and 2 dp above its default anchor.
                    int offsetY = -DensityUtils.dpToPx(2);
                    offsetLayer.offsetX = offsetX;
                    offsetLayer.offsetY = offsetY;
                    offsetLayer.invalidateBounds();

                    vh.icon.setImageDrawable(badgeDrawable);
                } else {
                    vh.icon.setImageDrawable(icon);
                }
            }
        } else if (viewType == 2) {
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) h.itemView.getLayoutParams();
            // Storage tiles span every column of the staggered grid.
            layoutParams.setFullSpan(true);
            StorageViewHolder vh = (StorageViewHolder) h;
            CloudLocationItem item = (CloudLocationItem) items.get(position);
            vh.icon.setImageResource(item.iconResId);
            vh.title.setText(item.title);

            // The analyzer starts enabled only when the user can still upgrade. If signed in, it
            // is replaced by the value the UpgradeCheckCallback stored in result by the time
            // fetchBulkFeatures returns. It becomes false when there is no callback info or a
            // check is already flagged.
            boolean showStorageAnalyzer = LicenseManager.getInstance().getPremiumState().canUpgradeToPremium();
            ILogin.CallbackInfo iapInfo = null;
            if (showStorageAnalyzer && BaseApplication.getLoginService().isSignedIn()) {
                if (!premiumChecking) {
                    iapInfo = BaseApplication.getLoginService().getCallbackInfo();
                    if (iapInfo != null) {
                        IapConfig iapConfig = new IapConfig(MonetizationUtils.getTrialPopupConfig());
                        AtomicBoolean result = new AtomicBoolean();
                        AtomicBoolean finished = new AtomicBoolean();
                        // Set before the fetch, so later binds of this tile take the
                        // premiumChecking branch.
                        premiumChecking = true;
                        OverlayConfig.getOverlayKey();
                        List<String> skus = iapConfig.getSkus(null);
                        ((ConnectClientManager) iapInfo).fetchBulkFeatures("FILECOMMANDER_NOW", skus, new UpgradeCheckCallback(this, result, finished), true);
                        finished.set(true);
                        showStorageAnalyzer = result.get();
                    } else {
                        showStorageAnalyzer = false;
                    }
                } else {
                    showStorageAnalyzer = false;
                }
            }

            boolean isDrive = false;
            // For drive tiles, cached space info replaces the item's location when present; a null
            // cache keeps the previous value.
            if (FileOps.isDriveUri(item.resolveUri())) {
                isDrive = true;
                SpaceInfo cached = DriveSpaceCache.query("home-adapter");
                if (cached != null) {
                    item.location = cached;
                }
                vh.infoLayout.setVisibility(View.VISIBLE);
            } else {
                isDrive = false;
            }

            ImageView analyzerImageView = vh.itemView.findViewById(R.id.analyzer_icon);

            // The premium bow appears only on a drive tile with the analyzer enabled; all other
            // tiles get the storage-clean icon.
            analyzerImageView.setImageDrawable(DialogUtils.getDrawable(isDrive && showStorageAnalyzer ? R.drawable.ic_premium_bow : R.drawable.ic_storage_clean));

            // This theme tint is overwritten with red below when usage exceeds 90 percent.
            if(ThemeHelper.isLightTheme(analyzerImageView.getContext()))
                analyzerImageView.setColorFilter(BaseApplication.get().getResources().getColor(R.color.http_server_blue));
            else
                analyzerImageView.setColorFilter(Color.WHITE);

            int availableSpace = 0;
            int occupiedSpace = 0;
            float totalGB = 0f;
            float usedGB = 0f;
            // Figures are computed only when free is known and total is positive, which also keeps
            // the divisions below away from zero.
            if (item.location.free != -1L && item.location.total > 0) {
                float byteToGB = 1000 * 1000 * 1000f;
                // drive sizes are counted in binary units
                if (FileOps.isDriveUri(item.resolveUri()))
                    byteToGB = 1024 * 1024 * 1024f;
                usedGB = item.location.used / byteToGB;
                totalGB = item.location.total / byteToGB;

                String spaceTaken = BaseApplication.getFormattedString(R.string.space_used, usedGB, totalGB);
                vh.usageLabel.setText(spaceTaken);
                // Despite its name, this holds the used fraction scaled to the bar's max. Example:
                // 45e9 used of 64e9 bytes with max 100 gives 45.0/64.0 GB, progress round(70.3) =
                // 70 and percent 70.
                availableSpace = Math.round(usedGB / totalGB * (vh.usageBar.getMax()));
                int percent = Math.round(usedGB * 100 / totalGB);

                // At 91 percent or more after rounding, the red alert bar replaces the normal one.
                // Either bar shows at least 1 so a nearly empty volume still shows a sliver.
                if (percent > 90) { // show the alert bar only above 90 percent
                    vh.usageBar.setVisibility(View.GONE);
                    vh.alertUsageBar.setVisibility(View.VISIBLE);
                    vh.alertUsageBar.setProgress(availableSpace < 1 ? 1 : availableSpace);

                    analyzerImageView.setColorFilter(BaseApplication.get().getResources().getColor(R.color.color_FF2400));
                } else {
                    vh.usageBar.setVisibility(View.VISIBLE);
                    vh.alertUsageBar.setVisibility(View.GONE);

                    occupiedSpace = availableSpace;
                    vh.usageBar.setProgress(occupiedSpace < 1 ? 1 : occupiedSpace);
                }
            } else {
                // Without usable figures the bar is left at 0. The label blames missing permission
                // for local storage and missing connectivity for drive.
                vh.usageBar.setVisibility(View.VISIBLE);
                vh.alertUsageBar.setVisibility(View.GONE);
                vh.usageBar.setProgress(50);
                vh.usageBar.setProgress(0);
                if (!isDrive) {
                    vh.usageLabel.setText(BaseApplication.get().getString(R.string.fc_home_tile_no_permission_string));
                } else {
                    vh.usageLabel.setText(BaseApplication.get().getString(R.string.no_internet_connection_title));
                }
            }

            // One value drives the visibility of the storage info container, separator and divider
            // together. It starts visible for non-drive tiles or when the analyzer is enabled.
            int justDividerVisibility = View.GONE;

            if (showStorageAnalyzer || !isDrive) {
                justDividerVisibility = View.VISIBLE;
            }
            if (!isDrive) {
                // A non-drive tile shows the analyzer area only with a subscription, the
                // STORAGE_INFO feature, and a URI that supports storage analysis.
                if (!FileManagerUtils.isSubscribed() || !PremiumFeatures.STORAGE_INFO.isAvailable() || !FileOps.supportsStorageAnalysis(item.resolveUri())) {
                    justDividerVisibility = View.GONE;
                }
            } else {
                boolean isSignedIn = BaseApplication.getLoginService().isSignedIn();
                final LicenseLevel licenseLevel = LicenseManager.getInstance().licenseInfo.licenseLevel;
                int totalFreeStorage = (int) MonetizationUtils.getTotalStorageGb();
                // On the free level the area stays visible only when the analyzer is enabled.
                // Premium always hides it, and other levels keep the starting value.
                if (licenseLevel == LicenseLevel.free) {
                    if (showStorageAnalyzer) {
                        if (!isSignedIn) {
                            justDividerVisibility = View.VISIBLE;
                        }
                    } else {
                        justDividerVisibility = View.GONE;
                    }
                    if (!isSignedIn) {
                        // Signed-out drive tiles replace the usage text with a description that
                        // includes the storage allowance in GB, and their bar is emptied below.
                        vh.usageLabel.setText(BaseApplication.get().getResources().getString(R.string.drive_home_tile_description_free, totalFreeStorage));
                    }
                } else {
                    if (licenseLevel == LicenseLevel.premium) {
                        justDividerVisibility = View.GONE;
                    }
                    if (!isSignedIn) {
                        vh.usageLabel.setText(BaseApplication.get().getResources().getString(R.string.drive_home_tile_description_premium, totalFreeStorage));
                    }
                }
                if (!isSignedIn) {
                    vh.usageBar.setProgress(50);
                    vh.usageBar.setProgress(0);
                }
            }


            vh.itemView.findViewById(R.id.storage_info_container).setVisibility(justDividerVisibility);
            vh.itemView.findViewById(R.id.separator).setVisibility(justDividerVisibility);
            vh.itemView.findViewById(R.id.divider).setVisibility(justDividerVisibility);

        } else if (viewType == 1) {
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) h.itemView.getLayoutParams();
            // The premium card spans the full width. refreshCard reports whether the monetization
            // mode changed; the first such change posts a scroll to top through the main handler
            // so it runs after this bind finishes.
            layoutParams.setFullSpan(true);
            ViewGroup layout = (ViewGroup) h.itemView;
            if (layout.getChildCount() > 0) {
                GoPremiumCardLayout gpcl = (GoPremiumCardLayout) layout.getChildAt(0);
                boolean monetizationModeChanged = gpcl.refreshCard(false);
                if (monetizationModeChanged) {
                    if (!goPremiumShown) {
                        goPremiumShown = true;
                        MelveTorFragment homeFragment = (MelveTorFragment) listener;
                        BaseApplication.mainHandler.post(new HomeScrollToTopTask(homeFragment));
                    }
                }
            }
        }
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        BaseViewHolder vh;
        View v;

        // Must stay in step with getItemViewType. Code 0, and any code not listed, falls through
        // to ItemViewHolder on the category layout, which also looks up the backup status icon.
        if (viewType == 1) {
            v = inflater.inflate(R.layout.fb_go_premium_item, parent, false);
            vh = new GoPremiumViewHolder(v);
        } else if (viewType == 2) {
            v = inflater.inflate(R.layout.home_item_storage, parent, false);
            vh = new StorageViewHolder(v);
        } else if (viewType == 4) {
            v = inflater.inflate(R.layout.home_item_category, parent, false);
            vh = new CategoryViewHolder(v);
        } else if (viewType == 3) {
            v = inflater.inflate(R.layout.home_item_account, parent, false);
            vh = new AccountViewHolder(v);
        } else {
            v = inflater.inflate(R.layout.home_item_category, parent, false);
            vh = new ItemViewHolder(v);
        }

        return vh;
    }


    /**
     * Has no members; the handlers cast it to MelveTorFragment, so any listener that is not one
     * fails at the first click or premium-card refresh.
     */
    public interface HomeListener {
    }

    public class GoPremiumViewHolder extends BaseViewHolder {
        public GoPremiumViewHolder(View v) {
            super(v);
        }
    }

    public class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public BaseViewHolder(View v) {
            super(v);
            // The holder registers itself on the root view, so subclasses that override onClick
            // also receive root taps.
            v.setOnClickListener(this);
        }

        @Override public void onClick(View v) {
            if (clickEnabled) {
                clickEnabled = false;
                v.postDelayed(new Runnable() {
                    @Override public void run() {

                        // After the delay, the fragment may have paused or be leaving; the click
                        // is dropped, but the flag is still restored so later taps work.
                        if (!fragment.isResumed() || fragment.isRemoving()) {
                            clickEnabled = true;
                            return;
                        }

                        // The position is read after the delay because the item may have moved or
                        // been removed meanwhile; NO_POSITION skips the dispatch.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            HomeItem item = items.get(position);
                            ((MelveTorFragment) listener).onItemClicked(item);
                        }

                        clickEnabled = true;
                    }
                }, 300);
            }
        }
    }

    public class AccountViewHolder extends ItemViewHolder {
        public AccountViewHolder(View v) {
            super(v);

            // These replace the category-id lookups made by the ItemViewHolder constructor, so
            // account tiles bind to their own views.
            icon = (ImageView) v.findViewById(R.id.account_icon);
            name = (TextView) v.findViewById(R.id.account_name);
        }
    }

    public class ItemViewHolder extends BaseViewHolder {
        public ImageView icon;
        public TextView name;
        public ImageViewThemed backupIcon;

        public ItemViewHolder(View v) {
            super(v);

            icon = (ImageView) v.findViewById(R.id.category_icon);
            name = (TextView) v.findViewById(R.id.category_name);
            backupIcon = (ImageViewThemed) v.findViewById(R.id.back_up_status_icon);
        }
    }

    public class CategoryViewHolder extends BaseViewHolder {
        public ImageView icon;
        public TextView name;

        public CategoryViewHolder(View v) {
            super(v);

            icon = (ImageView) v.findViewById(R.id.category_icon);
            name = (TextView) v.findViewById(R.id.category_name);
        }
    }

    public class StorageViewHolder extends BaseViewHolder implements View.OnClickListener {
        public ImageView icon;
        public TextView title;
        public TextView usageLabel;
        public ProgressBar usageBar;
        public ProgressBar alertUsageBar;
        public FrameLayout infoLayout;
        public FrameLayout cardView;

        public StorageViewHolder(View v) {
            // The base constructor also registers this holder on the root. A root tap matches
            // neither infoLayout nor cardView below, so it only passes through the 300 ms delay.
            super(v);

            icon = (ImageView) v.findViewById(R.id.storage_icon);
            title = (TextView) v.findViewById(R.id.storage_title);
            usageBar = (ProgressBar) v.findViewById(R.id.storage_capacity_progress);
            alertUsageBar = (ProgressBar) v.findViewById(R.id.alert_storage_capacity_progress);
            usageLabel = (TextView) v.findViewById(R.id.storage_capacity_label);

            infoLayout = (FrameLayout) v.findViewById(R.id.storage_info);
            infoLayout.setOnClickListener(this);
            cardView = (FrameLayout) v.findViewById(R.id.storage_card);
            cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(final View v) {
            // Same 300 ms debounce as the base holder, but without the fragment lifecycle check.
            if (clickEnabled) {
                clickEnabled = false;
                v.postDelayed(new Runnable() {
                    @Override public void run() {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            if (v.equals(infoLayout)) {
                                HomeItem item = items.get(position);
                                MelveTorFragment homeFragment = (MelveTorFragment) listener;
                                // The tap on the info area is logged under the item's tag before
                                // it is handled.
                                NavDrawerHost.logExperiment(item.tag, true, true);
                                if (item instanceof CloudLocationItem && v.getId() == R.id.storage_info) {
                                    // For the signed-in user's account root, the info area opens
                                    // the go-premium flow, but only when the host activity is a
                                    // NorveTroBrowserWithDrawer. Any other cloud location first
                                    // goes through the storage permission helper, which then
                                    // invokes HomeDirCallback.
                                    if (item.resolveUri().equals(CloudUris.getAccountRoot(BaseApplication.getLoginService().getUserName()))) {
                                        if (homeFragment.getLifecycleActivity() instanceof NorveTroBrowserWithDrawer) {
                                            LicenseLevel licenseLevel = LicenseManager.getInstance().licenseInfo.licenseLevel;
                                            LicenseLevel pro = LicenseLevel.pro;
                                            ((NorveTroBrowserWithDrawer) homeFragment.getLifecycleActivity())
                                                    .startGoPremium("premium_badge", null);
                                        }
                                    } else {
                                        StoragePermissionHelper.create(homeFragment.getLifecycleActivity(), new HomeDirCallback(homeFragment, item)).run(true);
                                    }
                                } else if (item instanceof PremiumHomeEntry && v.getId() == R.id.buttonClose) {
                                    // The item is removed from the fragment's list by index, and
                                    // the fragment's adapter is told about that index so only that
                                    // row animates out.
                                    int index = homeFragment.items.indexOf(item);
                                    homeFragment.items.remove(index);
                                    homeFragment.adapter.notifyItemRemoved(index);
                                }
                            } else if (v.equals(cardView)) {
                                ((MelveTorFragment) listener).onItemClicked(items.get(position));
                            }
                        }
                        // Reached on every path through run, so the shared flag never stays
                        // cleared after a click.
                        clickEnabled = true;
                    }
                }, 300);
            }
        }

    }
}
