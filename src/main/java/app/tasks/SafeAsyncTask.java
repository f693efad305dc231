/*
 * AsyncTask base whose final doInBackground delegates to doWork, renaming the worker thread and
 * turning on Debug test mode meanwhile. A Throwable is logged and becomes a null result, and the
 * thread's original name is restored.
 */
package app.tasks;

import android.os.AsyncTask;

import androidx.annotation.WorkerThread;

import com.fenlerel.android.ui.Debug;

public abstract class SafeAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

  @Override
  @WorkerThread
  public final Result doInBackground(Params... paramse) {
    String name = Thread.currentThread().getName();
    Thread.currentThread().setName("SafeAsyncTask " + hashCode());
    try {
      Debug.setTestMode(true);
      try {
        return doWork(paramse);
      }
      finally {
        Debug.setTestMode(false);
      }
    }
    catch (Throwable e) {
      Debug.logException(e);
    }
    finally {
      Thread.currentThread().setName(name);
    }
    return null;
  }

  @WorkerThread
  public abstract Result doWork(Params... params);
}
