/*
 * Dialog fragment that shows a FullscreenDialog holding a child content fragment, which subclasses
 * supply through createContentFragment. The dialog layout depends on whether this instance is a
 * CustomNotificationFragment. A back press dismisses the dialog. applyStatusBarColor sets the
 * activity status bar from a given color, or from a default on large screens.
 */
package com.fenlerel.web;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenlerel.filemano.R;

import app.share.FullscreenDialog;
import app.web.BackPressListener;

public class FullscreenWebFragment extends DialogFragment implements BackPressListener {
	public FullscreenDialog fullscreenDialog;

	public Fragment createContentFragment() {
		return null;
	}


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		boolean isNotification = this instanceof CustomNotificationFragment;

		if (!isNotification) {
			fullscreenDialog = new FullscreenDialog(getActivity(), 0, R.layout.msoffice_overlap_fullscreen_dialog, isNotification);
		} else {
			fullscreenDialog = new FullscreenDialog(getActivity(), 0, R.layout.msoffice_fullscreen_dialog, isNotification);
		}
		fullscreenDialog.backPressListener = this;

		return fullscreenDialog;
	}

	public void applyStatusBarColor(@Nullable Integer statusBarColor) {
		if (Build.VERSION.SDK_INT < 21) {
			return;
		}

		Configuration config = getResources().getConfiguration();
		// Large screens get the given color, or the go_premium_status_bar resource when it is
		// null. Other screens get 0, which is fully transparent.
		boolean largeScreen = fullscreenDialog.isLargeScreen(config);

		if (largeScreen) {
			if (statusBarColor != null) {
				getActivity().getWindow().setStatusBarColor(statusBarColor);
			} else {
				getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.go_premium_status_bar));
			}
		} else {
			getActivity().getWindow().setStatusBarColor(0);
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.web_base_layout, container, false);

		Fragment fragment = createContentFragment();
		FragmentManager childFM = getChildFragmentManager();
		FragmentTransaction ft = childFM.beginTransaction();
		ft.replace(R.id.content_container_web, fragment, "web_fragment");
		// Allowing state loss avoids an exception if state was already saved. Running the pending
		// transactions at once places the child in content_container_web before this returns, so
		// lookups such as getStatusBarColor can find it.
		ft.commitAllowingStateLoss();
		childFM.executePendingTransactions();

		return v;
	}

	@Override
	public boolean onBackPressed() {
		if (fullscreenDialog != null) {
			fullscreenDialog.dismiss();
		}

		return true;
	}
}
