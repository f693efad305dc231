/*
 * VoidTask whose only background work is running the given Runnable, and subclasses cannot change
 * that.
 */
package app.tasks;

import androidx.annotation.NonNull;

public class RunnableTask extends VoidTask {

  @NonNull
  public final Runnable runnable;

  public RunnableTask(@NonNull Runnable runnable) {
    this.runnable = runnable;
  }

  @Override
  public final void doInBackground() {
    runnable.run();
  }

}
