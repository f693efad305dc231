/*
 * Runs one command for PcftService while holding serverLock, so two commands never create or
 * change the server at the same time. The first command starts a new HttpServerImpl, moves the
 * service to the foreground and broadcasts a state change; later commands reuse that server. The
 * intent's action then either records an allow or deny decision for a client address and cancels
 * that client's notification, or replaces the server's security setting.
 */
package e.k.pcftui;

import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

import app.cache.HttpServerImpl;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.http_server.PcftActivity;
import com.fenlerel.http_server.PcftService;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Objects;

public final class ServiceCommandRunnable implements Runnable
{
    public final PcftService service;
    public final Intent intent;

    public ServiceCommandRunnable(PcftService service, Intent intent)
    {
        this.service = service;
        this.intent = intent;
    }

    @Override
    public final void run()
    {
        PcftService service = this.service;
        Objects.requireNonNull(service);

        synchronized (PcftService.serverLock)
        {
            if (PcftService.server == null)
            {
                // The server is assigned before start(). If start() throws, it is cleared again
                // and the service stops, so a later command can recreate it.
                PcftService.server = new HttpServerImpl();
                // disableSecurity and serviceRef are set only after start() returns, and the weak
                // reference lets the server reach the service without keeping it from being
                // collected.
                try
                {
                    ((HttpServerImpl) PcftService.server).start();
                    ((HttpServerImpl) PcftService.server).disableSecurity = PcftActivity.getSharedPrefs().getBoolean("disable_security", false);
                    ((HttpServerImpl) PcftService.server).serviceRef = new WeakReference<>(service);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    PcftService.server = null;
                    // A start through startForegroundService must still go foreground once. The
                    // service then stops, and its onDestroy tells the screen that no server runs.
                    service.startForeground(453695, service.buildServerNotification());
                    service.stopSelf();
                    return;
                }

                // Start service in foreground
                service.startForeground(453695, service.buildServerNotification());

                // This broadcast is sent only when a server is created, not on every command.
                Intent broadcast = new Intent("com.fenlerel.action_server_state_changed");
                service.sendBroadcast(broadcast);
            }

            Intent intent = this.intent;
            if (intent != null)
            {
                String action = intent.getAction();
                if (action != null)
                {
                    if (action.equals("com.fenlerel.action_allow_client") || action.equals("com.fenlerel.action_deny_client"))
                    {
                        String ipAddress = intent.getStringExtra("ip_adrress_extra").trim();
                        // An address that is empty after trimming records no decision, but its
                        // notification is still looked up below.
                        if (ipAddress.length() > 0)
                        {
                            // The value is true for allow and false for deny; a later command for
                            // the same address overwrites the earlier decision.
                            boolean allow = action.equals("com.fenlerel.action_allow_client");
                            ((HttpServerImpl) PcftService.server).allowedClients.put(ipAddress, allow);
                        }

                        Integer notificationId = service.clientNotificationIds.get(ipAddress);
                        if (Debug.check(notificationId != null))
                        {
                            NotificationManagerCompat.from(service).cancel(notificationId.intValue());
                            // The id is removed after cancelling, so a repeated command for the
                            // same address cancels nothing.
                            service.clientNotificationIds.remove(ipAddress);
                        }
                    }

                    // This overwrites the value read from disable_security at start; a missing
                    // extra sets disableSecurity to false.
                    if (action.equals("com.fenlerel.update_connection_setting"))
                    {
                        ((HttpServerImpl) PcftService.server).disableSecurity = intent.getBooleanExtra("connection_setting_extra", false);
                    }
                }
            }
        }
    }
}
