/*
 * Runs the file web server as an Android service and asks the user to approve each client. Through
 * FileWebServer.PathCallback, accept receives a client IP address and posts one notification per
 * address. That notification's ALLOW and DENY actions, and its dismissal, send intents back to
 * this service. onStartCommand hands every incoming intent to ServiceCommandRunnable off the main
 * thread. onDestroy stops and clears the static server, broadcasts the state change and cancels
 * the tracked client notifications.
 */
package com.fenlerel.http_server;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.fenlerel.filemano.R;

import app.anon.NotificationHelper;
import app.core2.BaseApplication;
import app.errors.ErrorUtils;
import e.k.pcftui.ServiceCommandRunnable;
import app.cache.FileWebServer;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PcftService extends Service implements FileWebServer.PathCallback
{
	public static final Object serverLock = new Object();
	/**
	 * Static and shared by all callers; null means no server is running, which is all
	 * isServerRunning checks.
	 */
	public static FileWebServer server;
	
	/**
	 * Counter for notifications
	 */
	public AtomicInteger notificationIdCounter = new AtomicInteger(1225);
	
	/**
	 * Map containing the notifications ids associated with that
	 * client, so we can cancel that
	 */
	public ConcurrentHashMap<String,Integer> clientNotificationIds = new ConcurrentHashMap<>();
	
	public static boolean isServerRunning()
	{
		return server != null;
	}
	
	/**
	 * Every call draws a new id from the counter, even for a known address, so ids only grow.
	 */
	@Override
	public void accept(String ipAddress) {
		// ask user for permission
		int id = notificationIdCounter.getAndIncrement();
		
		// use putIfAbsent: we mustn't change the id if it is found
		boolean found = clientNotificationIds.putIfAbsent(ipAddress, id) != null;
		// A repeat address keeps its first notification and id and gets no second prompt.
		if(found)
			return;
		
		// create intent for allow button
		Intent allowIntent = new Intent(this, PcftService.class);
		allowIntent.setAction("com.fenlerel.action_allow_client");
		allowIntent.putExtra("ip_adrress_extra", ipAddress);
		// The same id goes to both pending-intent helpers and to notify; the address travels in
		// the ip_adrress_extra extra.
		PendingIntent allowPendingIntent = ErrorUtils.createServicePendingIntent(id, allowIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// create intent for deny button
		Intent denyIntent = new Intent(this,PcftService.class);
		denyIntent.setAction("com.fenlerel.action_deny_client");
		denyIntent.putExtra("ip_adrress_extra", ipAddress);
		PendingIntent denyPendingIntent = ErrorUtils.createServicePendingIntent(id, denyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// create notification
		String msg = this.getString(R.string.pc_file_transfer_connection_notification_description, ipAddress);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(BaseApplication.get(), "file_transfer_notifications");
		NotificationHelper.applyDefaultStyle(builder);
		// The deny intent is also the delete intent, so swiping the prompt away is handled like
		// pressing DENY.
		Notification notification = builder.setContentTitle(this.getString(R.string.app_name))
		.setAutoCancel(false)
		.setVibrate(new long[]{100})
		.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)) 
		.addAction(new NotificationCompat.Action(0, "ALLOW", allowPendingIntent))
		.addAction(new NotificationCompat.Action(0, "DENY", denyPendingIntent))
		.setDeleteIntent(denyPendingIntent)
		.setStyle(new NotificationCompat.BigTextStyle()
				.bigText(msg))
				.setContentText(msg)
				.setPriority(Notification.PRIORITY_MAX)
				.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
				.build();
		
		NotificationManagerCompat managerCompat = NotificationManagerCompat.from(this);
		managerCompat.notify(id, notification);
	}
	
	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Builds the ongoing server-on notification: tapping it opens PcftActivity, and the STOP
	 * action opens PcftActivity carrying the com.fenlerel.server.stop action, built with
	 * FLAG_CANCEL_CURRENT so any earlier stop intent is replaced.
	 */
	public final Notification buildServerNotification() {
		Intent startAppIntent = new Intent(PcftService.this, PcftActivity.class);
		PendingIntent startAppPendingIntent =
				ErrorUtils.createActivityPendingIntent(0, startAppIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Intent startAppAction = new Intent(PcftService.this, PcftActivity.class);
		startAppAction.setAction("com.fenlerel.server.stop");
		NotificationCompat.Action stopAction = new NotificationCompat.Action(
				R.drawable.ic_stop_black_24dp, getString(R.string.hyperlink_stop).toUpperCase(),
				ErrorUtils.createActivityPendingIntent(0, startAppAction,
						PendingIntent.FLAG_CANCEL_CURRENT));
		
		NotificationCompat.Builder builder = NotificationHelper.newServiceNotificationBuilder();
		NotificationHelper.applyDefaultStyle(builder);
		Notification notification = builder
				.setContentTitle(getString(R.string.app_name))
				.setContentIntent(startAppPendingIntent)
				.addAction(stopAction)
				.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_logo))
				.setStyle(new NotificationCompat.BigTextStyle()
						.bigText(getString(R.string.notification_http_server_on)))
				.setContentText(getString(R.string.notification_http_server_on))
				.setOngoing(true)
				.setPriority(NotificationCompat.PRIORITY_HIGH)
				.build();
		
		return notification;
	}
	
	@Override
	public void onDestroy() {
		if(server != null) {
			synchronized (serverLock) {
				server.stop();
				server = null;
			}
		}
		
		// Sent whether or not a server was running.
		sendBroadcast(new Intent("com.fenlerel.action_server_state_changed"));
		
		// cancel all notifications
		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
		// Cancels each notification id still recorded for a client, then empties the record.
		for(Integer id : clientNotificationIds.values()) {
			notificationManager.cancel(id);
		}
		
		clientNotificationIds.clear();
		
		super.onDestroy();
	}
	
	



	@Override
	public int onStartCommand(final Intent intent, final int flags, int startId) {
		// AsyncTask.execute uses the default serial executor, so start commands run one at a time
		// off the main thread.
		AsyncTask.execute(
				new ServiceCommandRunnable(this, intent));
		// If the process is killed, the system does not recreate the service on its own.
		return START_NOT_STICKY;
	}

	
	
	
}
