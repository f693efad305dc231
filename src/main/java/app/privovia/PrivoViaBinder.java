package app.privovia;

import android.os.Binder;

import androidx.annotation.AnyThread;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A binder for the modal task service; provides the frontend with access to the
 * running {@link PrivoViaService} instance.
 *
 */
public class PrivoViaBinder extends Binder
{
    /**
     * A listener that will be notified when the task reports progress
     */
    public static interface TaskListener
    {
        @AnyThread
        void onTaskProgress(int taskId, ProgressInfo progress);

        @AnyThread
        void onTaskAction(int taskId);

        @AnyThread
        void onTaskRemoved(int taskId);
    }

    public PrivoViaService service;

    /**
     * A mapping between the listeners and the task results they are interested in
     */
    public final Map<TaskListener, Set<Integer>> listeners = new HashMap<TaskListener, Set<Integer>>();
    /**
     * Holds the last progress per task id; removeTask drops the entry.
     */
    public final Map<Integer, ProgressInfo> taskProgress = new HashMap<Integer, ProgressInfo>();

    public PrivoViaBinder(PrivoViaService service)
    {
        this.service = service;
    }

    public void registerListener(TaskListener listener, int taskId)
    {
        // Each listener keeps a set of task ids, so registering the same id twice has no extra
        // effect.
        Set<Integer> tasks = listeners.get(listener);
        if (tasks == null)
        {
            tasks = new HashSet<Integer>();
            listeners.put(listener, tasks);
        }

        // A listener that registers after progress has started gets the last reported progress at
        // once instead of waiting for the next update.
        ProgressInfo progressInfo = taskProgress.get(taskId);
        if (progressInfo != null)
            listener.onTaskProgress(taskId, progressInfo);

        tasks.add(taskId);
    }
}
