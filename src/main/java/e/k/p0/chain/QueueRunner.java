/*
 * Runs a queue of TaskRunner objects one at a time, and all runners share and consume the one
 * queue. Each run polls the next runner and starts it with two callbacks: a new QueueRunner over
 * the same queue, which continues the chain, and finishAction. Once the queue is empty,
 * finishAction is posted through ActivityUtils.
 */
package e.k.p0.chain;

import android.app.NotificationManager;

import com.fenlerel.libfilemng.search.EnumerateFilesService;

import app.anon.TaskRunner;
import app.about.utils.ActivityUtils;

import java.util.Queue;

public final class QueueRunner implements Runnable {
    public final Queue<TaskRunner> queue;
    public final Runnable finishAction;

    public QueueRunner(Queue<TaskRunner> queue, Runnable finishAction) {
        this.queue = queue;
        this.finishAction = finishAction;
    }

    @Override
    public void run() {
        if (queue.isEmpty()) {
            ActivityUtils.post(finishAction);
        } else {
            TaskRunner runner = queue.poll();
            {
                String str = "execute:" + runner;
                NotificationManager notificationManager = EnumerateFilesService.notificationManager;
            }
            runner.start(new QueueRunner(queue, finishAction), finishAction);
        }
    }
}
