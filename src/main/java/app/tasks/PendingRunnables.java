/*
 * Counts releases and wakes every thread waiting on this object. Runnables queued in pending are
 * posted to the main handler at the next release, from a snapshot taken before the list is
 * cleared.
 */
package app.tasks;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import app.core2.BaseApplication;

public class PendingRunnables {

  public int count;

  public List<Runnable> pending = new ArrayList<>();

  public synchronized void release() {
    count++;
    notifyAll();

    if (pending.isEmpty())
      return;
    ArrayList<Runnable> runnables = new ArrayList<>(pending);
    pending.clear();

    Handler handler = BaseApplication.mainHandler;
    for (Runnable r : runnables)
      handler.post(r);
  }

}
