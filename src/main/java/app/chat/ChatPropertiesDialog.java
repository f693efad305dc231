/*
 * Full-screen properties screen for one chat. The constructor builds the views, shows any profile
 * passed in at once, and then always fetches the group from the group service. The first result
 * builds the member list through showGroup; later results, which arrive once an adapter exists,
 * only refresh subtitle, avatar and members through updateGroup. Listener and callback classes in
 * this package keep a reference to the dialog. They use its public views, showProgressMessage and
 * progressLayout to report renaming, blocking, muting, leaving and photo changes.
 */
package app.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompatOS;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.connect.common.beans.AccountProfile;
import com.fenlerel.connect.common.beans.GroupProfile;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.filemano.R;
import com.fenlerel.office.chat.AvatarView;

import app.chat.groups.GroupsConfigurationManager;
import app.share.FullscreenDialog;
import net.ixrino.NetworkUtils;
import app.core2.BaseApplication;
import app.share.picker.ViewUtils;
import app.login.ApiCallback;
import app.login.ResultHolder;
import groups.GroupService;
import app.backup.ThemeHelper;
import app.connect.api.ApiCall;

import java.util.List;

public class ChatPropertiesDialog extends FullscreenDialog {
	public RecyclerView membersRecycler;
	public ProgressBar progressBar;
	public TextView errorText;
	/**
	 * Null until the first profile has been shown. loadGroup and its callback test it to decide
	 * between first display and refresh, and to show the spinner and error text only before that
	 * point.
	 */
	public MemberListAdapter adapter;
	public View buttonsContainer;
	public TextView progressText;
	public View progressLayout;
	public View groupNameLayout;
	public long groupId;
	public SwitchCompatOS muteSwitch;
	public LinearLayout groupNameLayoutParent;
	public TextView groupNameView;
	public TextView userNameView;
	/**
	 * The constructor's context, cast; building the dialog from a context that is not an
	 * AppCompatActivity throws ClassCastException.
	 */
	public AppCompatActivity activity;
	public AvatarView avatarView;
	/**
	 * True when the last shown profile had an empty photo URL. AvatarClickListener passes it on
	 * when a photo change starts.
	 */
	public boolean noPhoto;

	public ChatPropertiesDialog(Context context, long groupId, GroupProfile profile) {
		// Inflates the layout and wires the views. A passed-in profile is shown before the network
		// reload, so the screen is filled before the reply comes.
		super(context, 0, R.layout.chat_properties_layout, false);

		membersRecycler = findViewById(R.id.chat_properties_recycler);
		if (membersRecycler != null) {
			membersRecycler.setNestedScrollingEnabled(false);
		}
		progressBar = findViewById(R.id.progress_bar);
		errorText = findViewById(R.id.error_loading_people);
		buttonsContainer = findViewById(R.id.buttons_container);
		progressText = findViewById(R.id.progress_text);
		
		// On a light theme the progress text takes the theme's primary color, otherwise white. The
		// same flag picks a black or white back icon below.
		boolean lightTheme = ThemeHelper.isLightTheme(getContext());
		if (lightTheme)
			progressText.setTextColor(NetworkUtils.getThemeColor(context, R.attr.colorPrimary));
		else
			progressText.setTextColor(ContextCompat.getColor(context, R.color.white));
		progressLayout = findViewById(R.id.progress_layout);
		errorText.setOnClickListener(new ItemClickListener(this, groupId));

		muteSwitch = findViewById(R.id.mute_chat_btn);
		// The switch starts from the stored mute state. Its listener acts only after the toggle
		// animation ends.
		muteSwitch.setChecked(GroupsConfigurationManager.getInstance().isChatMuted(groupId));
		muteSwitch.setOnAnimationEndListener(new NotificationToggleListener(this, groupId, context));

		activity = (AppCompatActivity) context;
		this.groupId = groupId;

		setNavigationIconTint(R.drawable.abc_ic_ab_back_material, lightTheme ? Color.BLACK : Color.WHITE);

		groupNameLayout = findViewById(R.id.group_name_layout);
		groupNameLayoutParent = findViewById(R.id.group_name_layout_parent);
		groupNameView = groupNameLayout.findViewById(R.id.device_contact_name_or_user_name);
		userNameView = groupNameLayout.findViewById(R.id.user_name);
		ViewUtils.show2(userNameView);
		userNameView.setText(R.string.properties_name3);
		avatarView = groupNameLayout.findViewById(R.id.avatar);
		// The add icon is the placeholder until a profile with a photo URL is shown.
		avatarView.setImageResource(R.drawable.ic_add_icon);

		avatarView.setOnClickListener(new AvatarClickListener(this));

		if (profile != null) {
			showGroup(profile);
		}
		loadGroup(groupId);
	}

	/**
	 * Group service used by the last loadGroup call; each call replaces it.
	 */
	public GroupService groupApi;

	/**
	 * A photo change started from the avatar (ProfilePhotoHelper, GroupPhotoRemoveListener) shows
	 * the progress overlay while it runs; its end hides it, and a success reloads the group, so the
	 * new photo or the placeholder is shown. Registered while the dialog is shown.
	 */
	public final BroadcastReceiver photoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The start flag is checked before the action, so a reset broadcast carrying it would
			// only show the overlay and skip the reload.
			if (intent.getBooleanExtra("extraStartChangePhoto", false)) {
				showProgressMessage(R.string.please_wait);
				return;
			}
			ViewUtils.hideGone(progressLayout);
			if ("broadcast_reset_loader".equals(intent.getAction()))
				loadGroup(groupId);
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		// The receiver is registered on each start and removed in onStop, so photo broadcasts and
		// their reloads are handled only while the dialog is started.
		IntentFilter filter = new IntentFilter("broadcast_reset_loader");
		filter.addAction("broadcast_change_photo_receiver");
		BroadcastHelper.broadcastManager.registerReceiver(photoReceiver, filter);
	}

	@Override
	protected void onStop() {
		BroadcastHelper.broadcastManager.unregisterReceiver(photoReceiver);
		super.onStop();
	}

	/**
	 * Fetches the group asynchronously and routes the result by whether the adapter exists. Before
	 * the first display it shows the spinner, and on failure it shows a connectivity message in
	 * the error text. After that, failures change nothing and success calls updateGroup. The
	 * groupId parameter, not the field, picks the group.
	 */
	public final void loadGroup(long groupId) {
		if (adapter == null) {
			ViewUtils.show2(progressBar);
			ViewUtils.hideGone(errorText);
		}


		final GroupService api = BaseApplication.getLoginService().getGroupService();
		groupApi = api;
		ResultHolder<GroupProfile> result = api.getGroup(groupId);
		ApiCallback callback = new ApiCallback() {
			@Override
			public void onSuccess(Object result) {
				GroupProfile profile = (GroupProfile) result;
				if (adapter == null)
					showGroup(profile);
				else
					updateGroup(profile);
			}

			@Override
			public void onError(ApiException error) {
				if (adapter == null) {
					ViewUtils.hideGone(progressBar);
					ViewUtils.show2(errorText);
					String message = getContext().getString(R.string.check_internet_connectivity);
					errorText.setText(message);
				}
			}
		};
		// The ResultHolder from getGroup is cast to ApiCall so the callback can go through its own
		// dispatcher; any other ResultHolder type throws ClassCastException here.
		ApiCall call = (ApiCall) result;
		call.dispatcher.dispatch(new ApiCall.Callback(call, callback));
	}

	@SuppressWarnings("ConstantConditions")
	public final void showGroup(GroupProfile profile) {
		ViewUtils.hideGone(progressBar);
		ViewUtils.show2(buttonsContainer);
		// Members with the creator moved first; both the title builders and the adapter see this
		// order.
		List<AccountProfile> members = ChatHelper.moveAccountFirst(profile.getMembers(), profile.getCreator());

		// A personal chat takes its title from an AccountIdFilter built with the current user id.
		// A group shows its name row, avatar and a creator subtitle.
		if (profile.isPersonal()) {
			String title = new AccountIdFilter(BaseApplication.getLoginService().getUserId()).buildTitle(members);
			setTitle(title);
		} else {
			//groups
			ViewUtils.show2(groupNameLayoutParent);
			// An empty or null photo URL keeps the add-icon placeholder and sets noPhoto.
			if (!TextUtils.isEmpty(profile.getPhotoUrl())) {
				noPhoto = false;
				PermissionsAdapter.loadAvatar(avatarView, profile.getPhotoUrl());
			} else {
				noPhoto = true;
			}

			// An empty name is replaced by the default title string in the name row, the toolbar
			// title and the rename dialog's starting text.
			boolean nameEmpty = TextUtils.isEmpty(profile.getName());

			if (!nameEmpty) {
				groupNameView.setText(profile.getName());
			} else {
				groupNameView.setText(R.string.chat_properties_title);
			}
			groupNameView.setOnClickListener(new RenameGroupClickListener(this, nameEmpty, profile));
			userNameView.setOnClickListener(new RenameGroupClickListener(this, nameEmpty, profile));
			setTitle(nameEmpty ? activity.getString(R.string.chat_properties_title) : profile.getName());
			String creator = profile.getCreator();
			// CreatorSubtitleMatcher joins only the member whose id equals the creator id. The
			// subtitle is that member's display name up to the first space, or empty when no
			// member matches.
			String subtitle = new CreatorSubtitleMatcher(this, creator).buildTitle(members);
			toolbar.setSubtitle(subtitle);
		}

        // A new adapter is made on every showGroup call; from this point loadGroup results go to
        // updateGroup.
        adapter = new MemberListAdapter(membersRecycler, members, this, groupId, profile.isPersonal());
        membersRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        membersRecycler.setAdapter(adapter);

		TextView leaveButton = findViewById(R.id.leave_delete_chat_btn);
		if (getContext() != null) {
			// Groups get the leave-or-delete label and personal chats the delete label. The click
			// listener receives the same group flag.
			leaveButton.setText(!profile.isPersonal() ? getContext().getString(R.string.leave_delete_chat) : getContext().getString(R.string.delete));
		}
		leaveButton.setOnClickListener(new ConversationClickListener(this, groupId, !profile.isPersonal()));

		// Tints the signout item's icon white; mutate keeps the tint off other users of the same
		// drawable.
		MenuItem item = toolbar.getMenu().findItem(R.id.signout_button);
		if (item != null) {
			Drawable drawable = item.getIcon().mutate();
			drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
		}
		// Only personal chats show the block button. It is set up for every member whose id
		// differs from the current user, so with several such members the last one in the list
		// wins.
		if (profile.isPersonal()) {
			TextView block = findViewById(R.id.block);
			ViewUtils.show2(block);

			String myUserId = BaseApplication.getLoginService().getUserId();
			for (AccountProfile account : profile.getMembers()) {
				if (!account.getId().equals(myUserId))
					updateBlockButton(account.getName(), account.getId());
			}
		}

		// Posting defers ScrollToTopRunnable until the current main-thread work, including this
		// setup, has finished.
		BaseApplication.mainHandler.post(new ScrollToTopRunnable(this));
	}

	/**
	 * Shared by the action listeners; each action's callback hides progressLayout again when it
	 * ends.
	 */
	public void showProgressMessage(int messageRes) {
		progressText.setText(messageRes);
		ViewUtils.show2(progressLayout);
	}

	/** Renames the group on the server; GroupNameChangeCallback shows the new name. */
	public void rename(String name) {
		// The overlay stays up until GroupNameChangeCallback hides it. With no fragment passed,
		// only the dialog itself is updated.
		showProgressMessage(R.string.please_wait);
		BaseApplication.getLoginService().getGroupService().renameGroup(groupId, name, null).enqueue(new GroupNameChangeCallback(this, null));
	}

	@SuppressWarnings("ConstantConditions")
	public void updateGroup(GroupProfile profile) {
		List<AccountProfile> members = ChatHelper.moveAccountFirst(profile.getMembers(), profile.getCreator());

		String creator = profile.getCreator();
		String subtitle = new CreatorSubtitleMatcher(this, creator).buildTitle(members);
		toolbar.setSubtitle(subtitle);

		// An empty URL means the photo was removed: the placeholder comes back.
		if (!TextUtils.isEmpty(profile.getPhotoUrl())) {
			noPhoto = false;
			PermissionsAdapter.loadAvatar(avatarView, profile.getPhotoUrl());
		} else {
			noPhoto = true;
			avatarView.setImageResource(R.drawable.ic_add_icon);
		}

		// addAddPeopleEntry runs on the new list before notifyDataSetChanged redraws every row.
		if (adapter != null) {
			adapter.profiles = members;
			adapter.addAddPeopleEntry();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Does nothing unless the block button is visible, which showGroup arranges only for personal
	 * chats. The label and a fresh listener follow the stored blocked state of userId. For
	 * example, a blocked user gets the unblock label and a listener that sends block=false.
	 */
	public final void updateBlockButton(final String name, final String userId) {
		final TextView block = findViewById(R.id.block);
		if (ViewUtils.isVisibleInHierarchy(block)) {
			final boolean isUserBlocked = GroupsConfigurationManager.getInstance().isUserBlocked(userId);
			block.setText(isUserBlocked ? R.string.menu_unblock : R.string.menu_block);
			block.setOnClickListener(new BlockUserClickListener(this, name, userId, isUserBlocked));
		}
	}
}
