/*
 * Posts a system notification telling the user that a file's versions conflict, for the file
 * handled by the owning SendMessageTask. Tapping it opens the progress activity with the file's
 * original URI and a flag asking it to show the conflict, and the notification then clears itself.
 * The owner's task id keys both the pending intent and the notification, so a later post under the
 * same id replaces this one.
 */
package app.versions.conflict;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.fenlerel.android.ui.modaltaskservice.PrivoViaProgressActivity;
import com.fenlerel.filemano.R;

import app.about.utils.ActivityUtils;
import app.anon.NotificationHelper;
import app.core2.BaseApplication;
import app.errors.ErrorUtils;

public class ConflictNotificationRunnable implements Runnable {
    public final SendMessageTask owner;

    public ConflictNotificationRunnable(SendMessageTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        SendMessageTask self = owner;
        String displayName = self.getDisplayName();
        int taskId = owner.taskId;
        Context context = BaseApplication.get();
        NotificationCompat.Builder builder = NotificationHelper.newServiceNotificationBuilder();

        Intent intent = new Intent(PrivoViaProgressActivity.ACTION_PROGRESS);
        intent.setComponent(ActivityUtils.getPrivoViaActivityComponent());
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The original URI plus the conflict flag is what the opened activity receives;
        // FLAG_UPDATE_CURRENT below replaces the extras of any earlier pending intent made with
        // the same task id.
        intent.putExtra("com.fenlerel.office.OfficeIntent.ORIGINAL_URI", self.bundle.getOriginalUri());
        intent.putExtra("com.fenlerel.office.OfficeIntent.SHOW_VERSION_CONFLICT", true);

        PendingIntent pendingIntent = ErrorUtils.createActivityPendingIntent(self.taskId,
                                                                             intent,
                                                                             PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentTitle(displayName).setWhen(System.currentTimeMillis()).setContentText(context.getText(R.string.file_versions_conflict_message)).setStyle(new NotificationCompat.BigTextStyle().bigText(context.getString(R.string.file_versions_conflict_message))).setOnlyAlertOnce(true).setOngoing(false).setAutoCancel(true).setContentIntent(pendingIntent);

        builder.setSmallIcon(R.drawable.notification_icon);
        // The accent color is applied only from API 24 upward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setColor(0xFF2196F3);
        }
        builder.setLargeIcon(ActivityUtils.getBitmap(R.drawable.ic_logo));

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(taskId, builder.build());
    }


}
