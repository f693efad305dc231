package app.menu.overflow;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runnable that decrements a shared counter and invokes action on zero.
 */
public final class LatchRunnable implements Runnable {

  public final AtomicInteger remaining;
  public final Runnable action;

  public LatchRunnable(AtomicInteger remaining, Runnable action) {
    this.remaining = remaining;
    this.action = action;
  }

  @Override
  public final void run() {
    // Static read kept from the original; it also makes sure OverflowMenuView is initialized.
    int noRow = OverflowMenuView.NO_ROW;
    // action runs on whichever thread makes the final decrement, not necessarily the thread that
    // built this.
    if (remaining.decrementAndGet() == 0) {
      action.run();
    }
  }
}
