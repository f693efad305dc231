/*
 * Runnable that retries activation on the given Registration, then reports an unsuccessful
 * purchase to its dialog when one is set.
 */
package com.fenlerel.registration;

final class RetryActivationRunnable
  implements Runnable
{
  private final Registration registration;

  RetryActivationRunnable(Registration registration)
  {
    this.registration = registration;
  }

  @Override
  public final void run()
  {
    registration.retryActivation();
    
    if (registration.dialog != null)
    	registration.dialog.onPurchaseComplete(false);
  }
}
