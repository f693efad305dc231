/*
 * AsyncTask base that runs compute on the shared DialogUtils pool via execute2, under a temporary
 * thread name and with Debug test mode on. Any Throwable becomes a null result and is reported
 * when logErrors is set, otherwise only logged. The pooled thread's previous name is restored
 * afterwards.
 */
package app.tasks;

import android.os.AsyncTask;

import com.fenlerel.android.ui.Debug;

import com.fenlerel.office.util.DialogUtils;

/**
 * Async task which returns exactly one result
 */
public abstract class ResultTask<T> extends AsyncTask<Object, Void, T> {

  public final boolean logErrors;

  public ResultTask() {
    logErrors = false;
  }

  public ResultTask(boolean logErrors) {
    this.logErrors = logErrors;
  }

  public void execute2() {
    executeOnExecutor(DialogUtils.ThreadPool);
  }

  @Override
  public T doInBackground(Object... voids) {
    String name = Thread.currentThread().getName();
    Thread.currentThread().setName("ResultTask " + hashCode());
    try {
      Debug.setTestMode(true);
      try {
        return compute();
      }
      finally {
        Debug.setTestMode(false);
      }
    }
    catch (Throwable t) {
      if (logErrors)
        Debug.reportException(t);
      else
        Debug.logException(t);
      return null;
    }
    finally {
      Thread.currentThread().setName(name);
    }
  }

  public abstract T compute();
}
