/*
 * Lets LoginManager2 keep working when the real login is turned off or fails to load. The stub
 * still owns a local LoginPreferences store, so LoginSettings string reads and writes persist,
 * while state queries report no user and listeners, receivers and completion callbacks are
 * dropped. Because getDeviceProfileHandler returns null, LoginManager2.pingDevice and
 * sendDeviceData skip all of their work with this login.
 */
package com.fenlerel.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.fenlerel.android.DestroyableActivity;
import com.fenlerel.connect.BroadcastReceiverHelper;
import com.fenlerel.login.files.FilesApi;
import com.fenlerel.login.groups.GroupsApi;
import com.fenlerel.office.filesList.IListEntry;

import app.login.EmptyLogin;

/**
 * ILogin that does nothing, used when login is disabled or cannot be loaded. It never reports a
 * signed-in, logged-in or premium user, and its API getters return null. The ILogin members it
 * does not declare itself come from EmptyLogin; the old login's members stand beside them.
 */
public final class StubLogin extends EmptyLogin {


	private Context context;
	private LoginPreferences preferences;
	private LoginPreferences syncPreferences;

	/**
	 * Both stores are built up front with fixed names; getPreferences returns only the "a" store.
	 */
	public StubLogin(Context context) {
		this.context = context;
		preferences = new LoginPreferences.LoginPreferencesImpl(context, "a");
		syncPreferences = new LoginPreferences.LoginPreferencesImpl(context, "a(common)");
	}

	@Override
	public boolean isSignedIn() {
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	public GroupsApi getProfile() {
		return null;
	}

	/**
	 * The completion listener is never called, so a caller waiting on it gets no signal.
	 */
	public void login(Context context, CompletionListener completionListener) {

	}

	public void removeListener(LoginListener loginListener) {

	}

	@Override
	public boolean isPremiumUser() {
		return false;
	}

	@Override
	public String getEmail2() {
		return null;
	}

	@Override
	public void onStart() {

	}

	public void onStop() {

	}

	public void attachActivity(android.app.Activity loginUtilsActivity) {

	}

	public void detachActivity(android.app.Activity loginUtilsActivity) {
		// This is the only lifecycle hook with any behaviour: it hands the activity to
		// DestroyableActivity.assertSubclass, whereas attachActivity does nothing.
		DestroyableActivity.assertSubclass(loginUtilsActivity);
	}

	public void attachActivity(android.app.Activity loginUtilsActivity,
			Bundle savedInstanceState) {

	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void saveState(Bundle outState) {

	}

	public void onActivityStop(android.app.Activity loginUtilsActivity) {

	}

	public boolean isInitialized() {
		return false;
	}

	public FilesApi getAccountInfo() {
		return null;
	}

	@Override
	public Dialog createDialog(int id, boolean forceOn) {
		return null;
	}

	public Dialog createDialogWithMessage(boolean showContentConnect,
			boolean silentTransfer, String account, int request_id) {
		return null;
	}

	public Drawable getIcon(int sourceId) {
		return null;
	}

	public Dialog createAlertDialog(boolean showContentConnect,
			boolean forceOn) {
		return null;
	}

	public void unregisterReceiver(
			BroadcastReceiverHelper broadcastReceiverHelper) {

	}

	public void registerReceiver(
			BroadcastReceiverHelper broadcastReceiverHelper) {

	}

	public IListEntry getAccountEntry() {
		return null;
	}

	public String getLoginKey() {
		// A fixed key that is the same for every instance and every context.
		return "zz";
	}

	@Override
	public boolean isLoggedIn() {
		// Makes LoginSettings.isSignedIn return false.
		return false;
	}

	@Override
	public LoginPreferences getPreferences() {
		// Returns the "a" store, so LoginSettings.setString and getString still write and read
		// values with this login.
		return preferences;
	}


	public String getAccessToken() {
		// Unlike the API getters, this method and getDisplayName return an empty string rather
		// than null.
		return "";
	}

	@Override
	public String getDisplayName() {
		return "";
	}

	@Override
	public void dismissDialogs(DismissDialogs dismissDialogs) {
	}

	@Override
	public void addListener(LoginListener loginListener) {
	}

	@Override
	public void setSilentMode(boolean silentMode) {
	}

	@Override
	public DeviceProfileHandler getDeviceProfileHandler() {
		return null;
	}

	public PaymentOperator getPaymentApi() {
		return null;
	}

	public com.fenlerel.connect.common.api.Events getEventApi() {
		return null;
	}
}
