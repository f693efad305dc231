/*
 * Receives how an activation ends: cancelled, failed with an error, or a result code and days.
 */
package com.fenlerel.registration2;

public abstract interface ActivationCallback
{
  public abstract void onCancelled();

  public abstract void onError(Throwable error);

  public abstract void onResult(int resultCode, int days);
}
