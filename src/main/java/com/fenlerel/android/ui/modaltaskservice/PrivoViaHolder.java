/*
 * Keeps a background task, a partial wake lock, a result object and the currently attached
 * activity, and lets a caller block in obtainActivity until an activity is set and the holder is
 * marked ready. All waiting and waking happen on this object's monitor: setActivity, setReady,
 * restore, detach and cancelTask each call notifyAll, and the waiter rechecks the task after every
 * wake. The constructor takes the wake lock and finishTask takes it again. getData and onCancel
 * drop it, and in detach its state decides whether the task is saved and let go. Subclasses supply
 * startTask and onComplete.
 */
package com.fenlerel.android.ui.modaltaskservice;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;
import android.util.Pair;

import java.io.Serializable;

public abstract class PrivoViaHolder implements TaskHost
{
    private Context context;
    private Object result;
    private PowerManager.WakeLock wakeLock;
    BackgroundTask task;
    private boolean ready = false;
    private boolean showDialog;
    /**
     * Volatile because getContext reads it without taking the monitor.
     */
    private volatile Activity activity;

    PrivoViaHolder(PrivoViaService service, BackgroundTask task, Object initData)
    {
        this.result = initData;
        this.showDialog = true;
        this.context = service;
        try
        {
            // Any failure here is swallowed and wakeLock may stay null; every later use of it sits
            // in its own try/catch.
            wakeLock = ((PowerManager)service.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PrivoViaService");
            // Not reference counted, so one release frees the lock however often it was acquired,
            // for example once here and once in finishTask.
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire();
        } catch(Throwable t) {}
        this.task = task;
    }

    private synchronized boolean isReady()
    {
        return ready;
    }

    @Override
    public synchronized Activity obtainActivity(CharSequence key)
    {
        if(task != null && task.isCancelled())
            throw new RuntimeException();
        startTask(key, !showDialog);
        if(task == null)
            // No way to proceed without a task
            throw new RuntimeException();
        // Wait until an activity is attached and ready
        for(;;)
        {
            // Rechecked after each wake, since notifyAll also comes from setReady(false) or
            // cancelTask, and wait may return spuriously.
            if(activity!=null && isReady())
                return activity;
            try
            {
                wait();
            } catch (InterruptedException e)
            {
            }
            // A detached holder (task null) or a cancelled task ends the wait with an exception
            // instead of blocking forever.
            if(task == null || task.isCancelled())
                throw new RuntimeException();
        }
    }

    protected abstract void onComplete();

    public final synchronized void setActivity(Activity activity)
    {
        this.activity = activity;
        notifyAll();
    }

    protected abstract void startTask(CharSequence key, boolean z);

    public final synchronized void restore(Object initData, Activity activity)
    {
        if(task != null)
        {
            task.execute();
            this.result = initData;
            this.activity = activity;
            notifyAll();
        }
    }

    final synchronized void setShowDialog(boolean z)
    {
        this.showDialog = z;
        setReady(z);
    }

    @Override
    public final Object getData()
    {
        try
        {
            wakeLock.release();
        } catch (Throwable t) {}
        onComplete();
        return result;
    }

    final synchronized void setReady(boolean z)
    {
        ready = z;
        notifyAll();
    }

    @Override
    public final Context getContext()
    {
        return activity != null ? activity : context;
    }

    @Override
    public final Activity getActivity()
    {
        return obtainActivity(task.getKey());
    }

    @Override
    public final synchronized void onCancel()
    {
        try
        {
            wakeLock.release();
        } catch (Throwable t) {}
    }

    @Override
    public final synchronized void finishTask()
    {
        try
        {
            wakeLock.acquire();
        } catch(Throwable t) {}
        startTask(task.getKey(), false);
    }
    public final void attach()
    {
        task.attach(this);
        startTask(task.getKey(), false);
    }

    public final synchronized Pair<String, Serializable> detach()
    {
        result = null;
        activity = null;
        boolean locked;
        try
        {
            locked = wakeLock.isHeld();
        } catch(Throwable t)
        {
            locked = false;
        }
        Pair<String, Serializable> ret;
        // The task is handed out only when the wake lock is not held, meaning getData or onCancel
        // released it or it was never taken; isHeld failing on a null lock counts as not held. The
        // Pair carries the task's class name and its saved state, and woken waiters then find task
        // null and throw. Otherwise null is returned and the task stays.
        if(!locked)
        {
            ret = new Pair<String, Serializable>(task.getClass().getName(), task.save());
            task = null;
            notifyAll();
        }
        else
            ret = null;
        return ret;
    }

    final synchronized void cancelTask()
    {
        task.pause();
        notifyAll();
    }
}
