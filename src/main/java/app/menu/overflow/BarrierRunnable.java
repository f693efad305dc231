package app.menu.overflow;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runnable that decrements a shared counter and invokes action on zero.
 */
public final class BarrierRunnable implements Runnable {

  public final AtomicInteger remaining;
  public final Runnable action;

  public BarrierRunnable(AtomicInteger remaining, Runnable action) {
    this.remaining = remaining;
    this.action = action;
  }

  @Override
  public final void run() {
    // Static read kept from the original; it also makes sure OverflowMenuView is initialized.
    int noRow = OverflowMenuView.NO_ROW;
    // Only the call that brings the count exactly to zero runs action; later calls go negative and
    // skip it.
    if (remaining.decrementAndGet() == 0) {
      action.run();
    }
  }
}
