/*
 * Android service that holds running tasks in a SparseArray keyed by task id and routes each
 * holder's callbacks into notifications and bound listeners. Clients bind to get the TaskBinder,
 * whose listener map and status map this service updates. Listeners registered for a task id get
 * onProgress for each status and onFinished when the task is removed. Activities attach and detach
 * by task id, and only the last attached task is marked ready. When the table empties, the service
 * stops itself with the latest start id; subclasses supply the notification icons and ids.
 */
package com.fenlerel.android.ui.modaltaskservice;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.SparseArray;

import com.fenlerel.BaseService;
import app.core2.BaseApplication;
import com.fenlerel.monetization.NotificationHelper;
import com.fenlerel.office.common.R;
import com.fenlerel.office.util.DialogUtils;
import com.fenlerel.office.util.TaskUtils;

import java.io.Serializable;
import java.util.Iterator;

public abstract class PrivoViaService extends BaseService implements PrivoViaProgressActivity.TaskCancelListener
{
    /**
     * Object for running background tasks from PrivoViaService.
     */
    public final static class TaskFactory
    {
        private final String className;
        private final Serializable data;

        private TaskFactory(String className, Serializable data)
        {
            this.className = className;
            this.data = data;
        }

        /**
         * Builds the named class through its no-arg constructor by reflection, then passes it the
         * stored data through restore. Runtime exceptions, including a ClassCastException when the
         * class is not a BackgroundTask, propagate unchanged. Checked reflection failures such as
         * a missing class or a failed instantiation are wrapped in a RuntimeException.
         */
        public final BackgroundTask create()
        {
            try
            {
                BackgroundTask ret = (BackgroundTask)Class.forName(className).newInstance();
                ret.restore(data);
                return ret;
            }
            catch (RuntimeException e)
            {
                throw e;
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Holder tied to one task id that feeds its notification, progress and completion back into
     * this service.
     */
    private final class ServiceTask extends PrivoViaHolder
    {
        final int taskId;
        
        public ServiceTask (int taskId, PrivoViaService host, BackgroundTask task, Object checkObj)
        {
            super (host, task, checkObj);
            this.taskId = taskId;
        }

        @Override
        public final synchronized Activity obtainActivity(CharSequence message)
        {
            // The registered dismissable, if any, is closed before the holder supplies an
            // activity.
            if(dismissListener != null)
            	dismissListener.dismiss();
            return super.obtainActivity(message);
        }

        @Override
        protected final void onComplete()
        {
           	// Removal clears the status, calls onFinished on the task's listeners, cancels the
           	// notification and may stop the service.
           	removeTask(taskId);            
        }

        @Override
        public final void updateStatus(TaskProgressStatus status)
        {
            TaskBinder binder = taskBinder;
        	// The status is kept per id, so the binder's map always holds the latest one even for
        	// listeners that register later.
        	binder.taskStatuses.put(taskId, status);
        	Iterator <TaskBinder.TaskListener> listeners = binder.taskListeners.keySet().iterator();
        	while(listeners.hasNext())
        	{
            	TaskBinder.TaskListener next = listeners.next();
            	// Only listeners whose id set contains this task get onProgress; others are
            	// skipped.
            	if(binder.taskListeners.get(next).contains(taskId))
            		next.onProgress(taskId, status);
            }
        }

        @Override
        protected final void startTask(CharSequence message, boolean silent)
        {        	
            // Tapping the notification opens the progress activity with this task id and the
            // concrete service class name.
            Intent resultIntent = new Intent(PrivoViaService.this, PrivoViaProgressActivity.class)
            .putExtra("com.fenlerel.taskId", taskId)
            .putExtra("serviceClassName", PrivoViaService.this.getClass().getName());

            NotificationCompat.Builder nb = NotificationHelper.createServiceBuilder()
            .setContentTitle(getText(R.string.app_name))
            .setContentText(message)
            .setOngoing(true)
            .setContentIntent(PendingIntent.getActivity(PrivoViaService.this, taskId, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            
            int iconRes;
            // A silent task shows a ticker and the system warning icon instead of the subclass
            // icon.
            if(silent)
            {
                nb.setTicker(message);
                iconRes = android.R.drawable.stat_sys_warning;
            }
            else
                iconRes = getNotificationIcon();
            
            NotificationHelper.applySmallIcon(nb, iconRes);
            nb.setLargeIcon(DialogUtils.getBitmap(getLargeIconId()));            
            // removeTask cancels this same id, so getNotificationId must return the same value for
            // a task on each call.
            final int notificationId = getNotificationId(taskId);
            notificationManager.notify(notificationId, nb.build());
        }

        @Override
        public final void post (Runnable r)
        {
            BaseApplication.mainHandler.post(r);
        }
    }

    /** Returns the icon for the notification. */
    public abstract int getNotificationIcon();

    /** Returns the large icon for the notification. */
    public abstract int getLargeIconId();

    /** Returns the notification ID for the specified task. */
    public abstract int getNotificationId(int taskId);

    @Override
    public final void cancelTask(int taskId)
    {
    	// An unknown id is ignored.
    	PrivoViaHolder st = (PrivoViaHolder)tasks.get(taskId);
    	if(st != null)
    		st.cancelTask();        
    }
    
    public final void attachActivity (int taskId, Activity a)
    {
    	ServiceTask st = (ServiceTask)tasks.get(taskId);
    	if(st != null)
    	{
    		// Clearing the flag on every stored task first means only this one ends up ready.
    		// Every stored value must be a ServiceTask, or this cast throws.
    		for (int i = 0; i < tasks.size(); i++)
            	((ServiceTask)tasks.valueAt(i)).setReady(false);
            st.setReady(true);
            st.setActivity(a);
            // The task resumes only after the activity is set, so it can reach the activity
            // straight away.
            st.task.resume();
        }
    }

    public final void setTaskSilent(int taskId, boolean silent)
    {
    	ServiceTask st = (ServiceTask)tasks.get(taskId);
    	if (st != null)
    		st.setSilent(silent);
    }

    public final void detachActivity (int taskId)
    {
    	ServiceTask st = (ServiceTask)tasks.get(taskId);
    	if(st != null)
    	{
    		// The task stays in the table; only its activity link and ready flag are cleared.
    		st.setActivity(null);
    		st.setReady(false);
    	}    	
    }

    private void removeTask(int taskId)
    {
    	// The entry leaves the table before listeners are told, so the size check below no longer
    	// counts it.
    	tasks.remove(taskId);
		TaskBinder binder = taskBinder;
        binder.taskStatuses.remove(taskId);
    	Iterator <TaskBinder.TaskListener> listeners = binder.taskListeners.keySet().iterator();
    	while(listeners.hasNext())
    	{
    		TaskBinder.TaskListener next = listeners.next();
    		if(binder.taskListeners.get(next).contains(taskId))
    			next.onFinished();
    	}
    	notificationManager.cancel(getNotificationId(taskId));
        // stopSelf(int) only stops the service if startId is still the most recent start request.
        if (tasks.size() <= 0)
            stopSelf(startId);
    }

    @Override
    public final void setDismissListener(Dismissable dismissListener)
	{
		this.dismissListener = dismissListener;
	}

	@Override
	public IBinder onBind(Intent intent)
    {
        return taskBinder;
    }

    NotificationManager notificationManager;
    /**
     * Live tasks by id; created in onCreate, so null before then.
     */
    public SparseArray<Object> tasks;
    /**
     * Latest id from onStartCommand, used by stopSelf.
     */
    private int startId;
    final TaskBinder taskBinder;
	private Dismissable dismissListener;
    private PrivoViaHolder currentTask;

    public PrivoViaService()
    {
    	// The binder is created once, so every onBind returns the same instance with the same
    	// maps.
    	taskBinder = new TaskBinder(this);
    }

    @Override
    public void onCreate()
    {
		notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        tasks = new SparseArray<Object>();
    }


    @Override
    public void onDestroy()
    {
    	// Being destroyed while tasks remain is treated as an error, because their state is not
    	// stored anywhere.
    	if (tasks.size() > 0)
        	throw new RuntimeException("Persistent task state storage not yet implemented!!");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        this.startId = startId;
        if(intent != null)
        {
        	// Expects the intent's taskId to name a task already in the table.
        	int taskId = intent.getIntExtra("taskId", -1);
        	currentTask = (ServiceTask)tasks.get(taskId);
        	currentTask.attach();
        	Iterator <TaskBinder.TaskListener> listeners = taskBinder.taskListeners.keySet().iterator();
        	while(listeners.hasNext())
        	{
        		TaskBinder.TaskListener next = listeners.next();
        		if(taskBinder.taskListeners.get(next).contains(taskId))
        		{
        		}
        	}
        }
        // After the process is killed, the service is not restarted with a null intent.
        return START_NOT_STICKY;
    }
    
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onTaskRemoved(Intent rootIntent)
    {
    	super.onTaskRemoved(rootIntent);
    	// The loop walks backwards because removeTask deletes entries, so lower indices stay
    	// valid. For example, with three tasks it visits indices 2, 1 and 0.
    	for(int i = tasks.size(); i > 0;)
    	{
    		i--;
    		int taskId = tasks.keyAt(i);
    		// Persistent tasks survive removal of the app task; all others are cancelled and then
    		// removed.
    		if(!TaskUtils.isPersistentTask(taskId))
    		{
    			Object next = tasks.valueAt(i);
    			if(next instanceof ServiceTask)
    				((ServiceTask)next).cancelTask();
    			removeTask(taskId);
    		}
    	}
    }
}
