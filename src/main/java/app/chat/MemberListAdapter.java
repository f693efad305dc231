/*
 * RecyclerView adapter for the member list in ChatPropertiesDialog. The constructor inserts an
 * add-people placeholder at index 0 of the list it is given, so row 0 is always that entry and row
 * 1 is labelled as the owner. Other rows show blocked status and, where a device contact matches,
 * the contact name above the account name. Tapping row 0 opens the contact picker, and tapping or
 * long-pressing another row opens a block/unblock popup, unless readOnly is set. Taps are ignored
 * while the dialog's toolbar overflow menu is open.
 */
package app.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.backup.FileBrowserActivity;
import app.core2.BaseApplication;
import app.chat.groups.GroupsConfigurationManager;

import com.fenlerel.connect.common.beans.AccountProfile;
import com.fenlerel.filemano.R;
import com.fenlerel.office.chat.AvatarView;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;

public class MemberListAdapter extends RecyclerView.Adapter
{
    /**
     * Supplies the context used to build member popup menus.
     */
    public RecyclerView recyclerView;

    /**
     * The caller's list, changed in place: index 0 holds the placeholder, and every real member
     * sits one index later than in the list passed in.
     */
    public List<AccountProfile> profiles;
    /**
     * Held weakly, so get() returns null once the dialog has been collected.
     */
    public WeakReference<ChatPropertiesDialog> fragmentRef;
    public boolean readOnly;
    public Long groupId;

    public MemberListAdapter(RecyclerView recyclerView, List<AccountProfile> profiles, ChatPropertiesDialog fragment, long groupId, boolean readOnly)
    {
        this.recyclerView = recyclerView;
        this.profiles = profiles;
        fragmentRef = new WeakReference<>(fragment);
        this.readOnly = readOnly;
        this.groupId = groupId;

        // After this insert, the profile first passed at index 0 shows at position 1, the row
        // labelled as owner.
        addAddPeopleEntry();
    }

    /**
     * Returns false when the dialog is gone or has no toolbar.
     */
    public static boolean isOverflowShowing(MemberListAdapter adapter)
    {
        if (adapter.fragmentRef != null && adapter.fragmentRef.get() != null && adapter.fragmentRef.get().toolbar != null)
            return adapter.fragmentRef.get().toolbar.isOverflowMenuShowing();
        else
            return false;
    }

    /**
     * Collects the members to pass to the contact picker. It skips profiles with a null or empty
     * id and the signed-in account.
     */
    public static HashSet<AccountProfile> getOtherMembers(MemberListAdapter adapter)
    {
        HashSet<AccountProfile> otherMembers = new HashSet<>();

        String currentAccountId = BaseApplication.getLoginService().getAccountId();
        for(AccountProfile profile : adapter.profiles)
        {
            if (!TextUtils.isEmpty(profile.getId()) && !currentAccountId.equals(profile.getId()))
            {
                otherMembers.add(profile);
            }
        }

        return otherMembers;
    }

    /**
     * Each call inserts another placeholder at the front, so it must run only once per list.
     */
    public void addAddPeopleEntry()
    {
        AccountProfile addPeopleEntry = new AccountProfile();
        addPeopleEntry.setName(BaseApplication.get().getString(R.string.chat_properties_add_people));
        profiles.add(0, addPeopleEntry);
    }

    @Override
    public int getItemCount()
    {
        return profiles.size();
    }

    /**
     * Sets the name and avatar for every row, then returns early for the placeholder or builds the
     * details text for a member.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        MemberViewHolder viewHolder = (MemberViewHolder)holder;
        AccountProfile accountProfile = profiles.get(position);
        viewHolder.avatar.setContactName(profiles.get(position).getName());

        PermissionsAdapter.loadAvatar(viewHolder.avatar, profiles.get(position).getPhotoUrl());

        StringBuilder details = new StringBuilder();
        // The placeholder row only gets its label and the add icon, with the other text cleared,
        // and the owner, blocked and contact-name handling below is skipped.
        if (position == 0)
        {
            viewHolder.nameView.setText(profiles.get(position).getName());
            viewHolder.detailsView.setText("");
            viewHolder.userNameView.setVisibility(View.GONE);
            viewHolder.avatar.setImageResource(R.drawable.ic_add_people);
            return;
        }
        else if (position == 1)
        {
            // The owner label depends only on position: whichever profile sits at index 1 gets it.
            details.append(BaseApplication.get().getString(R.string.chat_properties_info_owner));
        }

        final boolean isBlocked = GroupsConfigurationManager.getInstance().isUserBlocked(accountProfile.getId());
        if (isBlocked)
        {
            // A blocked owner gets the owner label, ", " and then the blocked label; a blocked
            // non-owner gets the blocked label alone.
            if (details.length() > 0)
               details.append(", ");
            details.append(BaseApplication.get().getString(R.string.chat_properties_info_blocked));
        }

        viewHolder.detailsView.setText(details);

        // Both branches set the second line's visibility because views are recycled and may still
        // show the state of an earlier row.
        if(!TextUtils.isEmpty(profiles.get(position).getNativeId()))
        {
            String deviceContactName = ContactNameLookup.lookupDisplayName(profiles.get(position).getNativeId());
            if (!TextUtils.isEmpty(deviceContactName))
            {
                viewHolder.nameView.setText(deviceContactName);
                viewHolder.userNameView.setVisibility(View.VISIBLE);
                viewHolder.userNameView.setText(profiles.get(position).getName());
            }
            else
            {
                viewHolder.nameView.setText(profiles.get(position).getName());
                viewHolder.userNameView.setVisibility(View.GONE);
            }
        }
        else
        {
           viewHolder.nameView.setText(profiles.get(position).getName());
           viewHolder.userNameView.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_properties_person_info, parent, false);
        return new MemberViewHolder(itemView);
    }

    /**
     * Click and long-click listeners are set once per view holder, and each event reads the
     * holder's current adapter position.
     */
    public class MemberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener
    {
        public AvatarView avatar;
        public TextView nameView;
        public TextView userNameView;
        public TextView detailsView;

        public MemberViewHolder(View itemView)
        {
            super(itemView);
            avatar = (AvatarView)itemView.findViewById(R.id.avatar);
            nameView = (TextView)itemView.findViewById(R.id.device_contact_name_or_user_name);
            userNameView = (TextView)itemView.findViewById(R.id.user_name);
            detailsView = (TextView)itemView.findViewById(R.id.details);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @SuppressLint("RestrictedApi")
        public final void showContextMenu(final Context context, View v)
        {
            int pos = getAdapterPosition();
            // NO_POSITION means the row is no longer bound to an adapter item, so no menu opens.
            if (pos == RecyclerView.NO_POSITION)
                return;

            final AccountProfile accountProfile = profiles.get(pos);

            // No menu is shown for profiles without an id, such as the placeholder, or for the
            // signed-in account.
            if (accountProfile.getId() == null || accountProfile.getId().equals(BaseApplication.getLoginService().getAccountId()))
                return;

            // Blocked state is read when the menu opens; choosing the item asks for the opposite
            // state.
            final boolean blocked = GroupsConfigurationManager.getInstance().isUserBlocked(accountProfile.getId());

            // Builds the popup from a menu resource, tints its icons, relabels the block item as
            // unblock when needed, and anchors it to the row's avatar with icons forced visible.
            final MenuBuilder menuBuilder = new MenuBuilder(context);
            menuBuilder.setCallback(new MenuBuilder.Callback()
            {
                @Override
                public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item)
                {
                    boolean whatToBlock = !blocked;
                    return MemberViewHolder.this.onContextItemSelected(accountProfile, blocked, item, whatToBlock);
                }

                @Override
                public void onMenuModeChange(MenuBuilder menu) {}
            });
            SupportMenuInflater menuInflater = new SupportMenuInflater(context);
            menuInflater.inflate(R.menu.chat_properties_context_menu, menuBuilder);
            ChatHelper.tintMenuIcons(menuBuilder, context);
            if (blocked)
                menuBuilder.findItem(R.id.block).setTitle(BaseApplication.get().getString(R.string.menu_unblock));

            MenuPopupHelper popupHelper =
                    new MenuPopupHelper(context, menuBuilder, v.findViewById(R.id.avatar), false, R.attr.actionOverflowMenuStyle, 0);
            popupHelper.setForceShowIcon(true);
            popupHelper.show();
        }

        /**
         * Only the block item is handled. It starts the request with a BlockUserCallback for the
         * dialog and shows a blocking or unblocking message. It returns false for other items or
         * when the dialog is gone.
         */
        public boolean onContextItemSelected(AccountProfile accountProfile, boolean blocked, MenuItem item, boolean whatToBlock)
        {
            int id = item.getItemId();

            if (id == R.id.block)
            {
                ChatPropertiesDialog fragment = fragmentRef.get();
                if (fragment != null)
                {
                    String userName = accountProfile.getName();
                    String userId = accountProfile.getId();
                    ChatHelper.blockUser(userName, userId, whatToBlock,
                            new BlockUserCallback(fragment, userName, userId));

                    fragment.showProgressMessage(whatToBlock ? R.string.blocking_user_text : R.string.unblocking_user_text);
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onClick(View v)
        {
             // Row taps do nothing while the toolbar overflow menu is showing.
             if (!isOverflowShowing(MemberListAdapter.this))
             {
                 // This compares the adapter position of the tapped row.
                 if (getAdapterPosition() == 0) // then it is Add People entry
                 {
                     AppCompatActivity activity = MemberListAdapter.this.fragmentRef.get().activity;
                     // Read-only mode starts the picker with request code 210 and true. Editable
                     // mode first stores the dialog on a FileBrowserActivity host, then uses 103
                     // and false.
                     if (readOnly)
                     {
                         ChatHelper.startContactPicker(activity,
                                 210,
                                 groupId,
                                 getOtherMembers(MemberListAdapter.this), true);
                     }
                     else
                     {
                         if (activity instanceof FileBrowserActivity)
                             ((FileBrowserActivity) activity).chatProperties = MemberListAdapter.this.fragmentRef.get();
                         ChatHelper.startContactPicker(activity, 103,
                             groupId,
                             getOtherMembers(MemberListAdapter.this), false);
                     }
                 }
                 else
                 {
                     // clicked on a member
                     if (!readOnly)
                        showContextMenu(MemberListAdapter.this.recyclerView.getContext(), v);
                 }
            }
        }

        /**
         * Always reports the long press as handled, even when no menu opens.
         */
        @Override
        public boolean onLongClick(View v)
        {
            if (!readOnly && !isOverflowShowing(MemberListAdapter.this))
            {
                showContextMenu(MemberListAdapter.this.recyclerView.getContext(), v);
            }

            return true;
        }
    }
}
