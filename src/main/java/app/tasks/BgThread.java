/*
 * Thread that runs its body at background priority under a name made from its hash code. It turns
 * Debug test mode on around the body and reports any Throwable rather than letting it escape.
 */
package app.tasks;

import android.os.Process;

import com.fenlerel.android.ui.Debug;

public class BgThread extends Thread {

  public BgThread() {

  }

  public BgThread(Runnable t) {
    super(t);
  }

  /**
   * run is final, so subclasses override this method; by default it runs the Runnable given to the
   * constructor.
   */
  public void runBody() {
    super.run();
  }

  @Override
  public final void run() {
    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
    Thread.currentThread().setName("BgThread " + hashCode());
    try {
      Debug.setTestMode(true);
      try {
        runBody();
      }
      finally {
        Debug.setTestMode(false);
      }
    }
    catch (Throwable e) {
      Debug.reportException(e);
    }
  }

}
