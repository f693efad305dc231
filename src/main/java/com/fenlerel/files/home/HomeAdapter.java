/*
 * Shows the home screen's list of HomeItem objects in a RecyclerView, with each item subclass
 * mapped by getItemViewType to a numeric view type. onCreateViewHolder uses that number to inflate
 * a layout and pick a holder, and onBindViewHolder uses it again to fill the holder from the item
 * at that position. Every holder sends its clicks through the shared clickEnabled flag: a click
 * clears it, and 300 ms later the item at the holder's current position goes to the listener and
 * the flag is set again.
 */
package com.fenlerel.files.home;

import android.content.res.Resources;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlerel.android.App;
import com.fenlerel.filemano.R;
import com.fenlerel.files.FileManagerConfig;
import com.fenlerel.libfilemng.fragment.FeaturesCheck;

import java.io.File;
import java.util.List;

public final class HomeAdapter extends RecyclerView.Adapter
{
    public interface OnItemClickListener
    {
        public void onItemViewClicked(HomeItem item, View view);
        public void onItemClicked(HomeItem item);
    }


    private final OnItemClickListener listener;
    /**
     * Shared by every holder of this adapter, and any click is ignored while it is false. Two taps
     * 100 ms apart deliver only the first, at 300 ms.
     */
    boolean clickEnabled = true;

    /**
     * Held by reference, so getItemCount and binding see the caller's later changes to this list.
     */
    private List<HomeItem> items;
    /**
     * Bytes in one binary gigabyte, 1024^3 = 1073741824, and storage sizes are divided by it
     * before display.
     */
    public static double BYTES_PER_GB = 1024.0 * 1024.0 * 1024.0;

    HomeAdapter(List<HomeItem> items, OnItemClickListener listener)
    {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public final int getItemCount()
    {
        return items.size();
    }

    @Override
    public
    final int getItemViewType(int position)
    {
        // Each known subclass gets a fixed number that onCreateViewHolder and onBindViewHolder
        // also switch on, so a new type must be added in all three methods. Any other class,
        // including a plain HomeItem, throws.
        HomeItem item = items.get(position);
        if (item instanceof CategoryItem)
        {
            return 0;
        }
        else if (item instanceof SwitchableCategoryItem)
        {
            return 4;
        }
        else if (item instanceof AccountItem)
        {
            return 3;
        }
        else if (item instanceof HomeStorageEntry)
        {
            return 2;
        }
        else if (item instanceof GoPremiumItem)
        {
            return 1;
        }
        else if(item instanceof HeaderItem)
        {
            return 5;
        }
        throw new IllegalStateException("Unknown item in HomeScreen's adapter");
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder vh, int position)
    {
        BaseViewHolder holder = (BaseViewHolder)vh;
        // The type is recomputed from the item so the cast below matches the holder built for it.
        // Type 5 has no branch, so a HeaderItem keeps its inflated layout unchanged.
        int type = getItemViewType(position);
        if (type == 0)
        {
            IconTextViewHolder ih = (IconTextViewHolder)holder;
            HomeItem item = items.get(position);
            ih.name.setText(item.title);
            ih.icon.setImageResource(item.iconResId);
        }
        else if (type == 3)
        {
            AccountViewHolder ih = (AccountViewHolder)holder;
            AccountItem item = (AccountItem)items.get(position);
            ih.name.setText(item.title);
            // Accounts show iconResId2 rather than the base iconResId.
            ih.icon.setImageResource(item.iconResId2);
        }
        else if (type == 4)
        {
            SwitchableCategoryItem item = (SwitchableCategoryItem)items.get(position);
            CategoryViewHolder ih = (CategoryViewHolder)holder;
            ih.name.setText(item.title);
            ih.icon.setImageResource(item.iconResId);
        }
        else if (type == 2)
        {
            // This cast needs the list to use a StaggeredGridLayoutManager. Full span makes the
            // storage card fill the whole row across all columns.
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams)holder.itemView.getLayoutParams();
            lp.setFullSpan(true);
            StorageViewHolder sh = (StorageViewHolder)holder;
            HomeStorageEntry item = (HomeStorageEntry)items.get(position);
            sh.icon.setImageResource(item.iconResId);
            sh.title.setText(item.title);
            // -1 in usedSpace marks an unknown size, and a zero total would divide by zero, so
            // both cases take the hidden-label branch.
            if (item.usedSpace != -1 && item.totalSpace > 0)
            {
                double free = item.usedSpace / BYTES_PER_GB;
                double total = item.totalSpace / BYTES_PER_GB;
                Resources resources = App.get().getResources();
                String detailString = resources.getString(R.string.internal_storage_space_2);
                sh.capacityLabel.setText(String.format(detailString, free, total));
                sh.capacityLabel.setVisibility(View.VISIBLE);
                // The bar shows (total - free) / total of its maximum. With usedSpace 16 GiB,
                // totalSpace 64 GiB and a maximum of 100, (64 - 16) / 64 * 100 = 75.
                int progress = (int)(((total - free) / total) * sh.capacityProgress.getMax());
                // A result of 0 or less is raised to 1, so when usedSpace equals totalSpace the
                // bar still shows a sliver.
                progress = progress > 0 ? progress : 1;
                sh.capacityProgress.setProgress(progress);
            }
            else
            {
                // Holders are reused, so the label and bar are reset here or they would keep the
                // previous storage's values. INVISIBLE keeps the label's space in the layout.
                sh.capacityLabel.setVisibility(View.INVISIBLE);
                sh.capacityProgress.setProgress(0);
            }
            int storageInfoVisibility = View.VISIBLE;
            FileManagerConfig.isSupported();
            // Hides the info area and its separator when the STORAGE_INFO feature is off or
            // nothing exists at the item's uri path. GONE also removes their space.
            if (!FeaturesCheck.isFeatureAvailable(FeaturesCheck.STORAGE_INFO) || !(new File(item.uri.getPath()).exists()))
            {
                storageInfoVisibility = View.GONE;
            }
            holder.itemView.findViewById(R.id.storage_info_container).setVisibility(storageInfoVisibility);
            holder.itemView.findViewById(R.id.separator).setVisibility(storageInfoVisibility);
        }
        else if (type == 1)
        {
            // The premium banner also spans the full row and has no data to bind.
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams)holder.itemView.getLayoutParams();
            lp.setFullSpan(true);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder holder;
        // viewType 0 falls to the final else and gets an IconTextViewHolder. Type 4 uses the same
        // category layout but a CategoryViewHolder.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 1)
        {
            View view = inflater.inflate(R.layout.home_item_go_premium, parent, false);
            holder = new GoPremiumViewHolder(view);
        }
        else if (viewType == 2)
        {
            View view = inflater.inflate(R.layout.home_item_storage, parent, false);
            holder = new StorageViewHolder(view);
        }
        else if (viewType == 5)
        {
            View view = inflater.inflate(R.layout.home_item_add, parent, false);
            holder = new AddViewHolder(view);
        }
        else if (viewType == 4)
        {
            View view = inflater.inflate(R.layout.home_item_category, parent, false);
            holder = new CategoryViewHolder(view);
        }
        else if (viewType == 3)
        {
            View view = inflater.inflate(R.layout.home_item_account, parent, false);
            holder = new AccountViewHolder(view);
        }
        else
        {
            View view = inflater.inflate(R.layout.home_item_category, parent, false);
            holder = new IconTextViewHolder(view);
        }
        return holder;
    }

    public final class AccountViewHolder extends IconTextViewHolder
    {
        public AccountViewHolder(View itemView)
        {
            super(itemView);
            // The parent constructor looked views up by the category ids, and these lines replace
            // them with the account layout's views.
            icon = (ImageView)itemView.findViewById(R.id.account_icon);
            name = (TextView)itemView.findViewById(R.id.account_name);
        }
    }

    public final class AddViewHolder extends BaseViewHolder
    {
        public AddViewHolder(View itemView)
        {
            super(itemView);
        }
    }

    /**
     * Registers itself as the item view's click listener, so a subclass that overrides onClick
     * receives those clicks too.
     */
    public class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public BaseViewHolder(View itemView)
        {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(final View view)
        {
            if (HomeAdapter.this.clickEnabled)
            {
                HomeAdapter.this.clickEnabled = false;
                view.postDelayed(new Runnable()
                {
                    @Override
                    public final void run()
                    {
                        // The position is read after the delay because the item may have moved or
                        // been removed meanwhile. With NO_POSITION no callback runs, but the flag
                        // is still restored.
                        int pos = getAdapterPosition();
                        if (pos != RecyclerView.NO_POSITION)
                        {
                            listener.onItemClicked(items.get(pos));
                        }
                        HomeAdapter.this.clickEnabled = true;
                    }
                }, 300L);
            }
        }
    }

    public final class CategoryViewHolder extends BaseViewHolder
    {
        ImageView icon;
        TextView name;

        public CategoryViewHolder(View itemView)
        {
            super(itemView);
            icon = (ImageView)itemView.findViewById(R.id.category_icon);
            name = (TextView)itemView.findViewById(R.id.category_name);
        }
    }

    public final class GoPremiumViewHolder extends BaseViewHolder
    {
        public GoPremiumViewHolder(View itemView)
        {
            super(itemView);
        }
    }

    public class IconTextViewHolder extends BaseViewHolder
    {
        ImageView icon;
        TextView name;

        public IconTextViewHolder(View itemView)
        {
            super(itemView);
            icon = (ImageView)itemView.findViewById(R.id.category_icon);
            name = (TextView)itemView.findViewById(R.id.category_name);
        }
    }


    public final class StorageViewHolder extends BaseViewHolder implements View.OnClickListener
    {
        ImageView icon;
        TextView title;
        ProgressBar capacityProgress;
        TextView capacityLabel;
        FrameLayout storageInfo;
        FrameLayout storageCard;

        public StorageViewHolder(View itemView)
        {
            super(itemView);
            icon = (ImageView)itemView.findViewById(R.id.storage_icon);
            title = (TextView)itemView.findViewById(R.id.storage_title);
            capacityProgress = (ProgressBar)itemView.findViewById(R.id.storage_capacity_progress);
            capacityLabel = (TextView)itemView.findViewById(R.id.storage_capacity_label);
            storageInfo = (FrameLayout)itemView.findViewById(R.id.storage_info);
            // The base constructor already made this holder the item view's listener, so taps
            // outside both frames also arrive here. They match neither frame below, call nothing,
            // and only re-enable clicks after 300 ms.
            storageInfo.setOnClickListener(this);
            storageCard = (FrameLayout)itemView.findViewById(R.id.storage_card);
            storageCard.setOnClickListener(this);
        }

        @Override
        public final void onClick(final View view)
        {
            if (clickEnabled)
            {
                clickEnabled = false;
                view.postDelayed(new Runnable()
                {
                    @Override
                    public final void run()
                    {
                        int pos = getAdapterPosition();
                        if (pos != RecyclerView.NO_POSITION)
                        {
                            // The info frame reports the tapped view through onItemViewClicked,
                            // while the card sends a plain onItemClicked.
                            if (view.equals(storageInfo))
                            {
                                listener.onItemViewClicked(items.get(pos), view);
                            }
                            else if (view.equals(storageCard))
                            {
                                listener.onItemClicked(items.get(pos));
                            }
                        }
                        HomeAdapter.this.clickEnabled = true;
                    }
                }, 300L);
            }
        }
    }
}
