/*
 * Runs a foreground service that shows an ongoing, indeterminate, high-priority notification while
 * a vault is being created. Callers share its state through the static running and stopPending
 * flags.
 */
package com.fenlerel.libfilemng.vault;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.fenlerel.filemano.R;

import app.core2.BaseApplication;
import app.anon.NotificationHelper;

public class VaultService extends Service {

   /**
    * A stopPending flag set before the start command arrives makes the service stop right after
    * it enters the foreground.
    */
   public static boolean running, stopPending;

   @Nullable
   @Override
   public IBinder onBind(Intent intent) {
      return null;
   }

   @Override
   public void onDestroy() {
      // Cleared here and set at each start, so running is true only between a start command and
      // destruction.
      running = false;
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      running = true;

      NotificationCompat.Builder nb = NotificationHelper.newServiceNotificationBuilder();
      NotificationHelper.applyDefaultStyle(nb);

      Notification notification = nb.setContentTitle(BaseApplication.getStringRes(R.string.fc_creating_vault))
                                     .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_logo))
                                     .setOngoing(true)
                                     .setProgress(0, 0, true)
                                     .setPriority(NotificationCompat.PRIORITY_HIGH)
                                     .build();
      // Entering the foreground comes before any stop, even when a stop is already pending.
      startForeground(7777, notification);

      // stopForeground(true) also removes the notification before the service stops itself.
      if (stopPending) {
         stopForeground(true);
         stopSelf();
      }

      // Reset after every start, so a stop requested earlier affects only one start.
      stopPending = false;
      // START_NOT_STICKY means the system does not restart the service after killing it.
      return Service.START_NOT_STICKY;
   }
}
