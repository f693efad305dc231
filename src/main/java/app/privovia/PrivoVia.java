package app.privovia;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.core.app.NotificationCompat;

/**
 * Interface to be implemented by the tasks executed by {@link PrivoViaService}
 */
public interface PrivoVia
{
    /**
     * Called by the service after setTaskActivity has attached an activity and woken waiting
     * workers.
     */
    void onActivityReady();

    /**
     * @return the text to be displayed when starting the task (e.g. as the notification ticker)
     */
    CharSequence getNotificationText();

    boolean isCancelled();

    void cancel();

    void resume();

    /**
     * May block, so it must not be called on the main thread.
     */
    @WorkerThread
    void attachActivity(@NonNull PrivoViaService privoViaService, @NonNull Activity activity);

    NotificationCompat.Builder createNotification(Class<? extends PrivoViaService> serviceClass, CharSequence text, boolean progressTask);

    boolean isNotificationAllowed();

    /**
     * @return true if the task should be run as a foreground service
     */
    boolean isForegroundTask();

    boolean isProgressShown();

    void setActivityProvider(ActivityProvider activityProvider);

    /**
     * Must match the "taskId" extra that the task's notifications carry back to the service.
     */
    int getId();

    /**
     * @return true if the task works on the signed-in account, so a login change cancels it
     */
    boolean dependsOnLogin();

    /**
     * Called when a progress screen takes the task over again (PrivoViaManager's reattach).
     */
    void onReattach();
}
