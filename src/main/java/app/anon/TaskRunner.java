/*
 * Starts a task, with a separate Runnable given for cancellation.
 */
package app.anon;

public interface TaskRunner {

    void start(Runnable task, Runnable cancel);
}
