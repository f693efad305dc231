/*
 * Holds one task's run state (its activity, progress-screen flag and wake lock) and lets the
 * task's worker thread block until a screen is ready. start() hands this runner to the task as its
 * ActivityProvider. The task then calls getActivity, which waits on this object's monitor until an
 * activity is assigned and setProgressShown(true) has been called, or until cancelTask wakes it to
 * throw. finishTask releases the wake lock and calls onFinished, and subclasses supply the
 * notification methods.
 */
package app.privovia;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;

import androidx.annotation.WorkerThread;

public abstract class PrivoViaRunner implements ActivityProvider
{
    /**
     * Starts true, and while it stays true waitForActivity posts its notification without a
     * ticker.
     */
    public boolean foreground;
    public Context context;
    /**
     * Volatile because getContext reads it without holding the monitor.
     */
    public volatile Activity activity;
    public PrivoVia task;
    public Object result;
    /**
     * waitForActivity returns only once this is true and activity is set.
     */
    public boolean progressShown = false;

    public PowerManager.WakeLock wakeLock;

    public PrivoViaRunner(PrivoViaService context, PrivoVia task, Object result)
    {
        super();
        this.result = result;
        this.foreground = true;
        this.context = context;
        try
        {
            PowerManager powerManager = (PowerManager)
                    context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PrivoViaService");
            // The lock is not reference-counted, so the single release in finishTask undoes any
            // extra acquire made by resume. If setup throws, wakeLock stays null and the later
            // acquire and release calls land in their catch-all.
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire();
        }
        catch (Throwable t)
        {
            // ignore
        }
        this.task = task;
    }

    @WorkerThread
    @Override
    public Activity getActivity(CharSequence text)
    {
        return waitForActivity(null, text, null);
    }

    public synchronized void resume()
    {
        try
        {
            wakeLock.acquire();
        }
        catch (Throwable e)
        {
            // ignore
        }

        showText(task.getNotificationText(), false);
    }

    public synchronized void cancelTask()
    {
        task.cancel();

        // Wakes any thread in waitForActivity so it sees the cancellation and throws.
        notifyAll();
    }

    public void start()
    {
        task.setActivityProvider(this);

        showText(task.getNotificationText(), false);
    }

    public abstract void updateNotification(CharSequence title, CharSequence text, boolean showTicker);

    public abstract void showText(CharSequence text, boolean showTicker);

    public Object getTaskListener()
    {
        return result;
    }

    public Object finishTask()
    {
        try
        {
            wakeLock.release();
        }
        catch (Throwable e)
        {
            // ignore
        }

        onFinished();

        return result;
    }

    public abstract void onFinished();

    @WorkerThread
    public Activity waitForActivity(CharSequence title, CharSequence text, Runnable runnableAfterUINotificationSet)
    {
        synchronized (this)
        {
            // A cancelled task fails fast before any notification is posted.
            if (task != null && task.isCancelled())
                throw new RuntimeException();

            if (runnableAfterUINotificationSet == null)
            {
                // The ticker is shown only while no UI holds the task, that is while foreground is
                // false.
                updateNotification(title, text, !foreground);
            }
            else
            {
                runnableAfterUINotificationSet.run();
            }

            if (task == null)
                throw new RuntimeException();

            while (!(activity != null && progressShown))
            {
                try
                {
                    wait();
                }
                catch (InterruptedException e)
                {
                    // ignore
                }

                // Every wakeup, including one from cancelTask, rechecks cancellation before
                // looping again.
                if (task == null || task.isCancelled())
                    throw new RuntimeException();
            }

            Activity activity = this.activity;

            return activity;
        }
    }

    public Context getContext()
    {
        // Falls back to the service context while no activity is attached.
        return (activity != null ? activity : context);
    }

    public synchronized void setProgressShown(boolean shown)
    {
        progressShown = shown;
        // Wakes waiters so they recheck the activity-and-shown condition.
        notifyAll();
    }
}
