/*
 * Shows the blocked accounts as rows with an avatar, a name, an optional device contact name and
 * an unblock button. Rows are bound by position from the profiles list, which is the same list
 * object the caller passed in. Tapping unblock passes the profile to ChatHelper.blockUser with
 * false and shows the progress view until the callback fires. On success the profile is removed
 * from that list, the empty view appears once the list is empty, and all rows are redrawn; on
 * error a no-network dialog or toast is shown.
 */
package app.chat;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.connect.common.beans.AccountProfile;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.filemano.R;
import com.fenlerel.office.chat.AvatarView;

import app.login.ApiCallback;
import app.core2.BaseApplication;
import app.share.picker.ViewUtils;
import app.storage.locations.ui.DeviceUtils;

import java.util.List;

public class BlockListAdapter extends RecyclerView.Adapter {

    /**
     * Backing list; it is stored, not copied, and shrinks in place each time an unblock succeeds.
     */
    public List<AccountProfile> profiles;
    /**
     * contentView is only checked for visibility to choose dialog or toast; progressView is shown
     * while a request runs and emptyView after the last profile is removed.
     */
    public View contentView;
    public View progressView;
    public View emptyView;

    public BlockListAdapter(List<AccountProfile> profiles, View contentView, View progressView, View emptyView){
        this.profiles = profiles;
        this.contentView = contentView;
        this.progressView = progressView;
        this.emptyView = emptyView;
    }

    @Override
    public int getItemCount() {
        return profiles.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        BlockedPersonViewHolder holder = (BlockedPersonViewHolder) viewHolder;
        AccountProfile accountProfile = profiles.get(position);
        holder.avatarView.setContactName(accountProfile.getName());
        PermissionsAdapter.loadAvatar(holder.avatarView, accountProfile.getPhotoUrl());
        holder.nameView.setText(accountProfile.getName());
        holder.unblockButton.setText(BaseApplication.get().getString(R.string.menu_unblock));
        // The device contact line shows only when there is a native contact id and the lookup
        // returns a non-empty name; every other path hides it, which also clears what a recycled
        // holder showed.
        if(!TextUtils.isEmpty(accountProfile.getContactNativeId())){
            String deviceContactName = ContactNameLookup.lookupDisplayName(accountProfile.getContactNativeId());
            if(!TextUtils.isEmpty(deviceContactName)){
                holder.deviceNameView.setVisibility(View.VISIBLE);
                holder.deviceNameView.setText(deviceContactName);
            } else {
                holder.deviceNameView.setVisibility(View.GONE);
            }
        } else {
            holder.deviceNameView.setVisibility(View.GONE);
        }
        // Refreshed on every bind because holders are recycled; the click handler reads it to find
        // this row's profile.
        holder.position = position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.block_list_person_holder, parent, false);
        return new BlockedPersonViewHolder(view);
    }

    public class BlockedPersonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public AvatarView avatarView;
        public TextView nameView, deviceNameView, unblockButton;

        public int position;

        public BlockedPersonViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.avatar);
            nameView = itemView.findViewById(R.id.user_name);
            deviceNameView = itemView.findViewById(R.id.user_device_contact_name);
            unblockButton = itemView.findViewById(R.id.unblock_btn);

            unblockButton.setOnClickListener(this);

        }


        @Override
        public void onClick(View v) {
            // The profile object is captured now, so onSuccess removes that object from the list
            // even if rows shift before the reply.
            final AccountProfile profile = profiles.get(position);

            ApiCallback<Void> callback = new ApiCallback<Void>() {

                @Override
                public void onError(ApiException error) {
                    ViewUtils.hideGone(progressView);
                    // A dialog needs a visible window context, so when the list is off screen a
                    // toast on the application context is used instead.
                    if(ViewUtils.isVisibleInHierarchy(contentView)){
                        DeviceUtils.showNoNetworkDialog(contentView.getContext(), null);
                    } else {
                        Toast.makeText(BaseApplication.get(), R.string.error_no_network, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onSuccess(Void result) {
                    ViewUtils.hideGone(progressView);
                    profiles.remove(profile);
                    if(profiles.isEmpty()) ViewUtils.show2(emptyView);
                    notifyDataSetChanged();
                }
            };

            // The progress view is shown right after the request is handed over; both callback
            // paths hide it again.
            ChatHelper.blockUser(profile.getName(), profile.getId(), false, callback);
            ViewUtils.show2(progressView);
        }
    }
}
