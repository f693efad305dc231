/*
 * Stand-in for net.gotev.uploadservice.UploadService (gotev android-upload-service 3.x, an AAR not
 * served here). Only the members the app calls: the retry settings, stopAllUploads, getTaskList,
 * and the "upload" start command, which builds the intent's UploadTask subclass ("taskClass") and
 * runs it on a worker thread; the task does the upload itself.
 */
package net.gotev.uploadservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UploadService extends Service {
    private static final String TAG = "UploadService";

    public static final String PARAM_TASK_PARAMETERS = "taskParameters";
    public static final String PARAM_TASK_CLASS = "taskClass";
    public static final String ACTION_UPLOAD = "upload";

    /** Wait before the first retry, in ms. */
    public static int INITIAL_RETRY_WAIT_TIME = 1000;
    /** Longest wait between retries, in ms. */
    public static int MAX_RETRY_WAIT_TIME = 10 * 60 * 1000;
    /** Each retry waits this many times longer than the one before. */
    public static int BACKOFF_MULTIPLIER = 2;

    private static final Map<String, UploadTask> uploadTasksMap = new ConcurrentHashMap<>();
    private static final ExecutorService executor = Executors.newFixedThreadPool(2);

    /** Asks every running upload to stop. */
    public static synchronized void stopAllUploads() {
        for (UploadTask task : uploadTasksMap.values())
            task.cancel();
    }

    /** The ids of the uploads that are running. */
    public static synchronized List<String> getTaskList() {
        return new ArrayList<>(uploadTasksMap.keySet());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || !ACTION_UPLOAD.equals(intent.getAction()))
            return START_NOT_STICKY;
        final UploadTask task;
        try {
            Class<?> taskClass = Class.forName(intent.getStringExtra(PARAM_TASK_CLASS));
            task = (UploadTask) taskClass.newInstance();
            task.init(this, intent);
        } catch (Throwable t) {
            Log.e(TAG, "cannot start upload task", t);
            return START_NOT_STICKY;
        }
        final String id = task.params != null && task.params.id != null ? task.params.id : String.valueOf(task.hashCode());
        uploadTasksMap.put(id, task);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    uploadTasksMap.remove(id);
                    if (uploadTasksMap.isEmpty())
                        stopSelf();
                }
            }
        });
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
