/*
 * Android service that hosts long-running tasks, keeping one notification per task and staying in
 * the foreground while any task has a built notification. Each task is wrapped in a
 * TaskNotification runner, stored in tasks by id. The progress screen attaches and detaches
 * through setTaskActivity and detachActivity, which wake the task's worker blocked in
 * waitForActivity. Start intents carrying a taskId start, cancel or remove a task. Progress flows
 * from publishProgress to the binder's listeners and to the notification. removeTask hands
 * foreground status to another task's notification, or stops the service once none remains.
 */
package app.privovia;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.SparseArray;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.modaltaskservice.PrivoViaProgressActivity;
import com.fenlerel.filemano.R;

import app.about.utils.ActivityUtils;
import app.util.DensityUtils;
import app.anon.NotificationHelper;
import app.core.BroadcastLifecycleService;

import java.util.Map;
import java.util.Set;

public abstract class PrivoViaService extends BroadcastLifecycleService implements PrivoViaProgressActivity.PrivoViaController
{
    public static final int DEFAULT_TASK_ID = 0;

    public final PrivoViaBinder binder = new PrivoViaBinder(this);

    public NotificationManager notificationManager;

    /**
     * Null while the service is not in the foreground; otherwise it holds the id whose
     * notification was passed to startForeground.
     */
    public Integer foregroundTaskId = null;

    /**
     * Created in onCreate, so every other method depends on onCreate having run.
     */
    public SparseArray<PrivoViaService.TaskNotification> tasks;

    /**
     * Kept so that removeTask's stopSelf(lastStartId) stops the service only if no newer start
     * request has arrived since.
     */
    public int lastStartId;

    public ForegroundListener foregroundListener;

    @Override
    public void setTaskActivity(int taskId, Activity activity)
    {
        TaskNotification task = tasks.get(taskId);
        if (task == null)
            return;

        // All tasks are marked unshown first, so only the task just attached counts as displayed
        // by the progress screen.
        for (int i = 0; i < tasks.size(); i++)
            tasks.valueAt(i).setProgressShown(false);

        task.setProgressShown(true);

        // The activity is set under the task's monitor, the same lock waitForActivity holds, and
        // notifyAll releases its waiter now that both conditions hold.
        synchronized (task)
        {
            task.activity = activity;
            task.notifyAll();
        }

        task.task.onActivityReady();
    }

    @Override
    public void detachActivity(int taskId, Activity activity)
    {
        clearActivity(tasks.get(taskId), activity);
    }

    public final void clearActivity(TaskNotification task, Activity activity)
    {
        if (task == null)
            return;

        synchronized (task)
        {
            // Only the activity that was attached is cleared, so a late detach from an older
            // screen leaves a newer one in place.
            if (task.activity == activity)
            {
                task.activity = null;
                task.progressShown = false;
                task.notifyAll();
            }
        }
    }

    @Override
    public void cancelTask(int taskId)
    {
        TaskNotification model = tasks.get(taskId);
        if (model != null)
            model.cancelTask();
    }

    public class TaskNotification extends PrivoViaRunner
    {
        public final int taskId;

        public NotificationCompat.Builder builder;
        public Notification notification;

        public TaskNotification(int taskId, PrivoViaService service, PrivoVia task, Object result)
        {
            super(service, task, result);
            this.taskId = taskId;
        }

        @Override
        public synchronized Activity getActivity(CharSequence text)
        {
            // Read once into a local so a concurrent change cannot null it between the check and
            // the call.
            ForegroundListener foregroundListener = PrivoViaService.this.foregroundListener;
            if (foregroundListener != null)
            {
                foregroundListener.onForegroundRequested();
            }

            // This monitor is still held here; wait() inside waitForActivity releases it while
            // blocked.
            return waitForActivity(null, text, null);
        }

        @Override
        public void updateNotification(CharSequence title, CharSequence text, boolean showTicker)
        {
            if (text == null)
                return;

            // On API 26 and above a notification is built even when the task disallows
            // notifications.
            if (task.isNotificationAllowed() || Build.VERSION.SDK_INT >= 26)
            {
                builder = task.createNotification(PrivoViaService.this.getClass(), text, false);

                int iconId;
                // When a ticker is requested, the task's own notification text becomes the ticker
                // and the system warning icon replaces the app icon.
                if (showTicker)
                {
                    CharSequence notificationText = task.getNotificationText();
                    builder.setTicker(notificationText);
                    iconId = android.R.drawable.stat_sys_warning;
                }
                else
                {
                    iconId = R.drawable.notification_icon;
                }
                if (title != null)
                {
                    builder.setContentTitle(title);
                }
                NotificationHelper.applyIcon(builder, iconId);
                builder.setLargeIcon(ActivityUtils.createBitmapFromDrawable(R.drawable.ic_logo96dp,
                        DensityUtils.dpToPx(48), DensityUtils.dpToPx(48)));

                notification = builder.build();

                // The first notification posted puts the service into the foreground under this
                // task's id; later ones are only re-posted.
                if (foregroundTaskId != null)
                {
                    notificationManager.notify(taskId, notification);
                }
                else
                {
                    PrivoViaService.this.startForeground(taskId, notification);
                    foregroundTaskId = taskId;
                }
            }
        }

        @Override
        public void showText(CharSequence text, boolean showTicker)
        {
            updateNotification(null, text, showTicker);
        }

        @Override
        public void onFinished()
        {
            removeTask(taskId);
        }

        @AnyThread
        public void publishProgress(ProgressInfo progress)
        {
            PrivoViaBinder binder = PrivoViaService.this.binder;
            int taskId = this.taskId;
            // The latest progress is stored so that PrivoViaBinder.registerListener can replay it
            // to listeners that register later.
            binder.taskProgress.put(taskId, progress);

            for (Map.Entry<PrivoViaBinder.TaskListener, Set<Integer>> entry : binder.listeners.entrySet())
            {
                if (entry.getValue().contains(taskId))
                {
                    entry.getKey().onTaskProgress(taskId, progress);
                }
            }

            // Only tasks reporting isProgressShown that already have a builder from
            // updateNotification get a progress bar. For example, progress 30 of max 100 becomes
            // setProgress(100, 30, false).
            if (task.isProgressShown() && builder != null)
            {
                builder.setProgress((int) progress.max, (int) progress.progress, false);
                notification = builder.build();

                notificationManager.notify(taskId, notification);
            }
        }
    }

    public final void removeTask(int taskId)
    {
        tasks.remove(taskId);
        binder.taskProgress.remove(taskId);

        // Listeners keep their set of task ids; only the callback fires here.
        for (Map.Entry<PrivoViaBinder.TaskListener, Set<Integer>> entry : binder.listeners.entrySet())
        {
            if (entry.getValue().contains(taskId))
            {
                entry.getKey().onTaskRemoved(taskId);
            }
        }

        boolean foreground = false;

        for (int i = 0; i < tasks.size(); i++)
        {
            TaskNotification task = tasks.valueAt(i);

            // Any remaining task with a built notification can keep the service in the foreground.
            if (task.notification != null)
            {
                foreground = true;
                break;
            }
        }

        if (foreground)
        {
            // put another foreground task
            for (int i = 0; i < tasks.size(); i++)
            {
                TaskNotification task = tasks.valueAt(i);

                if (task.notification != null)
                {
                    // Calling startForeground again with another task's notification keeps the
                    // service in the foreground after the removed task's notification is cancelled
                    // below.
                    PrivoViaService.this.startForeground(task.taskId, task.notification);
                    foregroundTaskId = task.taskId;
                    break;
                }
            }
        }

        notificationManager.cancel(taskId);
        NotificationHelper.cancelNotification(2345);

        if (!foreground)
        {
            foregroundTaskId = null;
            // With no notifications left, the service leaves the foreground, removes its
            // notification and asks to stop.
            stopForeground(true);
            stopSelf(lastStartId);
        }
    }

    public void setTaskShowsUi(int taskId, boolean shown)
    {
        TaskNotification task = tasks.get(taskId);
        if (task != null)
        {
            synchronized (task)
            {
                task.foreground = shown;
                // Setting foreground to false makes the next waitForActivity notification show a
                // ticker; setProgressShown also wakes any waiters.
                task.setProgressShown(shown);
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(@NonNull Intent intent)
    {
        super.onBind(intent);

        return binder;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        tasks = new SparseArray<TaskNotification>();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Reports when tasks are still registered at destroy time.
        Debug.reportCondition(tasks.size() != 0);

        for (int i = 0; i < tasks.size(); i++)
        {
            TaskNotification task = tasks.valueAt(i);
            // Clearing the activity and the shown flag wakes waiters; they recheck and keep
            // waiting unless their task was cancelled.
            synchronized (task)
            {
                task.activity = null;
                task.notifyAll();
            }

            tasks.valueAt(i).setProgressShown(false);
        }
    }

    @Override
    public int onStartCommand(@NonNull Intent intent, int flags, int startId)
    {
        super.onStartCommand(intent, flags, startId);

        lastStartId = startId;

        if (intent != null)
        {
            // A missing extra yields -1, which normally matches no task.
            int taskId = intent.getIntExtra("taskId", -1);
            TaskNotification model = tasks.get(taskId);

            String action = intent.getAction();
            // "cancel" is the action sent by the cancel pending intent that
            // PrivoViaBase.createNotification builds.
            if ("cancel".equals(action))
            {
                if (model != null)
                {
                    // Cancelling only flags the task and wakes its waiters; removal follows when
                    // the runner's finishTask reaches onFinished.
                    model.cancelTask();
                }
                else
                {
                    // The task is no longer tracked; clean up what is left of it
                    removeTask(taskId);
                }
            }
            else if ("remove".equals(action))
            {
                if (model != null)
                {
                    model.cancelTask();
                }

                // "remove" drops the task at once, whether or not it is still tracked.
                removeTask(taskId);
            }
            else if (model != null)
            {
                // Any other action starts a tracked task, giving it its activity provider and
                // first notification. Registered listeners are then told through onTaskAction.
                model.start();

                for (Map.Entry<PrivoViaBinder.TaskListener, Set<Integer>> entry : binder.listeners.entrySet())
                {
                    if (entry.getValue().contains(taskId))
                    {
                        entry.getKey().onTaskAction(taskId);
                    }
                }
            }
        }

        // Not sticky, so the system does not recreate the service with a null intent after killing
        // it.
        return Service.START_NOT_STICKY;
    }
}
