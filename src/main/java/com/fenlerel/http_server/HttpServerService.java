package com.fenlerel.http_server;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import androidx.core.app.NotificationCompat;

import com.fenlerel.filemano.R;
import app.anon.NotificationHelper;
import com.fenlerel.server.ExternalHTTPServer;

import java.io.IOException;

/**
 * The server is held in a static field, so every instance sees the same state. isServerRunning
 * means the server object exists; a server whose start failed is not kept.
 */
public class HttpServerService extends Service {
    private static ExternalHTTPServer httpServer = null;

    public static boolean isServerRunning() {
        return httpServer != null;
    }

    public void onDestroy() {
        if(httpServer != null) {
            httpServer.stop();
            httpServer = null;
        }

        super.onDestroy();
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated start commands while a server exists do nothing, so there is no second server
        // or notification.
        if(httpServer == null) {
            httpServer = new ExternalHTTPServer();

            try {
                httpServer.start();
            } catch (IOException e) {
                // A server that failed to start is dropped and the service stops, so
                // isServerRunning reports false and no notification is shown.
                e.printStackTrace();
                httpServer = null;
                stopSelf();
                return 2;
            }

            // 134217728 is FLAG_UPDATE_CURRENT. The stop intent below uses 268435456,
            // FLAG_CANCEL_CURRENT. Their different actions keep the two PendingIntents distinct
            // despite both using request code 0.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, HttpServerActivity.class), 134217728);
            Intent stopIntent = new Intent(this, HttpServerActivity.class);
            stopIntent.setAction("com.fenlerel.server.stop");
            NotificationCompat.Action stopAction = new NotificationCompat.Action(R.drawable.ic_stop_black_24dp, this.getString(R.string.hyperlink_stop).toUpperCase(), PendingIntent.getActivity(this, 0, stopIntent, 268435456));
            NotificationCompat.Builder builder = NotificationHelper.newServiceNotificationBuilder();
            NotificationHelper.applyDefaultStyle(builder);
            this.startForeground(453695, builder.setContentTitle(this.getString(R.string.app_name)).setContentIntent(contentIntent).addAction(stopAction).setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.notif_os_logo)).setStyle((new NotificationCompat.BigTextStyle()).bigText(this.getString(R.string.notification_http_server_on))).setContentText(this.getString(R.string.notification_http_server_on)).setOngoing(true).setPriority(1).build());
        }

        // 2 is START_NOT_STICKY: the service is not recreated after its process is killed.
        return 2;
    }
}
