/*
 * Lists who can access a shared file: row 0 always shows the owner and the remaining rows show the
 * filtered permission entries, each with an access spinner. Entries come from Details through
 * filterPermissions, at construction and again whenever reloadPermissions re-fetches them after a
 * successful change, with PermissionsRefreshCallback swapping the list in. A spinner choice
 * reaches AccessChangeListener by menu item id; it checks the network, swaps the spinner for a
 * progress bar, asks for confirmation, then calls the share or group-remove API, and the dialog
 * and request outcomes bring the spinner back. Whether the current user owns the file, and
 * canShare, decide which spinner entries are enabled and which changes are sent.
 */
package app.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.SupportMenuInflater;
import androidx.core.util.ObjectsCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.android.ui.SpinnerProUIOnlyNotify;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.connect.common.beans.AccountProfile;
import com.fenlerel.connect.common.beans.GroupProfile;
import com.fenlerel.connect.common.files.Details;
import com.fenlerel.connect.common.files.Details.PermissionsTableItem;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.fragment.chats.ChatsFragment;
import com.fenlerel.office.chat.AvatarView;

import app.login.ApiCallback;
import app.login.ResultHolder;
import groups.GroupService;
import app.connect.api.ApiCall;
import app.connect.api.ApiCallCallback;
import com.fenlerel.connect.client.utils.ImageLoader;
import app.core2.BaseApplication;
import app.share.picker.AdapterItemClickListener;
import app.share.picker.SelectableArrayAdapter;
import app.share.picker.ViewUtils;
import app.menu.CachedMenu;
import app.menu.MenuItemImpl2;
import com.fenlerel.office.util.DialogUtils;
import app.backup.ThemeHelper;
import net.ixrino.NetworkUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class PermissionsAdapter extends RecyclerView.Adapter {
    @NonNull
    public Context context;
    @NonNull
    public List<PermissionsTableItem> permissions;

    /**
     * Compared by id with the owner and with group members; ObjectsCompat.equals lets it be null,
     * in which case it matches only a null id.
     */
    @Nullable
    public String currentUserId;
    @Nullable
    public AccountProfile ownerProfile;
    /**
     * Computed once in the constructor; reloads replace permissions but leave this and
     * ownerProfile as they were.
     */
    public boolean isOwner;

    public FileId fileId;
    /**
     * Only matters for non-owners at bind time, where true also disables the organize entry; in
     * the view-access handler a false value stops the change.
     */
    public boolean canShare;

    /**
     * details must carry an owner profile, because its id is read here right away.
     */
    public PermissionsAdapter(Details details, Context context, @Nullable String currentUserId, FileId fileId, boolean canShare) {
        this.context = context;
        this.permissions = filterPermissions(details);
        this.currentUserId = currentUserId;
        ownerProfile = details.getOwnerProfile();
        isOwner = ObjectsCompat.equals(currentUserId, ownerProfile.getId());
        this.fileId = fileId;
        this.canShare = canShare;
    }

    /**
     * Fetches fresh Details for fileId; the returned ResultHolder is cast to ApiCall so its
     * delegate can be enqueued, and PermissionsRefreshCallback applies the reply to this adapter.
     */
    public static void reloadPermissions(PermissionsAdapter permissionsAdapter) {
        final ResultHolder<Details> result = BaseApplication.getLoginService().getApi().details(permissionsAdapter.fileId);
        ApiCall apiCall = (ApiCall) result;
        apiCall.delegate.enqueue(new ApiCallCallback(apiCall, new PermissionsRefreshCallback(permissionsAdapter)));
    }

    /**
     * Returns a new list, leaving details untouched. An entry stays only if its access is not
     * "none", it has a group, and that group has more than one member both by total count and in
     * the loaded members list; a group with totalMembers 3 but one loaded member is dropped, as is
     * any entry without a group even when it has an account.
     */
    public static List<PermissionsTableItem> filterPermissions(Details details) {
        List<PermissionsTableItem> permissionTableItems = new ArrayList<>();
        // only shared groups with more than one member are listed
        for (PermissionsTableItem item : details.getPermissions()) {
            if (
                    !item.getShareAccess().equals("none")
                            && item.getGroup() != null
                            && item.getGroup().getTotalMembers() > 1
                            && item.getGroup().getMembers().size() > 1
            ) {
                permissionTableItems.add(item);
            }
        }
        return permissionTableItems;
    }

    @Override
    public int getItemCount() {
        // One extra row for the owner, so an empty permissions list still gives a count of 1.
        return permissions.size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final PermissionViewHolder holder = (PermissionViewHolder) viewHolder;
        // The owner row is bold, shows the owner label and hides the spinner; every field it
        // changes is reset in the other branch because holders are recycled between both kinds of
        // row.
        if (position == 0) {
            holder.nameView.setText(ownerProfile.getName());
            holder.nameView.setTypeface(null, Typeface.BOLD);
            ViewUtils.hideGone(holder.groupNamesView);
            holder.ownerView.setVisibility(View.VISIBLE);
            holder.accessSpinner.setVisibility(View.GONE);
            holder.avatarView.setContactName(ownerProfile.getName());
            loadAvatar(holder.avatarView, ownerProfile.getPhotoUrl());
        } else {
            // Rows after the owner are shifted by one, so position 1 maps to permissions index 0.
            final PermissionsTableItem item = permissions.get(position - 1);
            holder.nameView.setTypeface(null, Typeface.NORMAL);
            holder.ownerView.setVisibility(View.GONE);
            if (item.getAccount() != null) {
                AccountProfile account = item.getAccount();
                holder.nameView.setText(account.getName());
                holder.avatarView.setContactName(account.getName());
                loadAvatar(holder.avatarView, account.getPhotoUrl());
                ViewUtils.hideGone(holder.groupNamesView);
                holder.accessSpinner.setVisibility(View.VISIBLE);
                // Spinner index 0 is organize and 1 is view; any access other than write access
                // shows as view.
                holder.accessSpinner.setSelectionWONotify(FilePropertiesDialog.WRITE_ACCESS.equals(item.getShareAccess()) ? 0 : 1);
                // A new listener is set on every bind, tying the spinner to this row's current
                // item and holder.
                holder.accessSpinner.setOnItemSelectedListener(new AccessChangeListener(permissions.get(position - 1), holder));

                // Non-owners get no access disabled, and organize as well when canShare is true;
                // since isOwner and canShare never change, each bind applies the same state to the
                // holder's own menu.
                if (!isOwner) {
                    setMenuItemEnabled(holder.accessSpinner.getAdapter(), R.id.no_access, false);
                    if (canShare) {
                        setMenuItemEnabled(holder.accessSpinner.getAdapter(), R.id.can_organize, false);
                    }
                }
                return;
            }
            GroupProfile group = item.getGroup();
            if (group != null) {
                if (group.isPersonal()) {
                    final List<AccountProfile> members = group.getMembers();
                    AccountProfile memberProfile = null;
                    // Equivalent to !isOwner: the current user is shown only when they are not the
                    // file owner.
                    boolean showCurrentProfile = !ObjectsCompat.equals(currentUserId, ownerProfile.getId());

                    // show the other member; the current user only when they are not the file owner
                    for (AccountProfile member : members) {
                        // With members [me, alice] and me as owner, me is skipped and alice is
                        // chosen; when me is not the owner, the loop takes me and stops, even
                        // after seeing alice first. With several other members, the last one wins.
                        boolean currentProfile = ObjectsCompat.equals(currentUserId, member.getId());
                        if (!currentProfile) {
                            memberProfile = member;
                        } else if (showCurrentProfile) {
                            memberProfile = member;
                            break;
                        }
                    }
                    // Name and avatar are set only when some member was chosen.
                    if (memberProfile != null) {
                        holder.nameView.setText(memberProfile.getName());
                        holder.avatarView.setContactName(memberProfile.getName());
                        loadAvatar(holder.avatarView, memberProfile.getPhotoUrl());
                    }
                    holder.groupNamesView.setVisibility(View.GONE);
                    holder.accessSpinner.setVisibility(View.VISIBLE);
                    String groupPermission = item.getShareAccess();
                    // chat_file_access lists can_organize, then can_view
                    holder.accessSpinner.setSelectionWONotify(FilePropertiesDialog.WRITE_ACCESS.equals(groupPermission) ? 0 : 1);
                    holder.accessSpinner.setOnItemSelectedListener(new AccessChangeListener(permissions.get(position - 1), holder));
                    if (!isOwner) {
                        setMenuItemEnabled(holder.accessSpinner.getAdapter(), R.id.no_access, false);
                        if (canShare) {
                            setMenuItemEnabled(holder.accessSpinner.getAdapter(), R.id.can_organize, false);
                        }
                    }
                    return;
                }
                // Groups that aren't personal show the chat title plus a line of member names
                // joined by AccountProfileFilter.
                holder.nameView.setText(ChatHelper.getChatTitle(group));
                holder.groupNamesView.setVisibility(View.VISIBLE);
                AccountProfileFilter profileFilter = new AccountProfileFilter(this);

                String membersNames = profileFilter.joinNames(group.getMembers());
                holder.groupNamesView.setText(membersNames);

                // Clearing the avatar tag makes any pending loadAvatar reply for an earlier URL
                // fail its tag check and skip, so it can't cover the group icon.
                holder.avatarView.setBackground(new ColorDrawable(Color.TRANSPARENT));
                holder.avatarView.setTag(R.id.avatar, null);
                holder.avatarView.setImageResource(R.drawable.ic_group);
                holder.accessSpinner.setVisibility(View.VISIBLE);
                String shareAccess = item.getShareAccess();
                holder.accessSpinner.setSelectionWONotify(FilePropertiesDialog.WRITE_ACCESS.equals(shareAccess) ? 0 : 1);
                holder.accessSpinner.setOnItemSelectedListener(new AccessChangeListener(permissions.get(position - 1), holder));
                if (!isOwner) {
                    setMenuItemEnabled(holder.accessSpinner.getAdapter(), R.id.no_access, false);
                    if (canShare) {
                        setMenuItemEnabled(holder.accessSpinner.getAdapter(), R.id.can_organize, false);
                    }
                }
            }
        }
    }

    /**
     * Tags the view with the requested URL and loads the image in the background. When the bitmap
     * arrives it is applied only if the tag still holds that URL, so a recycled view rebound to
     * another profile keeps its newer image. Bitmaps are cropped to a chatAvatarSize square. A
     * null or empty URL clears the bitmap at once; load errors leave the current image in place.
     */
    public static void loadAvatar(final AvatarView avatarView, String photoUrl) {
        avatarView.setTag(R.id.avatar, photoUrl);
        final String requestedUrl = photoUrl;
        if (!TextUtils.isEmpty(photoUrl)) {
            ImageLoader.load(photoUrl, new ImageLoader.ImageLoadListener() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    if (!requestedUrl.equals(avatarView.getTag(R.id.avatar))) {
                        return;
                    }
                    bitmap = ThumbnailUtils.extractThumbnail(bitmap, ChatsFragment.chatAvatarSize, ChatsFragment.chatAvatarSize);
                    avatarView.setImageBitmap(bitmap);
                }

                @Override
                public void onError(Exception e) {
                }
            });
        } else {
            avatarView.setAvatarBitmap(null);
        }
    }

    /**
     * Works only with spinners whose adapter is an AccessSpinnerAdapter; the item is looked up by
     * id in that adapter's menu.
     */
    public void setMenuItemEnabled(SpinnerAdapter spinnerAdapter, int menuItemId, boolean enabled) {
        MenuItem menuItem = ((AccessSpinnerAdapter) spinnerAdapter).menu.findItem(menuItemId);
        menuItem.setEnabled(enabled);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the adapter's context rather than the parent's.
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.file_access_info, parent, false);
        return new PermissionViewHolder(view);
    }

    /**
     * Spinner adapter built from the visible items of the chat_file_access menu, kept in menu
     * order. The closed spinner shows only the icon; the dropdown shows icon and title, with
     * disabled entries dimmed and reported as not enabled.
     */
    public static class AccessSpinnerAdapter extends SelectableArrayAdapter<MenuItem> {

        public final LayoutInflater inflater;

        @SuppressLint("RestrictedApi")
        public AccessSpinnerAdapter(@NonNull Context context) {
            super(context, android.R.layout.simple_spinner_dropdown_item);
            inflater = LayoutInflater.from(context);

            final SupportMenuInflater menuInflater = new SupportMenuInflater(context);
            menu = new CachedMenu(context);
            menuInflater.inflate(R.menu.chat_file_access, menu);

            final List<MenuItem> menuItems = new ArrayList<>();
            for (MenuItemImpl2 menuItem : menu.items) {
                if (menuItem.isVisible()) {
                    menuItems.add(menuItem);
                    // On dark themes the item icons are tinted white so they stay readable.
                    if (!ThemeHelper.isLightTheme(context)) {
                        menuItem.getIcon().setColorFilter(0xffffffff, PorterDuff.Mode.SRC_ATOP);
                    }
                }
            }
            addAll(menuItems);

            setDropDownViewResource(R.layout.file_access_dropdown_item);
        }

        /**
         * Kept so setMenuItemEnabled can reach items by id.
         */
        public CachedMenu menu;

        @Override
        @NonNull
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Anything that isn't an ImageView is replaced, so the closed spinner always shows
            // just an icon.
            if (!(convertView instanceof ImageView)) {
                convertView = new ImageView(getContext());
            }
            MenuItem item = getItem(position);
            ((ImageView) convertView).setImageDrawable(item.getIcon());
            return convertView;
        }

        @Override
        public View getDropDownView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            final View view;
            if (convertView instanceof TextView) {
                view = convertView;
            } else {
                view = inflater.inflate(R.layout.file_access_dropdown_item, parent, false);
            }
            final MenuItem item = getItem(position);
            TextView tv = (TextView) view;
            tv.setText(item.getTitle());

            // The icon goes on the start side: left for left-to-right layouts, right otherwise.
            int layoutDirection = VersionCompatibilityUtils.get().getLayoutDirection(view);
            if (layoutDirection == View.LAYOUT_DIRECTION_LTR) {
                tv.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
            } else {
                tv.setCompoundDrawablesWithIntrinsicBounds(null, null, item.getIcon(), null);
            }

            // Disabled entries are drawn at about 30% opacity.
            float alpha = item.isEnabled() ? 1F : 0.298F;
            view.setAlpha(alpha);

            // itemSelectedListener comes from SelectableArrayAdapter; when it is set, each
            // dropdown row gets a click listener for its own position.
            if (itemSelectedListener != null) {
                view.setOnClickListener(new AdapterItemClickListener(this, position));
            }

            return view;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Some entries can be disabled, so AdapterView must ask isEnabled for each position.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return getItem(position).isEnabled();
        }

        @Override
        public long getItemId(int i) {
            // Uses the menu item id, which AdapterView hands to onItemSelected as id and which
            // picks the branch there.
            return getItem(i).getItemId();
        }
    }

    /**
     * Each holder builds its own AccessSpinnerAdapter and menu, so enabling or disabling entries
     * in one row leaves other rows alone.
     */
    public class PermissionViewHolder extends RecyclerView.ViewHolder {
        public AvatarView avatarView;
        public TextView nameView;
        public TextView groupNamesView;
        public SpinnerProUIOnlyNotify accessSpinner;
        public ProgressBar progressBar;

        public TextView ownerView;

        public PermissionViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.avatar);
            nameView = itemView.findViewById(R.id.user_name);
            groupNamesView = itemView.findViewById(R.id.group_people_names);
            ownerView = itemView.findViewById(R.id.owner);
            accessSpinner = itemView.findViewById(R.id.spinner_access);

            AccessSpinnerAdapter adapter = new AccessSpinnerAdapter(itemView.getContext());
            accessSpinner.setAdapter(adapter);
            progressBar = itemView.findViewById(R.id.change_access_progress);
        }
    }

    public class AccessChangeListener implements AdapterView.OnItemSelectedListener {

        public PermissionsTableItem item;
        public PermissionViewHolder holder;

        public AccessChangeListener(PermissionsTableItem item, PermissionViewHolder holder) {
            this.item = item;
            this.holder = holder;
        }

        /**
         * Hides the spinner and shows the row's progress bar while a change is pending; restoreRow
         * reverses both.
         */
        public final void showProgress() {
            holder.accessSpinner.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
        }

        public final void restoreRow() {
            holder.accessSpinner.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, final View view, int pos, long id) {
            // Organize maps to write access; the change is skipped when the item already has it or
            // the user is not the owner.
            if (id == R.id.can_organize) {
                String shareAccess = FilePropertiesDialog.WRITE_ACCESS;
                if (shareAccess.equals(item.getShareAccess())) {
                    // not changing access
                    return;
                }
                if (!isOwner) {
                    // not owner is trying to change access
                    return;
                }
                // Checked before showProgress, so the no-network dialog leaves the spinner
                // visible.
                if (!NetworkUtils.isStrictNetworkAvailable()) {
                    DialogUtils.show(new AlertDialog.Builder(view.getContext())
                            .setMessage(R.string.error_no_network)
                            .setPositiveButton(R.string.close, null).create()
                    );
                    return;
                }

                showProgress();
                GroupProfile group = item.getGroup();
                if (group != null) {
                    final long groupId = group.getId();
                    // A one-element array lets the anonymous listeners share a flag; the positive
                    // button sets it so the dismiss that follows doesn't restore the row while the
                    // request is still running.
                    final boolean[] ok = new boolean[1];

                    DialogUtils.show(new AlertDialog.Builder(view.getContext())
                            .setMessage(R.string.chats_change_file_permission_organize)
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if (ok[0]) {
                                        return;
                                    }
                                    AccessChangeListener.this.restoreRow();
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The dismiss listener runs after this as well; restoring
                                    // twice only sets the same visibility again.
                                    AccessChangeListener.this.restoreRow();
                                }
                            })
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ok[0] = true;
                                    // Shares the file with this group at write access and enqueues
                                    // the call through its ApiCall delegate.
                                    ResultHolder<Void> result = BaseApplication.getLoginService().getApi().shareToGroup(
                                            fileId, groupId, FilePropertiesDialog.WRITE_ACCESS
                                    );

                                    ApiCallback<Void> callback = new ApiCallback<Void>() {
                                        @Override
                                        public void onSuccess(Void result) {
                                            Toast.makeText(context, R.string.chats_change_file_permission_success_toast, Toast.LENGTH_SHORT).show();

                                            // The list is fetched again first, then the spinner
                                            // comes back; the reload later rebinds rows with the
                                            // server's values.
                                            reloadPermissions(PermissionsAdapter.this);
                                            AccessChangeListener.this.restoreRow();

                                        }

                                        @Override
                                        public void onError(ApiException e) {
                                            // On failure only the row is restored and the
                                            // permissions list is not reloaded.
                                            Toast.makeText(context, R.string.chats_change_file_permission_error_toast, Toast.LENGTH_SHORT).show();

                                            AccessChangeListener.this.restoreRow();

                                        }
                                    };
                                    ApiCall apiCall = (ApiCall) result;
                                    apiCall.delegate.enqueue(new ApiCallCallback(apiCall, callback));
                                }

                            })
                            .create()
                    );
                }
            } else if (id == R.id.can_view) {
                // Same flow as organize but with read access, and it also stops when canShare is
                // false.
                String shareAccess = FilePropertiesDialog.READ_ACCESS;
                if (shareAccess.equals(item.getShareAccess())) {
                    // not changing access
                    return;
                }
                if (!isOwner) {
                    // not owner is trying to change access
                    return;
                }

                if (!canShare) {
                    return;
                }
                if (!NetworkUtils.isStrictNetworkAvailable()) {
                    DialogUtils.show(new AlertDialog.Builder(view.getContext())
                            .setMessage(R.string.error_no_network)
                            .setPositiveButton(R.string.close, null).create()
                    );
                    return;
                }

                showProgress();
                GroupProfile group = item.getGroup();
                // Shown entries always have a group, since filterPermissions drops the rest.
                if (group != null) {
                    final long groupId = group.getId();
                    final boolean[] ok = new boolean[1];

                    DialogUtils.show(new AlertDialog.Builder(view.getContext())
                            .setMessage(R.string.chats_change_file_permission_read)
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if (ok[0]) {
                                        return;
                                    }
                                    AccessChangeListener.this.restoreRow();
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AccessChangeListener.this.restoreRow();
                                }
                            })
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ok[0] = true;
                                    ResultHolder<Void> result = BaseApplication.getLoginService().getApi().shareToGroup(
                                            fileId, groupId, FilePropertiesDialog.READ_ACCESS
                                    );

                                    ApiCallback<Void> callback = new ApiCallback<Void>() {
                                        @Override
                                        public void onSuccess(Void result) {
                                            Toast.makeText(context, R.string.chats_change_file_permission_success_toast, Toast.LENGTH_SHORT).show();

                                            reloadPermissions(PermissionsAdapter.this);
                                            AccessChangeListener.this.restoreRow();

                                        }

                                        @Override
                                        public void onError(ApiException e) {
                                            Toast.makeText(context, R.string.chats_change_file_permission_error_toast, Toast.LENGTH_SHORT).show();

                                            AccessChangeListener.this.restoreRow();

                                        }
                                    };
                                    ApiCall apiCall = (ApiCall) result;
                                    apiCall.delegate.enqueue(new ApiCallCallback(apiCall, callback));
                                }

                            })
                            .create()
                    );
                }
            } else if (id == R.id.no_access) {
                // This branch removes the file from the group instead of changing its share level,
                // and goes straight to the network check.
                if (!NetworkUtils.isStrictNetworkAvailable()) {
                    DialogUtils.show(new AlertDialog.Builder(view.getContext())
                            .setMessage(R.string.error_no_network)
                            .setPositiveButton(R.string.close, null).create()
                    );
                    return;
                }

                showProgress();
                GroupProfile group = item.getGroup();

                if (group != null) {

                    final long groupId = group.getId();
                    // set once a button handled the dialog, so dismissing doesn't restore the row again
                    final boolean[] ok = new boolean[1];

                    DialogUtils.show(new AlertDialog.Builder(view.getContext())
                            .setTitle(R.string.chats_delete_file_dialog_title)
                            .setMessage(R.string.chats_delete_file_dialog_message)
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Setting the flag here stops the dismiss listener from
                                    // restoring the row a second time.
                                    ok[0] = true;
                                    AccessChangeListener.this.restoreRow();
                                }
                            })
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ok[0] = true;
                                    GroupService groupService = BaseApplication.getLoginService().getGroupService();

                                    // groupRemoveFiles takes a set of file ids; it holds only this
                                    // file, and the third argument is passed as true.
                                    HashSet<FileId> fileIds = new HashSet<>();
                                    fileIds.add(fileId);
                                    ResultHolder<GroupProfile> result = groupService.groupRemoveFiles(
                                            groupId,
                                            fileIds,
                                            true
                                    );

                                    ApiCallback<GroupProfile> callback = new ApiCallback<GroupProfile>() {
                                        @Override
                                        public void onSuccess(GroupProfile result) {
                                            Toast.makeText(context, R.string.chats_change_file_permission_success_toast, Toast.LENGTH_SHORT).show();

                                            // As with the other branches, success reloads the list
                                            // and then brings the spinner back.
                                            reloadPermissions(PermissionsAdapter.this);
                                            AccessChangeListener.this.restoreRow();

                                        }

                                        @Override
                                        public void onError(ApiException e) {
                                            Toast.makeText(context, R.string.chats_change_file_permission_error_toast, Toast.LENGTH_SHORT).show();

                                            AccessChangeListener.this.restoreRow();

                                        }
                                    };
                                    ApiCall apiCall = (ApiCall) result;
                                    apiCall.delegate.enqueue(new ApiCallCallback(apiCall, callback));
                                }

                            })
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if (ok[0]) {
                                        return;
                                    }
                                    AccessChangeListener.this.restoreRow();
                                }
                            })
                            .create()
                    );
                }
            }
        }

        /**
         * No action: clearing the selection doesn't change any access.
         */
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            
        }
    }
}
