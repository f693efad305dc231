/*
 * Binder returned to clients of the task service. It holds the service, a map from each listener
 * to the task ids it follows, and the latest status per task id, which the service fills and
 * clears.
 */
package com.fenlerel.android.ui.modaltaskservice;

import android.os.Binder;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class TaskBinder extends Binder
{
	public interface TaskListener
	{
		void onProgress(int taskId, TaskProgressStatus progressStatus);
		void onFinished();
	}

	public PrivoViaService service;

	final Map <TaskListener, Set <Integer>> taskListeners;
	final Map <Integer, TaskProgressStatus> taskStatuses;

	public TaskBinder(PrivoViaService service)
	{
		taskListeners = new HashMap <TaskListener, Set <Integer>> ();
		taskStatuses = new HashMap <Integer, TaskProgressStatus> ();
		this.service = service;
	}

}
