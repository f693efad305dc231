package app.privovia;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.fenlerel.android.ui.modaltaskservice.PrivoViaProgressActivity;
import com.fenlerel.filemano.R;

import app.anon.NotificationHelper;
import app.about.utils.ActivityUtils;
import app.core2.BaseApplication;
import app.errors.ErrorUtils;
import app.tasks.SafeAsyncTask;

/**
 * A PrivoVia implementation offering some convenience
 */
public abstract class PrivoViaBase extends SafeAsyncTask<Void, ProgressInfo, Void> implements PrivoVia
{
    public abstract void runTask();

    @Override
    public Void doWork(Void... params)
    {
        // The task produces no result; completion is reported through onPostExecute and
        // onTaskFinished.
        runTask();
        return null;
    }

    @Override
    public int getId()
    {
        // The id is the object's hash code, so it stays fixed for the task's life unless hashCode
        // is overridden to depend on changing state.
        return hashCode();
    }

    /**
     * Convenience method to create a notification for a task service with an associated pending intent
     * @param serviceClass the {@link PrivoViaService} class this taks is associated with
     * @param text the notification text
     * @param progressTask true to add a cancel action to the notification
     * @return the notification builder
     */
    public NotificationCompat.Builder createNotification(Class<? extends PrivoViaService> serviceClass, CharSequence text, boolean progressTask)
    {
        // The same id is the request code of both pending intents and the "taskId" extra, so each
        // task gets its own pending intents and the service can find the task again.
        int id = hashCode();

        Context context = BaseApplication.get();
        Intent activityIntent = new Intent(PrivoViaProgressActivity.ACTION_PROGRESS);
        activityIntent.setComponent(ActivityUtils.getMainActivityComponent());
        activityIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activityIntent.putExtra("taskId", id);
        PendingIntent activityPi = ErrorUtils.createActivityPendingIntent(id,
                activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notificationBuilder = NotificationHelper.newServiceNotificationBuilder()
                .setContentTitle(context.getText(R.string.app_name))
                .setContentText(text)
                .setOngoing(true)
                .setContentIntent(activityPi);
        // Only progress tasks get a Cancel action; other notifications just open the progress
        // activity.
        if (progressTask)
        {
            Intent intentCancel = new Intent(context, serviceClass);
            intentCancel.setAction("cancel");
            intentCancel.putExtra("taskId", id);
            PendingIntent piCancel = ErrorUtils.createServicePendingIntent(id, intentCancel, PendingIntent.FLAG_CANCEL_CURRENT);
            // The cancel intent is also the delete intent, so swiping the notification away
            // cancels the task just like the Cancel button.
            notificationBuilder
                    .setDeleteIntent(piCancel)
                    .addAction(0, BaseApplication.get().getString(R.string.cancel), piCancel);
        }

        return notificationBuilder;
    }

    @Override
    public void onPostExecute(Void param)
    {
        onTaskFinished();
    }

    @Override
    public boolean isForegroundTask()
    {
        // This is always false at present, because PrivoViaUtils never allows foreground tasks.
        return PrivoViaUtils.shouldRunInForeground(this);
    }

    public abstract void onTaskFinished();

    @Override
    public boolean isNotificationAllowed()
    {
        return true;
    }

    @Override
    public void attachActivity(@NonNull PrivoViaService service, @NonNull Activity activity)
    {
    }

    @Override
    public boolean dependsOnLogin() {
        return false;
    }

    @Override
    public void onReattach() {
        // A reattached screen is a newly ready activity for the task.
        onActivityReady();
    }

    @Override
    public boolean isProgressShown() {
        return false;
    }
}
