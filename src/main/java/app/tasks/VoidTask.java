/*
 * AsyncTask with no parameters or result. start runs the optional target and then doInBackground2
 * on the DialogUtils pool, and afterwards the optional callback on the main thread. Subclasses
 * override doInBackground, doInBackground2 or the no-argument onPostExecute, because the AsyncTask
 * entry points are final.
 */
package app.tasks;

import android.os.AsyncTask;

import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;

import com.fenlerel.office.util.DialogUtils;

public class VoidTask extends AsyncTask<Void, Void, Void> {

  @Nullable
  private final Runnable target;
  @Nullable
  private final Runnable callback;

  @Nullable
  public final Throwable dbgOrigin = null;

  public VoidTask(@Nullable Runnable target, @Nullable Runnable callback) {
    this.target = target;
    this.callback = callback;
  }

  public VoidTask(@Nullable Runnable target) {
    this(target, null);
  }

  public VoidTask() {
    this(null, null);
  }

  public void start() {
    executeOnExecutor(DialogUtils.ThreadPool);
  }

  public void doInBackground() {
    if (target != null)
      target.run();
  }

  public void doInBackground2() throws Throwable {
  }

  /**
   * doInBackground runs before doInBackground2, and a throw from the first skips the second.
   * Errors whose text contains FIS_AUTH_ERROR are dropped without logging, and the pooled thread's
   * name is restored either way.
   */
  @Override
  public final Void doInBackground(Void... voids) {
    String name = Thread.currentThread().getName();
    Thread.currentThread().setName("VoidTask " + hashCode());
    try {
      Debug.setTestMode(true);
      try {
        doInBackground();
        doInBackground2();
      }
      finally {
        Debug.setTestMode(false);
      }
    }
    catch (Throwable e) {
      String str = e.toString();
      if (!str.contains("FIS_AUTH_ERROR"))
        Debug.logException(e);
    }
    finally {
      Thread.currentThread().setName(name);
    }
    return null;
  }

  /**
   * Wraps the callback so a Throwable from it is logged instead of escaping on the main thread.
   */
  @Override
  public final void onPostExecute(Void aVoid) {
    try {
      onPostExecute();
    } catch (Throwable e) {
      Debug.logException(e);
    }
  }

  public void onPostExecute() {
    Runnable c = callback;
    if (c != null)
      c.run();
  }
}
