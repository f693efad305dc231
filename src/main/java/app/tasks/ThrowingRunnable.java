/*
 * Runnable-like callback whose run may throw any Throwable, including checked exceptions.
 */
package app.tasks;

public interface ThrowingRunnable {
  void run() throws Throwable;
}
