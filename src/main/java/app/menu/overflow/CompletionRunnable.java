package app.menu.overflow;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runnable that decrements a shared counter and invokes action on zero.
 */
public final class CompletionRunnable implements Runnable {

  public final AtomicInteger remaining;
  public final Runnable action;

  public CompletionRunnable(AtomicInteger remaining, Runnable action) {
    this.remaining = remaining;
    this.action = action;
  }

  @Override
  public final void run() {
    // Static read kept from the original; it also makes sure OverflowMenuView is initialized.
    int noRow = OverflowMenuView.NO_ROW;
    // A counter that starts at zero or below never reaches zero here, so action never runs.
    if (remaining.decrementAndGet() == 0) {
      action.run();
    }
  }
}
