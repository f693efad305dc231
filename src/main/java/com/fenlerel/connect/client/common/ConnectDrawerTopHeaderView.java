/*
 * Drawer header layout that rebuilds its contents from the current connected user on each call to
 * invalidate, including once after inflation. With no user, it shows a sign-in prompt and hides
 * the name and mail rows. With a user, it shows the name and an alias. In both cases it sets the
 * profile picture and a background that may later switch to the user's cover picture. The sign-in
 * prompt, the name and the manage-account text share one click listener. Focus changes darken the
 * background with a theme color or clear the filter.
 */
package com.fenlerel.connect.client.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fenlerel.connect.common.beans.Alias;
import com.fenlerel.filemano.R;

import app.connect.api.DrawerHeaderClickListener;
import connect.login.ConnectUser;
import connect.login.ConnectClientManager;
import connect.login.ProfilePhotoHelper;
import connect.login.ProfilePicCallback;
import com.fenlerel.connect.client.utils.DelegatingDrawable;
import com.fenlerel.connect.client.utils.ImageLoader;
import app.core2.BaseApplication;
import app.share.picker.ViewUtils;
import com.fenlerel.office.util.DialogUtils;

import java.util.List;

public class ConnectDrawerTopHeaderView extends LinearLayout
{

	@NonNull
	public final View.OnClickListener clickListener = new DrawerHeaderClickListener(this);

	public ConnectDrawerTopHeaderView(Context context, AttributeSet attrs)
	{
		super(context, attrs, 0);
	}

	/**
	 * Each call repeats the view lookups and resets texts, the photo and the background, so the
	 * header's child views must already be inflated.
	 */
	@Override
	public void invalidate(){
		super.invalidate();

		ConnectClientManager manager = ConnectClientManager.getInstance();
		ConnectUser user = manager.getCurrentUser();

		final TextView noProfileView = (TextView) findViewById(R.id.drawer_header_sign_in_to_access_storage);
		final TextView userName = (TextView) findViewById(R.id.drawer_header_text_user_name);
		final TextView manageAccount = (TextView) findViewById(R.id.sign_in_manage_account);
		TextView userMail = (TextView) findViewById(R.id.drawer_header_text_mail);
		ImageView photo = (ImageView) findViewById(R.id.drawer_header_photo);

		manageAccount.setOnClickListener(clickListener);

		if (user == null) {
			// The prompt text comes from the application's default id, not from a string resource.
			noProfileView.setText(BaseApplication.get().getDefaultId());
			noProfileView.setOnClickListener(clickListener);
			noProfileView.setVisibility(View.VISIBLE);

			manageAccount.setText(getContext().getString(R.string.signin_title));


			userName.setVisibility(View.GONE);
			userMail.setVisibility(View.GONE);
		} else {

			noProfileView.setVisibility(View.GONE);

			userName.setVisibility(View.VISIBLE);
			String fullName = user.getUserProfile().getName();
			Interpolator interpolator = ViewUtils.interpolator;
			if (BaseApplication.get().getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
			{
				// Under right-to-left layout, a left-to-right mark is prefixed to the name and the
				// text is aligned to the end.
				fullName = "\u200E" + fullName;
				userName.setGravity(Gravity.END);
			}
			userName.setText(fullName);
			userName.setOnClickListener(clickListener);

			String alias = user.getUserProfile().getCurrentAlias();
			// With no current alias, the first alias in the profile's list is used. If that list
			// is null or empty, the mail row shows the empty or null alias as is.
			if (TextUtils.isEmpty(alias)) {
				List<Alias> aliases = user.getUserProfile().getAliases();
				if (aliases != null && !aliases.isEmpty()) {
					alias = aliases.get(0).getAlias();
				}
			}
			userMail.setText(alias);
			userMail.setVisibility(View.VISIBLE);

			manageAccount.setText(getContext().getString(R.string.manage_account_label));
		}

		photo.setImageDrawable(manager.refreshTask.getProfileDrawable(R.attr.mscDefaultUserPicNavDrawer));

		ProfilePhotoHelper photoHelper = manager.refreshTask;
		Drawable coverArt;
		// Without a context in the photo helper, the default drawable can't be loaded, so the view
		// gets no background.
		if (photoHelper.getContext() == null) {
			coverArt = null;
		} else {
			coverArt = DialogUtils.getDrawable(photoHelper.getContext(), R.drawable.connect_drawer_top_header_bg);
			if (photoHelper.getProfile() != null) {
				String profileCoverPic = photoHelper.getProfile().getUserProfile().getProfileCoverPic();
				// Only a non-empty cover picture address starts a load; otherwise the default
				// background is used as is.
				if (profileCoverPic != null && !profileCoverPic.isEmpty()) {
					// the default background stays in the holder until the cover picture is loaded
					DelegatingDrawable holder = new DelegatingDrawable(coverArt);
					ImageLoader.load(profileCoverPic, new ProfilePicCallback(photoHelper, holder));
					coverArt = holder;
				}
			}
		}
		setBackgroundDrawable(coverArt);
	}

	@Override
	public void onFinishInflate(){
		super.onFinishInflate();
		invalidate();
	}

	@Override
	public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect)
	{
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

		int[] attrs = new int[] { R.attr.color_filter_logo };
		TypedArray obtainStyledAttributes = getContext().obtainStyledAttributes(attrs);
		// Defaults to 0 when the theme doesn't define the attribute.
		int colorFilterLogo = obtainStyledAttributes.getColor(0, 0);
		obtainStyledAttributes.recycle();

		Drawable background = getBackground();
		if (background == null)
		{
			return;
		}
		if (gainFocus)
		{
			background.setColorFilter(colorFilterLogo, PorterDuff.Mode.DARKEN);
		}
		else
		{
			background.setColorFilter(null);
		}
	}
}
