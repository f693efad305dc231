/*
 * Sends and receives app-local broadcasts through one shared LocalBroadcastManager. Each broadcast
 * kind is a Type whose action string is the package name plus the constant's name. The static
 * broadcast method sends an intent under a type's action. Each instance keeps at most one receiver
 * per type in its receivers map. register and unregister pass the whole helper to the login
 * service.
 */
package com.fenlerel.connect;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.debug.DebugFlags;

import app.core2.BaseApplication;

import java.util.HashMap;

public class BroadcastHelper
{
	/**
	 * The four static manager fields all refer to this one instance.
	 */
	public final static LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(BaseApplication.get());
	public final static LocalBroadcastManager localBroadcastManager = broadcastManager;
	public final static LocalBroadcastManager localManager = broadcastManager;
	public final static LocalBroadcastManager manager = broadcastManager;
	public HashMap<Type, BroadcastReceiver> receivers = new HashMap<Type, BroadcastReceiver>();

	public void register()
	{
		BaseApplication.getLoginService().registerBroadcast(this);
	}

	public void unregister()
	{
		BaseApplication.getLoginService().unregisterBroadcast(this);
	}

	public static void broadcast(@NonNull Type type, @Nullable Intent intent)
	{
		if(intent == null)
			intent = new Intent();
		// Callers must pass an intent with no action of its own, since the next line replaces it
		// with the type's action.
		Debug.check(intent.getAction() == null);
		intent.setAction(Type.getAction(type));
		broadcastManager.sendBroadcast(intent);
	}

	public static void sendBroadcast(@NonNull Type type, @Nullable Intent intent)
	{
		broadcast(type, intent);
	}

	public void registerReceiver(Type type, @NonNull BroadcastReceiver receiver)
	{
		// Removing first means a repeat registration replaces the earlier receiver instead of
		// leaving both subscribed.
		BroadcastReceiver oldReceiver = receivers.remove(type);
		if(oldReceiver!=null){
			if(DebugFlags.BROADCAST_RECEIVER_ERRORS.on)
				new Exception("REGISTER ALREADY REGISTERED RECEIVER").printStackTrace();
			broadcastManager.unregisterReceiver(oldReceiver);
		}

		IntentFilter filter = new IntentFilter(Type.getAction(type));
		receivers.put(type, receiver);
		broadcastManager.registerReceiver(receiver, filter);
	}

	public void unregisterReceiver(Type type)
	{
		BroadcastReceiver receiver = receivers.get(type);
		if(receiver == null){
			if(DebugFlags.BROADCAST_RECEIVER_ERRORS.on)
				new Exception("UNREGISTER UNAVAILABLE RECEIVER").printStackTrace();
			return;
		}

		receivers.remove(type);
		broadcastManager.unregisterReceiver(receiver);
	}

	public enum Type
	{
		TOKEN_UPDATED, USER_CHANGED, API_ERROR;

		private final String action;

		Type()
		{
			// Runs when the enum is first used, so the application must already exist; for
			// example, TOKEN_UPDATED in package p becomes p.TOKEN_UPDATED.
			action = BaseApplication.get().getPackageName() + "." + name();
		}

		public static String getAction(Type type)
		{
			return type.action;
		}
	}
}
